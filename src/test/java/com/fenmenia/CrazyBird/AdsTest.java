/*
 * Drives the ad calls the game makes through LDJniHelper and checks three outputs: the layout
 * holding the banner, the calls reported back to the game through told(), and the AdMob log lines
 * that record each ad request. Work is posted to the main looper, so assertions made before and
 * after idle() separate what happens at once from what is posted.
 */
package com.fenmenia.CrazyBird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The banner and the interstitial, with the game's default unit IDs. */
public class AdsTest extends GameHarness {

    @Test
    public void bannerShowsAtItsHeightAndDismisses() {
        LDJniHelper.initBannerAd();
        LDJniHelper.showBannerAd(5f, 100f);
        // 1000 is the view ID of the banner's layout. The requested value shows up as its top
        // padding before the looper runs.
        LinearLayout layout = game.findViewById(1000);
        assertEquals(100, layout.getPaddingTop());
        // Displaying turns true only once the posted work runs, which is also when the game is
        // told the height and the show.
        assertFalse(LDJniHelper.isDisplayingBannerAd());
        idle();
        assertEquals("setBannerAdHeightInternal(100, 50)\npostWillShowBannerAdNotification()\n", told());
        assertTrue(LDJniHelper.isDisplayingBannerAd());
        assertEquals("banner loadAd(ca-app-pub-0000000000000000/1000000001)\n", logged("AdMob"));

        LDJniHelper.dismissBannerAd();
        idle();
        assertTrue(told().endsWith("postWillDismissBannerAdNotification()\n"));
        assertFalse(LDJniHelper.isDisplayingBannerAd());
        View banner = layout.getChildAt(0);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // The screen is 470 pixels high, the smart banner 50.
        LDJniHelper.showBannerAdOnBottom();
        // Bottom placement puts the top at 470 minus 50, which is 420, and reports it at once,
        // without idle.
        assertTrue(told().endsWith("setBannerAdHeightInternal(420, 50)\n"));
        assertTrue(LDJniHelper.isDisplayingBannerAd());
        assertEquals(420, layout.getPaddingTop());
        assertEquals(View.VISIBLE, banner.getVisibility());
        idle();
        // Showing again after a dismiss makes a second load request.
        assertEquals(2, logged("AdMob").split("\n").length);

        // With one argument, the value is the top padding; with none, the banner goes to the top,
        // at 0.
        LDJniHelper.showBannerAd(60f);
        assertEquals(60, layout.getPaddingTop());
        LDJniHelper.showBannerAd();
        assertEquals(0, layout.getPaddingTop());
        assertTrue(told().endsWith("setBannerAdHeightInternal(0, 50)\n"));
    }

    @Test
    public void interstitialShowsAfterLoadAndClosingLoadsTheNext() {
        LDJniHelper.initInterstitalAd();
        LDJniHelper.prepareInterstitialAd();
        // Asks for the ad to be shown once it has loaded, so the next idle shows it with no
        // showInterstitialAd call. Until then nothing is loaded, and a direct show answers false.
        LDJniHelper.showInterstitialAfterLoad(true);
        assertEquals("interstitial loadAd(ca-app-pub-0000000000000000/1000000002)\n", logged("AdMob"));
        assertFalse(LDJniHelper.showInterstitialAd());
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse("a shown ad is no longer loaded", LDJniHelper.showInterstitialAd());

        // Closing the ad starts the next load, after which a direct show succeeds and opens a new
        // dialog.
        ad.dismiss();
        idle();
        assertEquals(2, logged("AdMob").split("\n").length);
        assertTrue(LDJniHelper.showInterstitialAd());
        assertNotSame(ad, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedInterstitialIsAskedForAgain() throws Exception {
        // The online parameter replaces the interstitial unit ID. The load with the bad ID fails,
        // and that failure makes a second request with the same ID.
        server("{'params':{'AdmobInterstitialID':'not-a-unit-id'}}");
        LDJniUmengHelper.updateOnlineConfig();
        idle();
        LDJniHelper.initInterstitalAd();
        idle();
        assertFalse(LDJniHelper.showInterstitialAd());
        idle();
        assertEquals("interstitial loadAd(not-a-unit-id)\ninterstitial loadAd(not-a-unit-id)\n", logged("AdMob"));
    }
}
