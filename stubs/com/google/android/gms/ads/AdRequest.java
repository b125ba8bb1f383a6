package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request (the ad service is not rebuilt). An ad fills when the unit ID is
 * in AdMob's form; any other ID gets AdMob's invalid-request error. Each request is logged
 * through android.util.Log under the tag "AdMob" with its kind and unit ID.
 */
public class AdRequest {
    public static final String TAG = "AdMob";
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    static boolean fills(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }
}
