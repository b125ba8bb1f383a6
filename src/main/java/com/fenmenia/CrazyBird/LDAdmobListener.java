/*
 * Passes AdMob ad lifecycle callbacks on to the CrazyBird activity and tags each one with the ad
 * type fixed at construction. This lets one class serve both banner (0) and interstitial (1) ads.
 * Each callback does nothing when the listener was built with a null activity.
 */
package com.fenmenia.CrazyBird;

import com.google.android.gms.ads.AdListener;

public class LDAdmobListener extends AdListener {

    /**
     * These are plain mutable statics, not constants; their values 0 and 1 are what get passed
     * back as the adType argument.
     */
    static int kLDAdmobAdTypeBanner = 0;
    static int kLDAdmobAdTypeInterstitial = 1;	
    private int m_adType;
	private CrazyBird m_context = null;
    
    public LDAdmobListener(CrazyBird context, int adType) {
    	m_context = context;
    	m_adType = adType;
	}

	@Override
	public void onAdLoaded() {
		if (m_context != null) {
			m_context.onReceiveAd(m_adType);
		}
	}
 
	@Override
	public void onAdFailedToLoad(int errorCode) {
		if (m_context != null) {
			m_context.onFailedToReceiveAd(m_adType, errorCode);
		}
	}

	@Override
	public void onAdOpened() {
		if (m_context != null) {
			m_context.onPresentScreen(m_adType);
		}
	}

	@Override
	public void onAdClosed() {
		if (m_context != null) {
			m_context.onDismissScreen(m_adType);
		}
	}

	@Override
	public void onAdLeftApplication() {
		if (m_context != null) {
			m_context.onLeaveApplication(m_adType);
		}
	}
}
