/*
 * Tests the activity's own services, each started from the LDJniHelper calls the game makes.
 * Results are checked through what Robolectric records (started intents, shown dialogs and toasts,
 * log lines, unbound services) and through the calls reported back to the game by told().
 * GameHarness gives every test a freshly launched game.
 */
package com.fenmenia.CrazyBird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start, app info, rate, more games, support mail, share, saved image, alerts. */
public class CrazyBirdTest extends GameHarness {

    @Test
    public void startShowsTheEngineViewAndDestroyFreesTheBannerAndBilling() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The engine's GL surface is the content's first child, and the analytics resume call is
        // logged during setup.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(logged("MobclickAgent").contains("onResume(com.fenmenia.CrazyBird.CrazyBird)"));

        LDJniHelper.initIAP();
        LDJniHelper.showBannerAd();
        // After destroy the game hears nothing more from the banner, and exactly one service
        // connection has been unbound: the billing one opened by initIAP.
        controller.pause().stop().destroy();
        idle();
        assertTrue(logged("MobclickAgent").contains("onPause(com.fenmenia.CrazyBird.CrazyBird)"));
        assertEquals("the banner's answer after destroy", "", told());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void appInfoComesFromTheManifest() {
        // These values are read from the manifest, so a change there must be matched here.
        assertEquals("Crazy Bird", LDJniHelper.getAppName());
        assertEquals("1.0", LDJniHelper.getAppVersion());
        assertEquals("com.ralritro.CrazyBird2", LDJniHelper.getAppPackageName());
    }

    @Test
    public void rateButtonsTellTheGameAndOpenTheStorePage() {
        LDJniHelper.showAlertRate("Enjoying the game?", "Rate", "Later");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Crazy Bird", shadowOf(dialog).getTitle());
        // The negative button is the rate button here: it tells the game and opens the store page
        // for the package. The positive one only tells the game it was put off and opens nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("didPressRateButton()\n", told());
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.ralritro.CrazyBird2", store.getDataString());

        LDJniHelper.showAlertRate("Enjoying the game?", "Rate", "Later");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("didPressRateButton()\ndidPressRateLaterButton()\n", told());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void moreGamesOpensItsPage() {
        LDJniHelper.showMoreGamesPage();
        assertEquals("http://moregames.example/android/More.htm", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void supportMailHasReceiverSubjectBodyAndDeviceLines() {
        // The body gets device lines appended after the caller's text: the phone model, then the
        // SDK level and release joined by a comma.
        LDJniHelper.openSupportMail("support@example.com", "Feedback", "Birds are great.\n", "Send mail");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Birds are great.\nPhone: " + Build.MODEL + "\nOS Version: " + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE,
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOpensAChooserForResultAndItsReturnTellsTheGame() {
        // Both paths sit under a gamestudio folder, keyed by package for the share image and by
        // app name for the album, and their folders exist once the paths are asked for.
        String imagePath = LDJniHelper.getShareImageFilePath();
        assertTrue(imagePath.endsWith("/gamestudio/com.ralritro.CrazyBird2/share.jpg"));
        assertTrue(new File(imagePath).getParentFile().isDirectory());
        String album = LDJniHelper.getImageAlbumFolderPath();
        assertTrue(album.endsWith("/gamestudio/Crazy Bird"));
        assertTrue(new File(album).isDirectory());

        LDJniHelper.shareGame("Crazy Bird", "My best: 42", imagePath, "http://app.example/crazybird");
        // Share starts a chooser for a result with request code 1001. The game is told only when
        // that result comes back, not when the chooser opens.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My best: 42\nhttp://app.example/crazybird", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("", told());
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("didShowSharingDialog()\n", told());
    }

    @Test
    public void savedImageShowsItsToastAndTellsTheGame() {
        // Success and failure both show their text as a toast, and both report didSaveImageToAlbum
        // to the game.
        LDJniHelper.didSaveImageToAlbum("Saved to album");
        assertEquals("Saved to album", ShadowToast.getTextOfLatestToast());
        LDJniHelper.saveImageToAlbumFailed("Could not save");
        assertEquals("Could not save", ShadowToast.getTextOfLatestToast());
        assertEquals("didSaveImageToAlbum()\ndidSaveImageToAlbum()\n", told());
    }

    @Test
    public void alertAndOneWaitingScreen() {
        LDJniHelper.showAlert("Oops", "No network", "OK");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Oops", shadowOf(alert).getTitle());
        assertEquals("No network", shadowOf(alert).getMessage());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        alert.dismiss();

        // The second call adds no dialog, so the two shown dialogs are the alert and one waiting
        // screen; the text sits in the standard message view.
        LDJniHelper.showWaitingScreen("Loading...");
        LDJniHelper.showWaitingScreen("Loading...");
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("Loading...", ((TextView) waiting.findViewById(android.R.id.message)).getText().toString());
        LDJniHelper.dismissWaitingScreen();
        assertFalse(waiting.isShowing());
    }
}
