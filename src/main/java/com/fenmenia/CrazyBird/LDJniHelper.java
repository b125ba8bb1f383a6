/*
 * Static bridge between the native game layer and the CrazyBird activity singleton. Most methods
 * wrap the call in a Runnable posted with runOnUiThread and return at once, so the work happens
 * later on the UI thread. The getters and isDisplayingBannerAd call the activity directly on the
 * caller's thread and return its value. The native declarations at the end run the other way: Java
 * calls them to fetch settings such as default ad IDs, or to report results such as purchases,
 * rating choices and saved images.
 */
package com.fenmenia.CrazyBird;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class LDJniHelper {
    /**
     * Runs synchronously on whatever thread calls it; it is not posted to the UI thread.
     */
    public static String getAppName() {
    	return CrazyBird.sharedInstance().getAppName();
    }
    
    public static String getAppVersion() {
    	return CrazyBird.sharedInstance().getAppVersion();
    }
    
    public static String getAppPackageName() {
    	return CrazyBird.sharedInstance().getPackageName();
    }
    
    /**
     * Returns before the page is opened, because openMoreGames runs later on the UI thread.
     */
    public static void showMoreGamesPage() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().openMoreGames();
            }
        });
    }
    
    public static void showAlertRate(final String message, final String ok, final String cancel) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The dialog is built on the UI thread, as Android requires for dialogs; the title
            	// comes from the app name, not from an argument.
            	new AlertDialog.Builder(CrazyBird.sharedInstance())
	        	.setTitle(CrazyBird.sharedInstance().getAppName())
	        	.setMessage(message)
	            .setPositiveButton(cancel, new DialogInterface.OnClickListener() {
	                // The positive button carries the cancel label and reports "rate later", so
	                // which button is which must be kept in step with the native side.
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	LDJniHelper.didPressRateLaterButton();
	                }
	            })
	            .setNegativeButton(ok, new DialogInterface.OnClickListener() {
	                // The negative button carries the ok label; it first notifies native code and
	                // then opens the rating page.
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	LDJniHelper.didPressRateButton();
	                	// openRateUrl posts a further Runnable even though this handler already
	                	// runs on the UI thread, so the page opens after the click handler
	                	// returns.
	                	LDJniHelper.openRateUrl();
	                }
	        	})
                .create().show();
            }
        });
    }
    
    public static void openRateUrl() {    	
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().openRateUrl();
            }
        });
    }

    public static void openSupportMail(final String sendTo, final String title, final String message, final String send) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().openSupportMail(sendTo, title, message, send);
            }
        });
    }

    public static void prepareInterstitialAd() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().prepareInterstitialAd();
            }
        });    	
    }

    /**
     * The return value is computed synchronously, before the show is posted, so it reflects
     * whether an interstitial could be shown at call time, not what happens when the posted task
     * runs.
     */
    public static boolean showInterstitialAd() {
    	boolean result = CrazyBird.sharedInstance().canShowInterstitialImmediately();
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().showInterstitialAd();
            }
        });
    	return result;
    }

    public static void showBannerAd() {     	
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().showBannerAd();
            }
        });
    }

    public static void showBannerAdOnBottom() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().showBannerAdOnBottom();
            }
        });
    }
    
    /**
     * Overloads differ only in how much position they pass; the vertical-only one forwards
     * positionY alone, and the next one forwards both coordinates.
     */
    public static void showBannerAd(final float positionY) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().showBannerAd(positionY);
            }
        });
    }
    
    public static void showBannerAd(final float positionX, final float positionY) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().showBannerAd(positionX, positionY);
            }
        });
    }

    public static void dismissBannerAd() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().dismissBannerAd();
            }
        });
    }
    
    /**
     * Reads banner state on the caller's thread; a showBannerAd or dismissBannerAd posted just
     * before may not have run yet, so the answer can lag behind it.
     */
    public static boolean isDisplayingBannerAd() {
    	return CrazyBird.sharedInstance().isDisplayingBannerAd();
    }
    
    public static void initBannerAd() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().initBannerAd();
            }
        });
    }
    
    public static void initInterstitalAd() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().initInterstitialAd();
            }
        });
    }

    public static void initYouMiWall() {
    }
    
    public static void initIAP() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().initIAP();
            }
        });
    }
    
    public static void gameExit() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().gameExit();
            }
        });
    }
    
    public static void showYouMiWall() {    	
    }
    
    /**
     * The array is captured by reference, not copied, so changes the caller makes before the UI
     * thread runs the task are seen by requestLocalizedPrice.
     */
    public static void requestLocalizedPrice(final String[] productIds) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().requestLocalizedPrice(productIds);
            }
        });
    }
    
    public static void purchaseProduct(final String productId) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().purchaseProduct(productId);
            }
        });
    }
    
    public static void showAlert(final String title, final String message, final String button) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().showAlert(title, message, button);
            }
        });
    }
    
    /**
     * Sends a Umeng event the same way as LDJniUmengHelper.event(String), but without the
     * surrounding try/catch.
     */
    public static void umengReportEvent(final String eventId) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	com.umeng.analytics.MobclickAgent.onEvent(CrazyBird.sharedInstance(), eventId);
            }
        });    	
    }
    
    public static void showInterstitialAfterLoad(final boolean showAfterLoad) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().showInterstitialAfterLoad(showAfterLoad);
            }
        });
    }
    
    public static void shareGame(final String title, final String message, final String imagePath, final String appUrl) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().shareGame(title, message, imagePath, appUrl);
            }
        });
    }
    
    /**
     * Both path getters return synchronously from the activity on the caller's thread.
     */
    public static String getShareImageFilePath() {
    	return CrazyBird.sharedInstance().getShareImageFilePath();
    }
    
    public static String getImageAlbumFolderPath() {
    	return CrazyBird.sharedInstance().getImageAlbumFolderPath();
    }
    
    public static void showWaitingScreen(final String text) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().showWaitingScreen(text);
            }
        });
    }
    
    public static void dismissWaitingScreen() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().dismissWaitingScreen();
            }
        });
    }

    /**
     * This Java method takes the album path and forwards it to the activity; the native
     * didSaveImageToAlbum declared below has the same name with no arguments, so the two are
     * overloads.
     */
    public static void didSaveImageToAlbum(final String albumPath) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().didSaveImageToAlbum(albumPath);
            }
        });
    }

    public static void saveImageToAlbumFailed(final String identifier) {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().saveImageToAlbumFailed(identifier);
            }
        });
    }

    public static void checkUpdate() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().checkUpdate();
            }
        });
    }
    
    public static void initTapjoy() {
    }
    
    public static void showTapjoyPointsWall() {    	
    }    
    
    public static void showTapjoyVideoAd() {
    }    
    
    
    public static void initLiMei() {
    }
    
    public static void showLiMeiPointWall() {    	
    }   
    
    public static void showInHouseAd() {
    	CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CrazyBird.sharedInstance().showInHouseAd();
            }
        });    	
    }
    
    // C/C++ redirection
    
    public static native void setBannerAdHeightInternal(float x, float y);
    
    /**
     * Methods from here on have no Java body; the JVM binds them to functions in a loaded native
     * library, and calling one before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native int getCurrentLanguage();
    
    /**
     * These two supply the starting IDs that the AdConfig constructor stores before any online
     * values arrive.
     */
    public static native String getDefaultAdmobBannerID();
    
    public static native String getDefaultAdmobInterstitialID();

    public static native boolean isIAPUseSystemUI();
    
    /**
     * Reports localized prices back to native code, with product IDs and prices passed as two
     * separate arrays.
     */
    public static native void didUpdateAllLocalizedPrice(String[] productIds, String[] prices);

    public static native void updateAllLocalizedPriceFailed(String productId);

    public static native String didGetYouMiWallPoints(int points);

    public static native String getYouMiAppID();

    public static native String getYouMiAppSecret();

    /**
     * Paired with purchaseProductFailed below; together they report the outcome of a
     * purchaseProduct request back to native code.
     */
    public static native void didPurchaseProduct(String receipt, String transactionID);

    public static native void purchaseProductFailed(String productId, String message);

    public static native boolean isConsumableProduct(String productId);

    public static native String getGooglePlayIABBase64Key();
    
    public static native String getGooglePlayIABPaySecretKey();

	/**
	 * Called from the rate dialog's buttons in showAlertRate; didPressRateButton is always
	 * followed there by openRateUrl.
	 */
	public static native void didPressRateButton();
    
	public static native void didPressRateLaterButton();
	
	public static native void didGetTapjoyPoints(int amount);
	
	public static native void didGetLiMeiPoints(int amount);
	
	/**
	 * No-argument native overload, distinct from the Java didSaveImageToAlbum(String) above.
	 */
	public static native void didSaveImageToAlbum();
	
	public static native void didShowSharingDialog();

	/**
	 * Paired notifications to native code, one for a banner about to be shown and one for a banner
	 * about to be dismissed.
	 */
	public static native void postWillShowBannerAdNotification();

	public static native void postWillDismissBannerAdNotification();
	
	public static native String getTapjoyAppID();
	
	public static native String getTapjoyAppSecret();
	
	public static native void didShowTapjoyPointWall();
	
	public static native void didShowTapjoyVideoAd();
	
	public static native String getLiMeiWallUnitID();
	
	public static native void didShowLiMeiPointWall();
}
