/*
 * Tests the purchase path from the game's calls down to IabHelper, with a billing service object
 * bound where the store's would be, and checks what the game is told. The helper's queries and
 * consumes run on their own threads, so the tests use waitFor to run the main looper until the
 * expected call is heard. Products carrying a payload other than the game's are not delivered.
 * Products named in the consumables property are consumed before the game hears of them.
 */
package com.fenmenia.CrazyBird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** In-app purchases through Google Play's billing service. */
public class BillingTest extends GameHarness {
    /**
     * The payload a purchase must carry for the game to deliver it; store purchases carrying any
     * other payload are not delivered.
     */
    private static final String PAY_SECRET = "placeholder-pay-secret";

    /** Installs the billing service as the host binds it, with coins (consumable), noads and gems. */
    private InAppBillingService installStore() {
        // Three products with display prices. The registration below makes the bind intent that
        // IabHelper.startSetup sends connect to this object.
        InAppBillingService store = new InAppBillingService(game);
        store.addProduct("coins", "$0.99");
        store.addProduct("noads", "$1.99");
        store.addProduct("gems", "$2.99");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        // Only coins and gems are consumables, so noads stays owned after delivery, as later price
        // queries show.
        System.setProperty("cocos2dcpp.consumables", "coins,gems");
        return store;
    }

    /** Hands the started buy intent's result back to the game, as the purchase screen would. */
    private void finishPurchaseScreen() {
        // 10010 is the request code the game passes to launchPurchaseFlow. The result intent is
        // the one the buy intent started, returned with RESULT_OK, so the response code in its
        // extras decides the outcome.
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        assertEquals(10010, request.requestCode);
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(game).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
    }

    @Test
    public void withoutTheServiceSetupFailsAndPurchasesAreRefused() throws Exception {
        // No service is installed here. A purchase made before setup has answered gets the
        // starting alert. Once setup has failed, the price query reports the unavailable message,
        // and a further purchase gets the connection-problem alert. Each refusal is also reported
        // to the game.
        LDJniHelper.initIAP();
        LDJniHelper.requestLocalizedPrice(new String[] {"coins"});
        LDJniHelper.purchaseProduct("coins");
        AlertDialog starting = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Google Play In-App billing Service is starting, please try later.", shadowOf(starting).getMessage());
        waitFor("updateAllLocalizedPriceFailed");
        assertEquals("purchaseProductFailed(coins, Google Play In-App billing Service is starting, please try later.)\n"
                + "updateAllLocalizedPriceFailed(Billing service unavailable on device.)\n", told());

        LDJniHelper.purchaseProduct("coins");
        String problem = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(problem.startsWith("There was a problem connecting to the Google Play In-App Billing Service."));
        assertTrue(waitFor(problem).endsWith("purchaseProductFailed(coins, " + problem + ")\n"));
    }

    @Test
    public void pricesReportOwnedProductsAndDeliverVerifiedOnes() throws Exception {
        InAppBillingService store = installStore();
        // coins and noads carry the game's payload and are delivered; gems carries another payload
        // and is not delivered, though its price is still listed.
        store.addPurchase("coins", PAY_SECRET);
        store.addPurchase("noads", PAY_SECRET);
        store.addPurchase("gems", "someone else's");
        LDJniHelper.initIAP();
        LDJniHelper.requestLocalizedPrice(new String[] {"coins", "noads", "gems"});
        // Delivery of owned products happens during the price query, without any new purchase
        // being made.
        String told = waitFor("didPurchaseProduct(coins");
        assertTrue(told.contains("didUpdateAllLocalizedPrice([coins, noads, gems], [$0.99, $1.99, $2.99])\n"));
        assertTrue(told.contains("didPurchaseProduct(noads, order-2)\n"));
        assertTrue(told.contains("didPurchaseProduct(coins, order-1)\n"));
        assertFalse(told.contains("gems,"));

        LDJniHelper.requestLocalizedPrice(new String[] {"coins"});
        assertTrue("the consumed coins are no longer owned", waitFor("[noads, gems]").contains("[noads, gems], [$1.99, $2.99])\n"));
    }

    @Test
    public void unpaidPurchaseFailsQuietly() throws Exception {
        installStore();
        LDJniHelper.initIAP();
        idle();
        LDJniHelper.purchaseProduct("noads");
        Dialog waiting = ShadowDialog.getLatestDialog();
        // A progress dialog stays up while the purchase screen runs.
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        LDJniHelper.purchaseProduct("gems");
        assertSame("a second purchase while one runs starts nothing", request, shadowOf(game).getLastIntentSenderRequest());

        finishPurchaseScreen();
        assertEquals("purchaseProductFailed(noads, Problem purchasing item.)\n", waitFor("purchaseProductFailed"));
        assertFalse(waiting.isShowing());
        assertSame("no alert", waiting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void paidPurchasesAreConsumedOrDeliveredAtOnce() throws Exception {
        // With paying on, the result carries purchase data. coins is consumed before the game
        // hears of it, so the waiting dialog stays up until the consume answers; noads is
        // delivered after one idle.
        installStore().setPaying(true);
        LDJniHelper.initIAP();
        idle();
        LDJniHelper.purchaseProduct("coins");
        Dialog waiting = ShadowDialog.getLatestDialog();
        finishPurchaseScreen();
        assertTrue(waiting.isShowing());
        assertEquals("didPurchaseProduct(coins, order-1)\n", waitFor("didPurchaseProduct"));
        assertFalse(waiting.isShowing());

        LDJniHelper.purchaseProduct("noads");
        finishPurchaseScreen();
        idle();
        assertTrue(told().endsWith("didPurchaseProduct(noads, order-2)\n"));
        // An empty request still reports the owned products, here only noads.
        LDJniHelper.requestLocalizedPrice(new String[] {});
        assertTrue("coins were consumed", waitFor("didUpdateAllLocalizedPrice").endsWith("didUpdateAllLocalizedPrice([noads], [$1.99])\n"));
    }
}
