/*
 * Tests for membership status and purchase flows with no billing service connected. Clicks that
 * would buy or restore must report that the app could not connect and leave the stored purchase
 * flag false. Purchases are fed straight into BillingClientLifecycle.onPurchasesUpdated, and the
 * test reads its "BillingLifecycle" log lines to see whether it acknowledged a purchase. A stored
 * flag set through PrefManager decides what newly built screens show.
 */
package com.fenletia.elite.teleprompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Activity.TestActivity;
import com.fenletia.elite.teleprompter.Activity.UpgradeActivity;
import com.fenletia.elite.teleprompter.Billing.BillingClientLifecycle;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.fenletia.elite.teleprompter.sub.billing.BillingDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** No billing service runs here, so the app must answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static Purchase purchase(String token, int jsonState) throws Exception {
        // The Billing Library reads purchaseState 4 in this JSON as PENDING and other values such
        // as 0 as PURCHASED; "acknowledged":false makes the purchase look unacknowledged.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.fenletia.elite.teleprompter\","
                + "\"productId\":\"extend_limit\",\"purchaseTime\":1,\"purchaseState\":" + jsonState
                + ",\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "signature");
    }

    private static boolean acknowledged(String token) {
        // Robolectric keeps every log line written during the test, so this is true once a line
        // "acknowledgePurchase <token>" exists; the two tests use different tokens so their
        // results stay apart.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingLifecycle")) {
            if (item.msg.equals("acknowledgePurchase " + token)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void purchasePageShowsBasicUntilTestSetsPurchase() throws Exception {
        // MainActivity reads the script database, so the singleton is reset first; the PURCHASE
        // extra opens the app on its purchase page.
        MainTestHelp.freshDb();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PURCHASE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView status = main.findViewById(R.id.purchasestatus);
        assertEquals("Membership: Basic", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());

        main.findViewById(R.id.layoutYearly).performClick();
        assertEquals("Unable to connect! Try Again", ShadowToast.getTextOfLatestToast());
        // Restore is tried too, and after idling it gives the same toast and leaves the product
        // details unset and the purchase flag false.
        main.findViewById(R.id.restorePurchase).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Unable to connect! Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(BillingClientLifecycle.getInstance(main.getApplication()).skusWithSkuDetails.getValue());
        assertFalse(new PrefManager(main).getIsPurchase());

        // The status text is set when the screen is built, so the stored flag only shows after a
        // new MainActivity is created: Premium in white instead of Basic in red.
        new PrefManager(main).setIsPurchase(true);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        status = main.findViewById(R.id.purchasestatus);
        assertEquals("Membership: Premium", status.getText().toString());
        assertEquals(Color.WHITE, status.getCurrentTextColor());
    }

    @Test
    public void upgradeScreenTurnsPremiumOnlyOnPurchasedPurchaseAndAcknowledgesIt() throws Exception {
        UpgradeActivity up = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertEquals("Purchase", ((TextView) up.findViewById(R.id.toolHeading)).getText().toString());
        View premium = up.findViewById(R.id.purchaseStatus);
        assertEquals(View.GONE, premium.getVisibility());
        up.findViewById(R.id.purchasebtn).performClick();
        assertEquals("Unable to connect! Try Again", ShadowToast.getTextOfLatestToast());
        PrefManager prefs = new PrefManager(up);
        assertFalse(prefs.getIsPurchase());

        BillingClientLifecycle billing = BillingClientLifecycle.getInstance(up.getApplication());
        BillingResult ok = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // An OK result with a pending purchase must change nothing: the flag stays false, the
        // premium view stays hidden and no acknowledgement is logged.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase("pendingToken", 4)));
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getIsPurchase());
        assertEquals(View.GONE, premium.getVisibility());
        assertFalse(acknowledged("pendingToken"));

        // The same call with a purchased state sets the flag, shows the premium view on the screen
        // that is already open and acknowledges the token.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase("paidToken", 0)));
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getIsPurchase());
        assertEquals(View.VISIBLE, premium.getVisibility());
        assertTrue(acknowledged("paidToken"));

        // A newly built upgrade screen shows premium straight away from the stored flag.
        UpgradeActivity again = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.purchaseStatus).getVisibility());
        again.findViewById(R.id.pur_close).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void subscriptionScreenRefusesBothPlans() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.findViewById(R.id.monthly).performClick();
        assertEquals("You can not subscribe this", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the second assert can only pass on a toast from the
        // yearly click.
        ShadowToast.reset();
        screen.findViewById(R.id.yearly).performClick();
        assertEquals("You can not subscribe this", ShadowToast.getTextOfLatestToast());
        // The data source is built with the same SKU lists the class declares; with no service
        // connected, nothing reads as purchased and the monthly plan cannot be bought.
        BillingDataSource billing = BillingDataSource.getInstance(screen.getApplication(),
                BillingDataSource.INAPP_SKUS, BillingDataSource.SUBSCRIPTION_SKUS, BillingDataSource.AUTO_CONSUME_SKUS);
        assertFalse(billing.isPurchased("infinite_gas_yearly"));
        assertFalse(billing.canPurchase("infinite_gas_monthly").getValue());
    }
}
