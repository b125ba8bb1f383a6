/*
 * Hosts the Cocos2d-x game in an Android activity and acts as the Java end of the native bridge:
 * native code reaches the one instance through sharedInstance() and calls its public methods for
 * ads, in-app billing, update prompts, sharing and app lookups. Results go back to native code
 * through LDJniHelper, mostly posted with runOnGLThread so they run on the game's GL thread and
 * not on the UI thread. Ad state lives in a lazily created AdModel that the show and dismiss calls
 * share with the LDAdmobListener callbacks (onReceiveAd, onFailedToReceiveAd, onDismissScreen).
 * Billing needs initIAP first, then requestLocalizedPrice and purchaseProduct, with flags that
 * cover calls made before setup ends and overlapping purchases. Update and in-house ad dialogs are
 * built from JSON read from online config parameters.
 */
package com.fenmenia.CrazyBird;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenmenia.CrazyBird.util.IabHelper;
import com.fenmenia.CrazyBird.util.IabResult;
import com.fenmenia.CrazyBird.util.Inventory;
import com.fenmenia.CrazyBird.util.Purchase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class CrazyBird extends Cocos2dxActivity{
	/**
	 * Request code for the share chooser started by shareGame; onActivityResult matches it to tell
	 * native code that the sharing dialog has closed.
	 */
	private static int m_sharingGameDialogRequestCode = 1001;
    
    /**
     * Created once by the first showBannerAd(float, float) call and reused after that; onDestroy
     * destroys it and sets it back to null.
     */
    private AdView m_adBannerView = null;
    /**
     * Built lazily by prepareInterstitialAd and reused for every later load, including the reload
     * after each dismissal.
     */
    private InterstitialAd m_adInterstitial = null;
    /**
     * Created by whichever ad path needs it first. Holds the fill, display, dismiss and request
     * flags that the show calls and the listener callbacks read and write.
     */
    private AdModel m_adModel = null;
    
    /**
     * Created once by initIAP. It stays non-null even when setup fails, so a failed setup is never
     * retried by calling initIAP again.
     */
    private IabHelper m_iabHelper = null;
    /**
     * True from the start of initIAP until the setup callback runs or setup throws. While it is
     * true, requestLocalizedPrice queues ids, and purchaseProduct reports the service as starting.
     */
    private boolean m_isStartingIAPService = false;
    /**
     * Set only by the setup callback. While it is false, purchaseProduct refuses every purchase
     * and reports a failure.
     */
    private boolean m_didIAPInitSuccess  = false;
    /**
     * Ids from a requestLocalizedPrice call made during setup. Only the latest call is kept, and
     * the setup callback either replays it or answers it with a failure.
     */
    private String[] m_waitingRequestDetailProductIds = null;
    /**
     * Product of the purchase in flight. The failure paths of m_PurchaseFinishedListener report
     * this id and do not read one from the Purchase.
     */
    String m_currentProductId = null;
    /**
     * Blocks a second purchase flow. Every end of a purchase clears it, and for consumables that
     * happens only when the consume callback runs.
     */
    private boolean m_isPurchasing = false;
    
    static {
        // Loads the native game library when the class is loaded, before onCreate, so the native
        // methods behind LDJniHelper can be resolved.
        System.loadLibrary("cocos2dcpp");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Only defers to Cocos2dxActivity. Ads, billing and update checks start later, when native
        // code calls the matching init methods.
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        if (m_adBannerView != null) {
            // Resume and pause are forwarded to the banner only after showBannerAd has created it.
            m_adBannerView.resume();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (m_adBannerView != null) {
            m_adBannerView.pause();
        }
    }
    
    @Override
    public void onDestroy() {
        // Failures while releasing the banner and billing helper are swallowed so that
        // super.onDestroy still runs.
        try {
            if (m_adBannerView != null) {
                m_adBannerView.destroy();
                m_adBannerView = null;
            }
            
            if (m_iabHelper != null) {
                m_iabHelper.dispose();
            }
            // Cleared even if dispose threw, so a late billing callback finds no helper to use.
            m_iabHelper = null;
        } catch (Exception ex) {
            
        }
        super.onDestroy();
    }
    
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // CrazyBird should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)   {
        // The billing helper gets the first chance. When it handles the result of the purchase
        // flow, neither the share callback nor super runs. With no helper, every result goes
        // straight to the share check and super.
        if (m_iabHelper == null || !m_iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            if (requestCode == m_sharingGameDialogRequestCode) {
                // Runs for any result code, cancel included, so native code always learns the
                // chooser has closed.
                LDJniHelper.didShowSharingDialog();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public static CrazyBird sharedInstance() {
        // getContext returns the context Cocos2dxActivity registered. The cast assumes that
        // context is this activity.
        return (CrazyBird)getContext();
    }
    
    public void initBannerAd() {
        try {         
            // Refreshes the online ad config and creates the model. The banner view is built only
            // later, by showBannerAd.
            AdConfig.sharedAdConfig().updateOnlineConfig(this);
            if (m_adModel == null) {
                m_adModel = new AdModel();
            }
        } catch (Exception ex) {
            
        }
    }
    
    public void initInterstitialAd() {
        try {
            AdConfig.sharedAdConfig().updateOnlineConfig(this);
            // Starts the first interstitial load right after the config refresh, so the ad may
            // already be loaded when native code asks to show one.
            prepareInterstitialAd();
        } catch (Exception ex) {
            
        }
    }
    
    public void initYouMiWall() {
    }
    
    public void initIAP() {
        // Only the first call does anything. Later calls are ignored whether setup succeeded,
        // failed or is still running.
        if (m_iabHelper == null) {
            try {
                // Set before the helper is built so that a price request arriving during setup is
                // queued and not sent to an unready helper.
                m_isStartingIAPService = true;
                m_iabHelper = new IabHelper(this, LDJniHelper.getGooglePlayIABBase64Key());
                m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // Cleared first so that the replayed requestLocalizedPrice in the success
                        // branch is sent and not queued again.
                        m_isStartingIAPService = false;
                        if (!result.isSuccess()) {
                            m_didIAPInitSuccess = false;
                            // A queued price request is answered with the setup error and dropped.
                            // If no request was waiting, a failed setup is silent until
                            // purchaseProduct reports it.
                            if (m_waitingRequestDetailProductIds != null) {
                                m_waitingRequestDetailProductIds = null;
                                final String message = result.getMessage();
                                sharedInstance().runOnGLThread(new Runnable() {
                                    public void run() {
                                        LDJniHelper.updateAllLocalizedPriceFailed(message);
                                    }
                                });
                            }
                        } else {
                            m_didIAPInitSuccess = true;
                            if (m_waitingRequestDetailProductIds != null) {
                                // Replays the queued ids now that setup has succeeded. The field
                                // is cleared after the call, because requestLocalizedPrice reads
                                // its own argument and not the field.
                                requestLocalizedPrice(m_waitingRequestDetailProductIds);
                                m_waitingRequestDetailProductIds = null;
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                // The helper could not be built or started. m_didIAPInitSuccess stays false, so
                // purchases later report a connection failure, and any waiting price request is
                // failed with the exception text.
                m_isStartingIAPService = false;
                if (m_waitingRequestDetailProductIds != null) {
                    m_waitingRequestDetailProductIds = null;
                    final String message = ex.getLocalizedMessage();
                    sharedInstance().runOnGLThread(new Runnable() {
                        
                        public void run() {
                            LDJniHelper.updateAllLocalizedPriceFailed(message);
                        }
                    });
                }
            }
        }
    }
    
    public void checkUpdate() {
        // The home-grown NewVersion prompt wins. Umeng's update check runs only when
        // checkHomeUpdate showed no dialog.
        if (!checkHomeUpdate()) {
            // Auto popup is turned off so the listener can replace the update log with localized
            // text before showing the dialog itself.
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                public void onUpdateReturned(int respType, UpdateResponse updateInfo) {
                    switch (respType) {
                    // Only response type 0 is handled; any other response type is ignored.
                    case 0: // has update
                     
                        try {
                            // updateLog is expected to be a JSON object keyed by language. A
                            // plain-text log makes the constructor throw, and the catch swaps in
                            // the default text.
                            JSONObject json = new JSONObject(updateInfo.updateLog);
                            
                            // Language code 2 selects the isChinese branch, as it does everywhere
                            // else in this class. That branch reads only "Chinese", while the
                            // other reads "English" and then "Default". For example,
                            // {"English":"x"} with isChinese true leaves logInfo null, so the
                            // escaped default is used.
                            boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                            String logInfo = null;
                            if (isChinese) {
                                if (json.has("Chinese")) {
                                    logInfo = json.getString("Chinese");
                                }
                            } else {
                                if (json.has("English")) {
                                    logInfo = json.getString("English");
                                } else if (json.has("Default")) {
                                    logInfo = json.getString("Default");
                                }
                            }
                            
                            if (logInfo == null) {
                                if (isChinese) {
                                    logInfo = "\u68c0\u6d4b\u5230\u7248\u672c\u66f4\u65b0\uff0c\u70b9\u51fb\u66f4\u65b0\u6309\u94ae\u66f4\u65b0\u6e38\u620f\u3002";
                                } else {
                                    logInfo = "A new version is available. Tap the update button to update the game.";
                                }
                            }
                            // The localized text is written back into the response so that
                            // showUpdateDialog displays it instead of the raw JSON.
                            updateInfo.updateLog = logInfo;
                        } catch (Exception ex) {
                            boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                            updateInfo.updateLog = isChinese? "\u68c0\u6d4b\u5230\u7248\u672c\u66f4\u65b0\uff0c\u70b9\u51fb\u66f4\u65b0\u6309\u94ae\u66f4\u65b0\u6e38\u620f\u3002" : "A new version is available. Tap the update button to update the game.";
                        }
                        
                        UmengUpdateAgent.showUpdateDialog(CrazyBird.getContext(), updateInfo);
                        break;
                    }
                }
            });
            // Starts the asynchronous Umeng check. The listener above runs later, when the result
            // arrives.
            UmengUpdateAgent.update(CrazyBird.this);
        }
    }
    
    /**
     * Returns true only when it has shown its own update dialog. Missing config, an older or equal
     * version, or any exception returns false.
     */
    private boolean checkHomeUpdate() {
        try {	
	        // Online config is fetched at most once per process. The flag is shared with
	        // showInHouseAd so neither method fetches it twice.
	        if (!LDJniUmengHelper.didUpdateOnlineConfigParam) {
	            MobclickAgent.updateOnlineConfig(this);
	            LDJniUmengHelper.didUpdateOnlineConfigParam = true;
	        }
	        
	        // Expected value: a JSON object with "Chinese" and/or "English" entries, each holding
	        // UpdateVersionCode and UpdateUrl, and optionally UpdatePackageId and UpdateContent.
	        String newVersionJson = MobclickAgent.getConfigParams(this, "NewVersion");
			String updateMessage = null;
	    	String title = null;
	    	String updateButton = null;
	    	String updatePackageId = null;
	    	String updateUrl = null;
	    	boolean hasNewUpdate = false;
	    	
	    	if (newVersionJson != null && newVersionJson.length() > 0) {
	    		// The installed versionCode is the baseline that the configured UpdateVersionCode
	    		// must exceed.
	    		PackageInfo packageInfo = CrazyBird.this.getPackageManager().getPackageInfo(CrazyBird.this.getApplication().getPackageName(), 0);
				int currentVersion = packageInfo.versionCode;
				
		    	JSONObject json = new JSONObject(newVersionJson);
	            boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
		    	// Only the entry for the current language is read. If that key is missing there is
		    	// no prompt, even when the other language has one.
		    	if (isChinese && json.has("Chinese")) {
		            JSONObject versionJson = json.getJSONObject("Chinese");
		            if (versionJson != null) {
		            	if (versionJson.has("UpdateVersionCode")) {
		            		int updateVersionCode = versionJson.getInt("UpdateVersionCode");
		            		// Strictly greater: an installed versionCode of 12 with
		            		// UpdateVersionCode 12 shows nothing, while 13 shows the dialog.
		            		if (updateVersionCode > currentVersion) {
		            			// UpdateUrl is required. Without it hasNewUpdate stays false and
		            			// no prompt appears, even for a newer version.
		            			if (versionJson.has("UpdateUrl")) {
			            			updateUrl = versionJson.getString("UpdateUrl");
			            			hasNewUpdate = true;
			            			title = "\u5168\u65b0\u7248\u672c";
			            			updateButton = "\u9a6c\u4e0a\u66f4\u65b0";
			            			if (versionJson.has("UpdatePackageId")) {
			            				updatePackageId = versionJson.getString("UpdatePackageId");
			            			}
			            			if (versionJson.has("UpdateContent")) {
			            				updateMessage = versionJson.getString("UpdateContent");
			            			}
			            			
			            			if (updateMessage == null) {
			            				updateMessage = "\u53d1\u73b0\u5168\u65b0\u7248\u672c\uff0c\u8be5\u7248\u672c\u5df2\u505c\u6b62\u7ef4\u62a4\uff0c\u5f3a\u70c8\u5efa\u8bae\u66f4\u65b0\u6e38\u620f\u83b7\u53d6\u6700\u4f73\u6e38\u620f\u4f53\u9a8c\uff0c\u7ed9\u60a8\u9020\u6210\u7684\u4e0d\u4fbf\uff0c\u6211\u4eec\u6df1\u8868\u6b49\u610f\u3002";
			            			}
		            			}
		            		}
		            	}
		            }
		        } else if (!isChinese && json.has("English")) {
		            JSONObject versionJson = json.getJSONObject("English");
		            if (versionJson != null) {
		            	if (versionJson.has("UpdateVersionCode")) {
		            		int updateVersionCode = versionJson.getInt("UpdateVersionCode");
		            		if (updateVersionCode > currentVersion) {
		            			if (versionJson.has("UpdateUrl")) {
			            			updateUrl = versionJson.getString("UpdateUrl");
			            			hasNewUpdate = true;
							    	title = "New Version";
							    	updateButton = "Update Now";
						            if (versionJson.has("UpdatePackageId")) {
			            				updatePackageId = versionJson.getString("UpdatePackageId");
			            			}
			            			if (versionJson.has("UpdateContent")) {
			            				updateMessage = versionJson.getString("UpdateContent");
			            			}
			            			if (updateMessage == null) {
			            				updateMessage = "New version found, please update to latest version.";
			            			}
				            	}
		            		}
		            	}
		            }
		        }
	    	}    	
	    	
	    	// A dialog is built only when the language entry supplied a newer version code and a
	    	// URL.
	    	if (hasNewUpdate && updateUrl != null) {
		    	final Uri uri = Uri.parse(updateUrl);
		    	// The package id is optional; without it the update url is opened
		    	final String packageName = updatePackageId;
		        AlertDialog.Builder builder = new AlertDialog.Builder(CrazyBird.this);
		        // The dialog is not cancelable and has only a positive button, so the back key
		        // cannot close it and the update button is its only exit.
		        AlertDialog dialog = builder.setTitle(title).setMessage(updateMessage).setPositiveButton(updateButton, new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which) {
		                  try {
		                	  // If the optional package id names an installed app, that app is
		                	  // launched. Otherwise, including when the id is null, the update URL
		                	  // is opened. Errors are swallowed.
		                	  if (CrazyBird.isInstalledApp(packageName)) {
		                		  Intent intent = CrazyBird.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
		                		  CrazyBird.getContext().startActivity(intent);
		                	  } else {
		                		  CrazyBird.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		                	  }
		                  } catch (Exception ex) {
		                      
		                  }
		              }
		        }).setCancelable(false).create();
		        dialog.show();
		        return true;
	    	}
	    	
        } catch (Exception ex) {
            
        }
    	// Any exception, such as malformed JSON or a failed package lookup, ends here, so
    	// checkUpdate falls back to the Umeng check.
    	return false;
    }
    
    /**
     * Linear scan over the installed packages list. A null id, a null list or any exception
     * returns false.
     */
    public static boolean isInstalledApp(String packageId){
		if(packageId == null){
			return false;
		}
		try {
			List<PackageInfo> packages =getContext().getPackageManager().getInstalledPackages(0);
			if(packages!=null){
				for(int i =0;i< packages.size();i++){
					String packageName = packages.get(i).packageName;
					if(packageName.equals(packageId)){
						return true;
					}
				}
			}
		} catch (Exception e) {
	
		}
		return false;
	}
    
    public void requestLocalizedPrice(String[] productIds) {
        try {
            // During IAP setup the ids are stored instead of queried, and the setup callback
            // replays them.
            if (!m_isStartingIAPService) {
                List<String> additionalSkuList = new ArrayList<String>();
                // A null productIds array throws here; the outer catch reports it to native code
                // as a price failure.
                for (int i = 0; i < productIds.length; i++) {
                    additionalSkuList.add(productIds[i]);
                }
                
                // Every branch of this listener ends in exactly one native price callback: either
                // didUpdateAllLocalizedPrice or updateAllLocalizedPriceFailed.
                IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isFailure()) {
                            final String message = result.getMessage();
                            sharedInstance().runOnGLThread(new Runnable() {
                                public void run() {
                                    LDJniHelper.updateAllLocalizedPriceFailed(message);
                                }
                            });
                      
                        } else {
                            try {
                                // Ids and prices come from getAllOwnedSkus, so the arrays sent to
                                // native code cover only the products this inventory reports as
                                // owned.
                                List<String> allOwnedSkus = inventory.getAllOwnedSkus();
                                List<String> allFormattedPrices = new ArrayList<String>();
                                for (String productId : allOwnedSkus) {
                                    String formattedPrice = inventory.getSkuDetails(productId).getPrice();
                                    allFormattedPrices.add(formattedPrice);
                                    
                                    Purchase purchase = inventory.getPurchase(productId);
                                    // Owned purchases that pass verifyPurchase are delivered
                                    // again. Consumables are consumed, with delivery coming from
                                    // the consume callback; other products go to native code at
                                    // once.
                                    if (purchase != null && verifyPurchase(purchase)) {
                                        boolean isConsumableProduct = LDJniHelper.isConsumableProduct(productId);
                                        if (isConsumableProduct) {
                                            // The shared consume listener also clears
                                            // m_isPurchasing and dismisses the waiting screen,
                                            // even though no purchase flow is running here.
                                            m_iabHelper.consumeAsync(purchase, m_ConsumeFinishedListener);
                                        } else {
                                            final String productid = productId;
                                            final String orderId = purchase.getOrderId();
                                            sharedInstance().runOnGLThread(new Runnable() {
                                                public void run() {
                                                    LDJniHelper.didPurchaseProduct(productid, orderId);
                                                }
                                            });
                                        }
                                    }
                                }
                                // The two arrays are index-aligned because both lists were filled
                                // in the same loop: prices[i] is the price of productIds[i].
                                final String productIds[] = new String[allOwnedSkus.size()];
                                final String prices[] = new String[allFormattedPrices.size()];
                                allOwnedSkus.toArray(productIds);
                                allFormattedPrices.toArray(prices);
                                sharedInstance().runOnGLThread(new Runnable() {
                                    public void run() {
                                        LDJniHelper.didUpdateAllLocalizedPrice(productIds, prices);
                                    }
                                });
                            } catch (Exception ex) {
                                final String message = ex.getMessage();
                                sharedInstance().runOnGLThread(new Runnable() {
                                    public void run() {
                                        LDJniHelper.updateAllLocalizedPriceFailed(message);
                                    }
                                });
                            }
                        }
                    }
                };
                
                // With no helper (initIAP never called), nothing is queried and no callback ever
                // reaches native code.
                if (m_iabHelper != null) {
                    m_iabHelper.queryInventoryAsync(true, additionalSkuList, queryFinishedListener);
                }
            } else {
                // Overwrites any earlier queued request. Only the last id list made during setup
                // is replayed.
                m_waitingRequestDetailProductIds = productIds;
            }
		} catch (Exception ex) {
			// Any exception while building or sending the query is reported through the same
			// failure callback as a query error.
			final String message = ex.getMessage();
            sharedInstance().runOnGLThread(new Runnable() {
                public void run() {
                    LDJniHelper.updateAllLocalizedPriceFailed(message);
                }
            });
		}
	}
    
    public void purchaseProduct(final String productId) {
        if (!m_didIAPInitSuccess) {
            
            // Splits setup still running from setup failed or never started. If initIAP was never
            // called, the starting flag is false, so the connection-failure text is used.
            if (m_isStartingIAPService) {
                boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                String message = null;
                if (isChinese) {
                    message = "Google Play \u5546\u5e97\u4ed8\u8d39\u670d\u52a1\u6b63\u5728\u542f\u52a8\u4e2d\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\u3002";
                } else {
                    message = "Google Play In-App billing Service is starting, please try later.";
                }
                
                // The alert appears only when native code asks for system UI; native code always
                // gets purchaseProductFailed either way.
                if (LDJniHelper.isIAPUseSystemUI()) {
                    showAlert(isChinese? "\u65e0\u6cd5\u8d2d\u4e70" : "Can't make purchases", message, isChinese? "\u786e\u5b9a" : "OK"); 
                }
                
                final String m = message;
                sharedInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        LDJniHelper.purchaseProductFailed(productId, m);
                    }
                });
            } else {
                boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                String message = null;
                if (isChinese) {
                    message = "Google Play \u5546\u5e97\u4ed8\u8d39\u670d\u52a1\u8fde\u63a5\u5931\u8d25\uff0c\u60a8\u53ef\u4ee5\u7ee7\u7eed\u6e38\u620f\uff0c\u4f46\u662f\u65e0\u6cd5\u8fdb\u884c\u8d2d\u4e70\u3002";
                } else {
                    message = "There was a problem connecting to the Google Play In-App Billing Service. You can continue to use this app but you won't be able to make purchases.";
                }
                
                if (LDJniHelper.isIAPUseSystemUI()) {
                    showAlert(isChinese? "\u65e0\u6cd5\u8d2d\u4e70" : "Can't make purchases", message, isChinese? "\u786e\u5b9a" : "OK"); 
                }
                
                final String m = message;
                sharedInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        LDJniHelper.purchaseProductFailed(productId, m);
                    }
                });
            }
        } else {
            try {
                // A call made while a purchase is in flight is silently ignored; no success or
                // failure callback is sent for it.
                if (!m_isPurchasing) {
                    m_isPurchasing = true;
                    m_currentProductId = productId;
                    
                    boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                    // The waiting screen goes up before the flow starts. Every end of the
                    // purchase, including the consume callback, dismisses it.
                    showWaitingScreen(isChinese? "\u8d2d\u4e70\u4e2d..." : "Purchasing...");
                    
                    IabHelper.OnIabPurchaseFinishedListener listener = m_PurchaseFinishedListener;
                    // Request code 10010 marks the result that onActivityResult hands to the
                    // helper. The pay secret is the same key that verifyPurchase later expects as
                    // the purchase's developer payload.
                    m_iabHelper.launchPurchaseFlow(this, productId, 10010, listener, LDJniHelper.getGooglePlayIABPaySecretKey());
                }
            } catch (Exception ex) {
                // Launching the flow threw, so both the in-flight flag and the waiting screen are
                // undone before the failure is reported.
                m_isPurchasing = false;
                dismissWaitingScreen();
                
                if (LDJniHelper.isIAPUseSystemUI()) {
                    boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                    showAlert(isChinese? "\u8d2d\u4e70\u5931\u8d25" : "Can't make purchases", ex.getLocalizedMessage(), isChinese? "\u786e\u5b9a" : "OK"); 
                }
                
                final String message = ex.getLocalizedMessage();
                 
                sharedInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        LDJniHelper.purchaseProductFailed(productId, message);
                    }
                });
            }
        }
    }
    
    
    /**
     * Shared by completed purchases and by owned purchases found in requestLocalizedPrice. The
     * product id comes from the Purchase itself, not from m_currentProductId.
     */
    IabHelper.OnConsumeFinishedListener m_ConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Cleared before the result is checked, so a consume that succeeds or fails both allow
            // a new purchase.
            m_isPurchasing = false;
            dismissWaitingScreen();
            
            final String productId = purchase.getSku();
            if (result.isSuccess()) {
                final String orderId = purchase.getOrderId();
                sharedInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        LDJniHelper.didPurchaseProduct(productId, orderId);
                    }
                });
            } else {
                if (LDJniHelper.isIAPUseSystemUI()) {
                    boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                    // The alert text for a failed consume is an escaped literal when isChinese is
                    // true, and the English sentence otherwise.
                    showAlert(isChinese? "\u8d2d\u4e70\u5931\u8d25" : "Purchase Failed", isChinese? "\u9a8c\u8bc1\u8d2d\u4e70\u5931\u8d25\uff0c\u6211\u4eec\u4f1a\u518d\u4e0b\u6b21\u91cd\u65b0\u542f\u52a8\u6e38\u620f\u65f6\u9a8c\u8bc1\u6b64\u6b21\u8d2d\u4e70\u800c\u4e0d\u4f1a\u6536\u53d6\u4efb\u4f55\u8d39\u7528\u3002" : "Verify purchase failed, we will re-verify the purchase later. Or restart game to verify the purchase right now. ", isChinese? "\u786e\u5b9a" : "OK"); 
                }
                
                final String message = result.getMessage();
                sharedInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        LDJniHelper.purchaseProductFailed(productId, message);
                    }
                });
            }
        }
    };
    
    /**
     * Ends every purchase flow in one of four ways: failure, failed verification, a consumable
     * handed to consumeAsync, or a non-consumable delivered at once. All but the consumable path
     * clear the flag and waiting screen here.
     */
    IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            try {
                if (result.isFailure()) {
                    m_isPurchasing = false;
                    dismissWaitingScreen();
                    
                    if (LDJniHelper.isIAPUseSystemUI()) {
                        // Responses 1 and -1005 still report a failure to native code; only the
                        // alert is left out.
                        if (result.getResponse() != 1 && result.getResponse() != -1005) { // not user cancelled
                            boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                            showAlert(isChinese? "\u8d2d\u4e70\u5931\u8d25" : "Purchase Failed", result.getMessage(), isChinese? "\u786e\u5b9a" : "OK"); 
                        }
                    }
                    
                    final String message = result.getMessage();
                    sharedInstance().runOnGLThread(new Runnable() {
                        public void run() {
                            // Failure reports name m_currentProductId, the id passed to
                            // purchaseProduct.
                            LDJniHelper.purchaseProductFailed(m_currentProductId, message);
                        }
                    });
                } else if (!verifyPurchase(purchase)) {
                    m_isPurchasing = false;
                    dismissWaitingScreen();
                    
                    if (LDJniHelper.isIAPUseSystemUI()) {
                        boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                        showAlert(isChinese? "\u8d2d\u4e70\u5931\u8d25" : "Purchase Failed", "Verfiy purchase failed!", isChinese? "\u786e\u5b9a" : "OK"); 
                    }
                    
                    sharedInstance().runOnGLThread(new Runnable() {
                        public void run() {
                            LDJniHelper.purchaseProductFailed(m_currentProductId, "Verfiy purchase failed!");
                        }
                    });
                } else {
                    final String productId = purchase.getSku();
                    boolean isConsumableProduct = LDJniHelper.isConsumableProduct(productId);            
                    if (isConsumableProduct) {
                        // For consumables the in-flight flag and waiting screen stay in place
                        // until m_ConsumeFinishedListener runs.
                        m_iabHelper.consumeAsync(purchase, m_ConsumeFinishedListener);
                    } else {
                        m_isPurchasing = false;
                        dismissWaitingScreen();
                        final String orderId = purchase.getOrderId();
                        sharedInstance().runOnGLThread(new Runnable() {
                            public void run() {
                                LDJniHelper.didPurchaseProduct(productId, orderId);
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                // An exception anywhere in the listener is treated as a purchase failure for
                // m_currentProductId.
                m_isPurchasing = false;
                dismissWaitingScreen();
                
                if (LDJniHelper.isIAPUseSystemUI()) {
                    boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                    showAlert(isChinese? "\u8d2d\u4e70\u5931\u8d25" : "Purchase Failed", ex.getLocalizedMessage(), isChinese? "\u786e\u5b9a" : "OK"); 
                }
                
                final String message = ex.getLocalizedMessage();
                sharedInstance().runOnGLThread(new Runnable() {
                    public void run() {
                        LDJniHelper.purchaseProductFailed(m_currentProductId, message);
                    }
                });
            }
        }
    };
    
    /**
     * Passes only when the purchase's developer payload equals the pay secret. A null purchase
     * gives false, and a null payload throws inside the try, which also gives false.
     */
    public boolean verifyPurchase(Purchase purchase) {
        boolean result = false;
        try {
            String key = LDJniHelper.getGooglePlayIABPaySecretKey();

            // Only the developer payload is compared with the pay secret
            if (purchase != null && purchase.getDeveloperPayload().equals(key)) {
                result = true;
            }
        } catch (Exception ex) {

        }
        return result;
    }
    
    /**
     * Only one waiting dialog at a time. A second showWaitingScreen while one is up is ignored and
     * keeps the first message.
     */
    private ProgressDialog m_dialog = null;
    public void showWaitingScreen(String message) {
        if (m_dialog == null) {
            m_dialog = new ProgressDialog(this);
            m_dialog.setCancelable(false);
            m_dialog.setMessage(message);
            m_dialog.show();
        }
    }
    
    public void dismissWaitingScreen() {
        if (m_dialog != null) {
            m_dialog.dismiss();
            // Cleared so the next showWaitingScreen builds a fresh dialog.
            m_dialog = null;
        }
    }
    
    public void didSaveImageToAlbum(String message) {
        try {
            // Broadcasts a media-mounted intent for the external storage root so the gallery
            // rescans. Errors are swallowed so the toast and native callback still run.
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception ex) {

        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The same native callback is used on success and on failure; native code only learns that
        // the save attempt ended.
        LDJniHelper.didSaveImageToAlbum();
    }
    
    public void saveImageToAlbumFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        LDJniHelper.didSaveImageToAlbum();
    }
    
    public void showAlert(String title, String message, String button) {
        // A null click listener means the button just closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(sharedInstance()).setTitle(title).setMessage(message).setPositiveButton(button, null).create();
        alertDialog.show();
    }
    
    /**
     * Only resets the YouMi wall flag in the model; it does not finish the activity.
     */
    public void gameExit() {
        try {
            if (m_adModel != null) {
                if (m_adModel.didInitYouMiWall()) {
                    m_adModel.setDidInitYouMiWall(false);
                }
            }
            
        } catch (Exception ex) {
            
        }
    }
    
    public void showYouMiWall() {
    }
    
    public String getAppName() {
        try {
        	PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
        	// The display label from the manifest. Any lookup failure returns null.
        	return packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        } catch (Exception ex) {
            
        }
        return null;
    }
    
    public String getAppVersion() {
    	try {
    		PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
    	    return packageInfo.versionName;
    	} catch (Exception e) {
    		
    	}
    	
    	return null;
    }
    
    /**
     * Overrides Context.getPackageName but reads the application's package name, so it does not
     * call itself. It returns null if the lookup throws, and callers such as openRateUrl and
     * getShareImageFilePath then use that null.
     */
    @Override
    public String getPackageName() {
    	try {
    		PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
    	    return packageInfo.packageName;
    	} catch (Exception e) {
    		
    	}
    	return null;
    }
    
    public String getShareImageFilePath() {
        // Builds <external storage>/gamestudio/<package>/share.jpg, for example
        // .../gamestudio/com.fenmenia.CrazyBird/share.jpg. mkdirs failures are ignored, so the
        // folder may not exist.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gamestudio/"+getPackageName();
        File p = new File(path);
        try {
            p.mkdirs();
        } catch (Exception ex) {

        }
        
        return path + "/" + "share.jpg";
    }
    
    public String getImageAlbumFolderPath() {
        File path = Environment.getExternalStorageDirectory();
        // The folder is named by the app label. If getAppName returned null, string concatenation
        // makes the folder name "null".
        String p = path.getAbsolutePath() + "/gamestudio/" + getAppName();
        File file = new File(p);
        try {
            file.mkdirs();
        } catch (Exception ex) {
            
        }
        
        return file.getAbsolutePath();
    }
    
    public void openRateUrl() {
        try {
            // Opens the store details page for this package in whichever app handles the view
            // intent. If no app can open it, the error is swallowed.
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + CrazyBird.sharedInstance().getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ex) {
            
        }
    }
    
    public void openMoreGames() {
        try {
            // Fixed more-games page. A missing browser or other start failure is ignored.
            Uri uri = Uri.parse("http://moregames.example/android/More.htm");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ex) {
            
        }
    }
    
    public void openSupportMail(String sendTo, String title, String message, String send) {
        try {
            String content = message;
            // Device info is appended directly after the message with no separator: a message of
            // "Hi\n" becomes "Hi\nPhone: <model>\nOS Version: <sdk>,<release>".
            content += "Phone: " + Build.MODEL +"\n";
            content += "OS Version: "+ Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
            
            // Intent to send mail.
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");// Sent is plain text.
            
            // Mail receiver
            String[] receiver = new String[1];
            receiver[0] = sendTo;
            // EXTRA_EMAIL takes an array, so the single recipient is wrapped in a one-element
            // array.
            intent.putExtra(Intent.EXTRA_EMAIL, receiver);
            
            // Mail body
            intent.putExtra(Intent.EXTRA_TEXT,content);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The chooser title is the caller's send text. Any failure, such as no mail app, is
            // swallowed.
            startActivity(Intent.createChooser(intent,send));
        } catch (Exception ex) {
            
        }
    }
    
    public void shareGame(String title, String message, String imagePath, String appUrl) {
        try {
            String shareText = message;
            
            // The app URL goes on a new line only when both values are non-null. "Beat my score"
            // with a URL becomes "Beat my score\n<url>"; a null message leaves shareText null.
            if (message != null && appUrl != null) {
                shareText = shareText + "\n";
                shareText = shareText + appUrl;
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The image is attached as a file URI built from the given path; the file is not
            // checked before sharing.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
            // Started for a result so that onActivityResult can tell native code when the chooser
            // closes.
            startActivityForResult(Intent.createChooser(shareIntent, isChinese? "\u5206\u4eab" : "Share"), m_sharingGameDialogRequestCode); 
        } catch (Exception ex) {
            // If building or starting the chooser fails, native code is told at once so it does
            // not wait for a dialog that never opened.
            LDJniHelper.didShowSharingDialog();
        }
    }
    
    /**
     * True while the in-house ad dialog is on screen. Both buttons reset it, so a later call can
     * show the ad again.
     */
    private boolean m_didShowInHouseAd = false;
    public void showInHouseAd() {
        if (!m_didShowInHouseAd) {
            try {
                if (!LDJniUmengHelper.didUpdateOnlineConfigParam) {
                    MobclickAgent.updateOnlineConfig(this);
                    LDJniUmengHelper.didUpdateOnlineConfigParam = true;
                }
                
                // Expected value: a JSON object with "Chinese" and/or "English" entries. PackageId
                // and Url are required; Title, Message, DownloadButton and CancelButton fall back
                // to built-in text.
                String inHouseAd = MobclickAgent.getConfigParams(this, "InHouseAd");
                if (inHouseAd != null && inHouseAd.length() > 0) {
                    String packageId = null;
                    String packageUrl = null;
                    String title = null;
                    String message = null;
                    String downloadButton = null;
                    String cancelButton = null;
                    
                    JSONObject json = new JSONObject(inHouseAd);
                    boolean isChinese = (LDJniHelper.getCurrentLanguage() == 2);
                    if (isChinese && json.has("Chinese")) {
                        JSONObject chineseJson = json.getJSONObject("Chinese");
                        if (chineseJson != null) {
                            if (chineseJson.has("PackageId")) {
                                packageId = chineseJson.getString("PackageId");
                            }
                            // A missing PackageId or Url ends the call silently with no dialog.
                            if (packageId == null) {
                                return;
                            }
                            
                            if (chineseJson.has("Url")) {
                                packageUrl = chineseJson.getString("Url");
                            }
                            if (packageUrl == null) {
                                return;
                            }
                            
                            if (chineseJson.has("Title")) {
                                title = chineseJson.getString("Title");
                            }
                            if (title == null) {
                                title = "\u63a8\u8350\u6e38\u620f";
                            }
                            
                            if (chineseJson.has("Message")) {
                                message = chineseJson.getString("Message");
                            }
                            if (message == null) {
                                message = "\u63a8\u8350\u65b0\u6e38\u620f\uff01";
                            }
                            
                            if (chineseJson.has("DownloadButton")) {
                                downloadButton = chineseJson.getString("DownloadButton");
                            }
                            if (downloadButton == null) {
                                downloadButton = "\u7acb\u9a6c\u4e0b\u8f7d";
                            }
                            
                            if (chineseJson.has("CancelButton")) {
                                cancelButton = chineseJson.getString("CancelButton");
                            }
                            if (cancelButton == null) {
                                cancelButton = "\u53d6\u6d88";
                            }
                        }
                    } else if (!isChinese && json.has("English")) {
                        JSONObject englishJson = json.getJSONObject("English");
                        if (englishJson != null) {
                            if (englishJson.has("PackageId")) {
                                packageId = englishJson.getString("PackageId");
                            }
                            if (packageId == null) {
                                return;
                            }
                            
                            if (englishJson.has("Url")) {
                                packageUrl = englishJson.getString("Url");
                            }
                            if (packageUrl == null) {
                                return;
                            }
                            
                            if (englishJson.has("Title")) {
                                title = englishJson.getString("Title");
                            }
                            if (title == null) {
                                title = "Featured Game";
                            }
                            
                            if (englishJson.has("Message")) {
                                message = englishJson.getString("Message");
                            }
                            if (message == null) {
                                message = "We have featured game for you\uff01";
                            }
                            
                            if (englishJson.has("DownloadButton")) {
                                downloadButton = englishJson.getString("DownloadButton");
                            }
                            if (downloadButton == null) {
                                downloadButton = "Play Now";
                            }
                            
                            if (englishJson.has("CancelButton")) {
                                cancelButton = englishJson.getString("CancelButton");
                            }
                            if (cancelButton == null) {
                                cancelButton = "Cancel";
                            }
                        }
                    }
                    
                    // The ad is shown only when the advertised app is not installed. If it is
                    // installed, nothing appears and the flag stays false.
                    if (!isInstalledApp(packageId)) {
                        final Uri uri = Uri.parse(packageUrl);
                        AlertDialog.Builder builder = new AlertDialog.Builder(CrazyBird.this);
                        AlertDialog dialog = builder.setTitle(title).setMessage(message).setPositiveButton(downloadButton, new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                                  try {
                                      CrazyBird.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                      // The click event is logged only after the store or web
                                      // intent starts without throwing.
                                      LDJniUmengHelper.event("ClickInHouseAd");
                                  } catch (Exception ex) {
                                      
                                  }
                                  m_didShowInHouseAd = false;
                              }
                        }).setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // click cancel then do nothing
                                m_didShowInHouseAd = false;
                            }
                        }).setCancelable(false).create();
                        dialog.show();
                        // Set after show so that repeated calls do not stack dialogs while one is
                        // open.
                        m_didShowInHouseAd = true;
                    }
                }
            } catch (Exception ex) {
                
            }
        }
    }
    
    public void showBannerAd() {
        // Places the banner at the top-left, with no padding.
        showBannerAd(0);
    }
    
    public void showBannerAdOnBottom() {
    	 DisplayMetrics displayMetrics = new DisplayMetrics();          
         // Bottom placement is the screen height minus the smart banner height. For example, a
         // 1920-pixel display and a 150-pixel banner give positionY 1770.
         getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         int screenHeight = displayMetrics.heightPixels;
         float adViewHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
         showBannerAd(screenHeight - adViewHeight);
    }
    
    public void showBannerAd(float positionY) {
        showBannerAd(0, positionY);
    }
    
    public void showBannerAd(float positionX, float positionY) {
        // The first call overlays a full-screen vertical LinearLayout with id 1000 on the GL view
        // and places the banner using top padding. positionX reaches only the AdModel, so the
        // banner always sits at the left edge.
        if (m_adBannerView == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setId(1000);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, (int)positionY, 0, 0);
            addContentView(layout, lp);
            m_adBannerView = new AdView(this);
            m_adBannerView.setAdUnitId(AdConfig.sharedAdConfig().getAdmobBannerID());
            m_adBannerView.setAdSize(AdSize.SMART_BANNER);
            m_adBannerView.setAdListener(new LDAdmobListener(this, LDAdmobListener.kLDAdmobAdTypeBanner));
            m_adBannerView.setBackgroundColor(Color.TRANSPARENT); // transparent background
            layout.addView(m_adBannerView);
        } else {
            // Later calls only move the existing layout by changing its top padding.
            LinearLayout layout = findViewById(1000);
            if (layout != null) {
                layout.setPadding(0, (int)positionY, 0, 0);
            }
        }
        m_adBannerView.setVisibility(View.VISIBLE);
        
        if (m_adModel == null) {
            m_adModel = new AdModel();
        }
        
        // Cleared so that an ad arriving after this call is announced by onReceiveAd.
        m_adModel.setAdBannerDidDismiss(false);
            
        // An ad that already filled is announced at once. If its position changed since the last
        // show, native code gets the banner height at the new y.
        if (m_adModel.adBannerDidFill()) {
            m_adModel.setAdBannerDidDisplay(true);
            if (m_adModel.adBannerPosition().y != positionY) {
                float adViewHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
                LDJniHelper.setBannerAdHeightInternal(positionY, adViewHeight);
            }
                
            sharedInstance().runOnGLThread(new Runnable() {
                public void run() {
                   LDJniHelper.postWillShowBannerAdNotification();     
                }
            });
        }
        
        try {
            m_adModel.setAdBannerPosition(new Point((int)positionX, (int)positionY));
            m_adModel.setAdBannerOriginPosition(new Point((int)positionX, (int)positionY));
            
            // Loads a new ad only when none has filled yet or when dismissBannerAd asked for a
            // refresh; otherwise the current ad is shown again.
            if (!m_adModel.adBannerDidFill() || m_adModel.adBannerShouldRequest()) {
                m_adModel.setAdBannerShouldRequest(false);
                AdRequest request = new AdRequest.Builder().build();
                m_adBannerView.loadAd(request);
            }
            
        } catch (Exception ex) {
        
        }
    }
    
    /**
     * Hides the banner without removing it and marks it for reload, so the next showBannerAd
     * requests a new ad.
     */
    public void dismissBannerAd() {
        if (m_adModel == null) {
            m_adModel = new AdModel();
        }
        m_adModel.setAdBannerDidDisplay(false);
        m_adModel.setAdBannerDidDismiss(true);
        m_adModel.setAdBannerShouldRequest(true);
        if (m_adBannerView != null) {
            m_adBannerView.setVisibility(View.INVISIBLE);
        }
        
        sharedInstance().runOnGLThread(new Runnable() {
            public void run() {
               LDJniHelper.postWillDismissBannerAdNotification();   
            }
        });
    }
    
    public boolean isDisplayingBannerAd() {
        return (m_adModel != null && m_adModel.adBannerDidDisplay());
    }
    
    public void prepareInterstitialAd() {
        try {
        	
        	if (m_adInterstitial == null) {
        		m_adInterstitial = new InterstitialAd(this);
        		m_adInterstitial.setAdUnitId(AdConfig.sharedAdConfig().getAdmobInterstitialID());
                m_adInterstitial.setAdListener(new LDAdmobListener(this, LDAdmobListener.kLDAdmobAdTypeInterstitial));
            }
            
            if (m_adModel == null) {
                m_adModel = new AdModel();
            }
            
            // The request flag is cleared before loading so repeated calls do not start
            // overlapping loads. onFailedToReceiveAd sets it again so a later call retries.
            if (m_adModel.adInterstitialShouldRequest()) {
                m_adModel.setAdInterstitialShouldRequest(false);
                AdRequest request = new AdRequest.Builder().build();
                m_adInterstitial.loadAd(request);
            }
            
        } catch (Exception ex) {
            
        }
    }
    
    /**
     * A loaded ad is shown at once. Otherwise the wish to show it is stored in the model and a
     * load starts, so onReceiveAd can show it when it arrives.
     */
    public void showInterstitialAfterLoad(boolean showAfterLoad) {   
        if (m_adInterstitial != null && m_adInterstitial.isLoaded()) {
            m_adInterstitial.show();
            if (m_adModel != null) {
                m_adModel.setAdInterstitialShowAfterLoad(false);
            }
        } else {
            // First prepare interstitial
            if (m_adModel == null) {
                m_adModel = new AdModel();
            }
                
            m_adModel.setAdInterstitialShowAfterLoad(showAfterLoad);
            prepareInterstitialAd();
        }
    }
    
    /**
     * Reports only whether an ad is loaded right now. It starts no load, and any exception gives
     * false.
     */
    public boolean canShowInterstitialImmediately() {
        try {	
	        if (m_adInterstitial != null && m_adInterstitial.isLoaded()) {
	            return true;
	        }
        } catch(Exception e) {
        	
        }
        return false;
    }
    
    public boolean showInterstitialAd() {
        if (m_adInterstitial != null && m_adInterstitial.isLoaded()) {
        	m_adInterstitial.show();
            return true;
        } else {
            // When nothing is loaded, a new load starts only if the model allows it, for example
            // after a failed load.
            if (m_adModel != null && m_adModel.adInterstitialShouldRequest()) {
                prepareInterstitialAd();
            }
        }
        return false;
    }

    public void onReceiveAd(int adType) {
        if (adType == LDAdmobListener.kLDAdmobAdTypeBanner) {   
            if (m_adModel == null) {
                m_adModel = new AdModel();
            }
            
            m_adModel.setAdBannerDidFill(true);
            float adViewHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
            // Reports the banner height at the y stored by the last showBannerAd, so native code
            // can lay out around it.
            LDJniHelper.setBannerAdHeightInternal(m_adModel.adBannerPosition().y, adViewHeight);
                
            // An ad that arrives after dismissBannerAd is recorded as filled but not announced.
            if (!m_adModel.adBannerDidDismiss()) {
                if (!m_adModel.adBannerDidDisplay()) {
                    m_adModel.setAdBannerDidDisplay(true);
                }
                sharedInstance().runOnGLThread(new Runnable() {
                    public void run() {
                       LDJniHelper.postWillShowBannerAdNotification();      
                    }
                });
            }
            
        } else if (adType == LDAdmobListener.kLDAdmobAdTypeInterstitial) {
            if (m_adModel == null) {
                m_adModel = new AdModel();
            }
            // Shows the ad only when showInterstitialAfterLoad asked for it; otherwise it waits
            // for showInterstitialAd.
            if (m_adModel.adInterstitialShowAfterLoad()) {
            	m_adModel.setAdInterstitialShowAfterLoad(false);
            	m_adInterstitial.show();                
            }
        }
    }
    
    public void onFailedToReceiveAd(int adType, int errorCode) {
        if (adType == LDAdmobListener.kLDAdmobAdTypeInterstitial) {
            if (m_adModel == null) {
                m_adModel = new AdModel();
            }
            // Only interstitial failures are recorded, so the next prepare or show call retries.
            // Banner failures leave the model unchanged.
            m_adModel.setAdInterstitialShouldRequest(true);
        }
    }
    
    public void onPresentScreen(int adType) {
        
    }
    
    public void onDismissScreen(int adType) {
        if (adType == LDAdmobListener.kLDAdmobAdTypeInterstitial) {
            if (m_adModel == null) {
                m_adModel = new AdModel();
            }
            // The next interstitial is loaded right away. The request flag stays false so
            // prepareInterstitialAd does not start a second, overlapping load.
            m_adModel.setAdInterstitialShouldRequest(false);
            
            // Reset interstitial
            try {
                 AdRequest request = new AdRequest.Builder().build();
                 m_adInterstitial.loadAd(request);
            } catch (Exception ex) {

            }
        }
    }
    
    public void onLeaveApplication(int adType) {
        
    }
}
