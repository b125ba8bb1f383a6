/*
 * Holds the AdMob banner and interstitial unit IDs. They start from defaults supplied by native
 * code and are replaced by values read from Umeng online configuration. updateOnlineConfig does
 * its work once per instance. It requests a config fetch if none has been requested, registers a
 * listener that re-reads the IDs when data arrives, and also reads them right away.
 * getOnlineAdmobID reports whether either ID changed.
 */
package com.fenmenia.CrazyBird;

import android.content.Context;

import org.json.JSONObject;

public class AdConfig {

	private boolean m_didUpdateConfig;
	private String m_admobBannerID;
	private String m_admobInterstitialID;
	
	static AdConfig __adConfigInstance = null;
	
    public AdConfig() {
    	m_didUpdateConfig = false;    	
    	m_admobBannerID = LDJniHelper.getDefaultAdmobBannerID();
    	m_admobInterstitialID = LDJniHelper.getDefaultAdmobInterstitialID();
    }
    
    /**
     * Lazily creates the shared instance on the first call, so the native default IDs are read at
     * that moment; later calls return the same object.
     */
    public static AdConfig sharedAdConfig() {
    	if (__adConfigInstance == null) {
    		__adConfigInstance = new AdConfig();
    	}    	
    	return __adConfigInstance;
    }
    
	public String getAdmobBannerID() {
		return m_admobBannerID;
	}

	public String getAdmobInterstitialID() {
		return m_admobInterstitialID;
	}

	public void updateOnlineConfig(Context context) {
		if (!m_didUpdateConfig) {
			m_didUpdateConfig = true; 
			// The flag is shared with LDJniUmengHelper, so a fetch already requested from there is
			// not requested a second time.
			if (!LDJniUmengHelper.didUpdateOnlineConfigParam) {
				com.umeng.analytics.MobclickAgent.updateOnlineConfig(context);
				LDJniUmengHelper.didUpdateOnlineConfigParam = true;
			}
			
			com.umeng.analytics.MobclickAgent.setOnlineConfigureListener(new com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener() {
			    	@Override
			    	public void onDataReceived(JSONObject data) {
			    		// The listener goes back through the shared instance with
			    		// CrazyBird.getContext(), not with the context passed to
			    		// updateOnlineConfig.
			    		AdConfig.sharedAdConfig().getOnlineAdmobID(CrazyBird.getContext());
			    	}
			});
			
			getOnlineAdmobID(context);
		}
	}
	
	public boolean getOnlineAdmobID(Context context) {
		boolean result = false;
		String onlineBannerID = com.umeng.analytics.MobclickAgent.getConfigParams(context, "AdmobBannerID");
		String onlineInterstitialID = com.umeng.analytics.MobclickAgent.getConfigParams(context, "AdmobInterstitialID");
		
		// An online ID is taken only if it is non-null, longer than 5 characters and different
		// from the current one, so an empty or short value such as "abc" keeps the default; the
		// method returns true if either ID was replaced.
		if (onlineBannerID != null && onlineBannerID.length() > 5 && !onlineBannerID.equals(m_admobBannerID)) {
			m_admobBannerID = onlineBannerID;
			result = true;
		}
		if (onlineInterstitialID != null && onlineInterstitialID.length() > 5 && !onlineInterstitialID.equals(m_admobInterstitialID)) {
			m_admobInterstitialID = onlineInterstitialID;
			result = true;
		}
		return result;
	}
}
