package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for AdMob's interstitial ad (the ad service is not rebuilt): loadAd answers its
 * listener later, on the main thread; show() puts up a plain full-screen placeholder and reports
 * the ad closed when that is dismissed. An ad that was shown is no longer loaded.
 */
public class InterstitialAd {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Nothing checks that a unit ID was set, unlike AdMob, whose loadAd throws
     * IllegalStateException without one.
     */
    public void loadAd(AdRequest request) {
        Log.i(AdRequest.TAG, "interstitial loadAd(" + mAdUnitId + ")");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = AdRequest.fills(mAdUnitId);
                if (mLoaded) {
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mAdListener.onAdOpened();
        TextView placeholder = new TextView(mContext);
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mAdListener.onAdClosed();
            }
        });
        dialog.show();
    }
}
