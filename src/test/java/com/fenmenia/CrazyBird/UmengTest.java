/*
 * Tests how the game uses Umeng online parameters and update data, which each test supplies
 * through server(...). The parameters cover AdMob unit IDs that replace built-in defaults and are
 * kept for the next launch, and the analytics calls recorded under the MobclickAgent log tag. They
 * also cover update offers, both from the NewVersion parameter and from UmengUpdateAgent, and an
 * in-house ad for another game. Online fetches and update checks run in runnables posted to the
 * main looper, so a test calls idle() before it asserts what they produce. Dialogs are read
 * through ShadowDialog, and started activities through the shadow of game.
 */
package com.fenmenia.CrazyBird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** Online unit IDs, analytics, the update check and the in-house ad. */
public class UmengTest extends GameHarness {
    /**
     * The IDs the game is expected to keep until a valid online value arrives; both match the
     * ca-app-pub-digits/digits form that AdRequest.fills accepts.
     */
    private static final String DEFAULT_BANNER = "ca-app-pub-0000000000000000/1000000001";
    private static final String DEFAULT_INTERSTITIAL = "ca-app-pub-0000000000000000/1000000002";

    @Test
    public void onlineUnitIdsReplaceTheDefaultsWhenValid() throws Exception {
        // 'ca-app-pub-1/2' matches the unit-ID form and 'short' does not, so only the banner ID is
        // expected to change.
        server("{'params':{'AdmobBannerID':'ca-app-pub-1/2','AdmobInterstitialID':'short'}}");
        LDJniHelper.initBannerAd();
        // Still the default, because MobclickAgent fetches the parameters in a posted runnable
        // that has not run before idle().
        assertEquals(DEFAULT_BANNER, AdConfig.sharedAdConfig().getAdmobBannerID());
        idle();
        assertEquals("ca-app-pub-1/2", AdConfig.sharedAdConfig().getAdmobBannerID());
        assertEquals(DEFAULT_INTERSTITIAL, AdConfig.sharedAdConfig().getAdmobInterstitialID());

        // The next launch reads the parameters that were kept, directly.
        AdConfig.__adConfigInstance = null;
        // There is no idle() on this launch, so the banner ID logged below comes from the
        // parameters kept by the first fetch, not from a new one.
        LDJniHelper.initBannerAd();
        LDJniHelper.showBannerAd();
        assertEquals("banner loadAd(ca-app-pub-1/2)\n", logged("AdMob"));
    }

    @Test
    public void analyticsRecordEveryCallAndOnlineParameters() throws Exception {
        LDJniHelper.umengReportEvent("GameStart");
        LDJniUmengHelper.beginLogPageView("Menu");
        // Robolectric's idleFor also advances SystemClock, so the page end measures exactly 1500
        // ms; the 200 ms below does the same for both Level ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        LDJniUmengHelper.endLogPageView("Menu");
        LDJniUmengHelper.event("Die");
        LDJniUmengHelper.event("Die", "Pipe");
        LDJniUmengHelper.event("Coins", 3);
        LDJniUmengHelper.event("Coins", "Bonus", 5);
        LDJniUmengHelper.beginEvent("Level");
        // The labelled begin is keyed as "event Level 2", apart from "event Level", so each of the
        // two ends finds its own start.
        LDJniUmengHelper.beginEvent("Level", "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LDJniUmengHelper.endEvent("Level");
        LDJniUmengHelper.endEvent("Level", "2");
        LDJniUmengHelper.eventDuration("Round", 900);
        LDJniUmengHelper.eventDuration("Round", "Hard", 700);
        idle();
        // The check uses endsWith, so log entries written before these calls don't affect it.
        assertTrue(logged("MobclickAgent").endsWith("onEvent(GameStart)\nonPageStart(Menu)\nonPageEnd(Menu, 1500 ms)\n"
                + "onEvent(Die)\nonEvent(Die, Pipe)\nonEvent(Coins, 3)\nonEvent(Coins, Bonus, 5)\n"
                + "onEventBegin(Level)\nonEventBegin(Level, 2)\nonEventEnd(Level, 200 ms)\nonEventEnd(Level, 2, 200 ms)\n"
                + "onEventDuration(Round, 900 ms)\nonEventDuration(Round, Hard, 700 ms)\n"));

        server("{'params':{'Greeting':'Hello'}}");
        LDJniUmengHelper.updateOnlineConfig();
        // The flag is already true right after the call, but the value is read from the cache,
        // which the posted fetch has not filled yet; a missing key gives "".
        assertTrue(LDJniUmengHelper.didUpdateOnlineConfigParam);
        assertEquals("", LDJniUmengHelper.getConfigParams("Greeting"));
        idle();
        assertEquals("Hello", LDJniUmengHelper.getConfigParams("Greeting"));
    }

    @Test
    public void newVersionParameterOffersTheUpdate() throws Exception {
        // The NewVersion value is JSON held in a string and keyed by language; UpdateVersionCode 2
        // is expected to be above the app's own version code.
        server("{'params':{'NewVersion':'{\\'English\\':{\\'UpdateVersionCode\\':2,\\'UpdateUrl\\':\\'http://update.example/bird\\',"
                + "\\'UpdatePackageId\\':\\'com.example.bird2\\'}}'}}");
        LDJniUmengHelper.updateOnlineConfig();
        idle();
        LDJniHelper.checkUpdate();
        // The dialog is up with no idle(), and its title "New Version" is not the "New version"
        // that UmengUpdateAgent.showUpdateDialog sets.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New Version", shadowOf(dialog).getTitle());
        assertEquals("New version found, please update to latest version.", shadowOf(dialog).getMessage());
        // While com.example.bird2 is not installed, the positive button opens UpdateUrl.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://update.example/bird", shadowOf(game).getNextStartedActivity().getDataString());

        // The package is installed with a MAIN/LAUNCHER activity so that the same button starts
        // that activity instead of opening the URL.
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.bird2";
        packages.installPackage(installed);
        ComponentName launcher = new ComponentName("com.example.bird2", "com.example.bird2.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        // The same dialog is clicked again, so the choice between link and launch is made at click
        // time, not when the dialog was built.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(launcher, shadowOf(game).getNextStartedActivity().getComponent());
    }

    @Test
    public void updateAgentShowsTheLogForTheLanguage() throws Exception {
        // versionCode 2 is expected to be above the app's version, and updateLog is JSON keyed by
        // language, so the message should be the English entry and url the link.
        server("{'update':{'versionCode':2,'updateLog':'{\\'English\\':\\'Faster birds\\',\\'Chinese\\':\\'\u66f4\u5feb\\'}','url':'http://update.example/bird.apk'}}");
        LDJniHelper.checkUpdate();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster birds", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://update.example/bird.apk", shadowOf(game).getNextStartedActivity().getDataString());

        // An updateLog that isn't JSON gets a fixed English message instead of its own text.
        server("{'update':{'versionCode':2,'updateLog':'Faster birds'}}");
        LDJniHelper.checkUpdate();
        idle();
        assertEquals("A new version is available. Tap the update button to update the game.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // The reset makes a null latest dialog meaningful: versionCode 1 is not above the app's
        // version, so nothing is offered.
        ShadowDialog.reset();
        server("{'update':{'versionCode':1,'updateLog':'Old'}}");
        LDJniHelper.checkUpdate();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "zh")
    public void updateAgentShowsTheChineseLog() throws Exception {
        server("{'update':{'versionCode':2,'updateLog':'{\\'English\\':\\'Faster birds\\',\\'Chinese\\':\\'\u66f4\u5feb\\'}'}}");
        LDJniHelper.checkUpdate();
        idle();
        assertEquals("\u66f4\u5feb", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void inHouseAdOffersAGameThatIsNotInstalled() throws Exception {
        // InHouseAd is JSON in a string keyed by language and gives the package to check, the link
        // and the title.
        server("{'params':{'InHouseAd':'{\\'English\\':{\\'PackageId\\':\\'com.example.other\\',\\'Url\\':\\'http://ads.example/other\\',"
                + "\\'Title\\':\\'Try this\\'}}'}}");
        LDJniUmengHelper.updateOnlineConfig();
        idle();
        LDJniHelper.showInHouseAd();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try this", shadowOf(dialog).getTitle());
        // Only the title comes from the parameter; the message and the button texts are fixed.
        assertEquals("We have featured game for you\uff01", shadowOf(dialog).getMessage());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://ads.example/other", shadowOf(game).getNextStartedActivity().getDataString());
        // A click on the ad is also reported as the ClickInHouseAd event.
        assertTrue(logged("MobclickAgent").endsWith("onEvent(ClickInHouseAd)\n"));

        ShadowDialog.reset();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.other";
        // Once the advertised package is installed, no dialog is shown; because of the reset
        // above, a null latest dialog proves that.
        shadowOf(game.getPackageManager()).installPackage(installed);
        LDJniHelper.showInHouseAd();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
