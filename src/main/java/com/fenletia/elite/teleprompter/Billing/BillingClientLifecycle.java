package com.fenletia.elite.teleprompter.Billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One BillingClient for the whole app (in-app product "extend_limit"). The purchase page and the
 * upgrade screen call create() each time they open; the client is built and connected once and,
 * when connected, the product details and the owned purchases are queried.
 */
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener,
        SkuDetailsResponseListener, PurchasesResponseListener {

    private static final String TAG = "BillingLifecycle";
    private static final String SKU_EXTEND_LIMIT = "extend_limit";

    /**
     * volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    /** Purchases from the purchase flow and from purchase queries. */
    public final MutableLiveData<List<Purchase>> purchaseUpdateEvent = new MutableLiveData<>();

    /** Product details by SKU; posted only with details the billing service returned. */
    public final MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();

    private final Application app;
    private BillingClient billingClient;

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /** The instance of this application (a new application process gets its own). */
    public static BillingClientLifecycle getInstance(Application app) {
        // An instance tied to a different Application object is replaced rather than reused.
        if (INSTANCE == null || INSTANCE.app != app) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null || INSTANCE.app != app) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * May be called on every screen open: the client is built only once, and a connection is
     * started only when it is not ready.
     */
    public void create() {
        Log.d(TAG, "create");
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(app)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        connect();
    }

    private void connect() {
        // Skipped while ready, so repeated create() calls do not start a second connection.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
        // Details and purchases are asked for only after a good setup; any other code leaves both
        // LiveData as they were.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /** Asks for the details of "extend_limit"; reconnects first when the client is not ready. */
    public void querySkuDetails() {
        // The query is dropped, not queued; once connected, onBillingSetupFinished runs it again.
        if (!billingClient.isReady()) {
            connect();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(Collections.singletonList(SKU_EXTEND_LIMIT))
                .build();
        billingClient.querySkuDetailsAsync(params, this);
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A failed response keeps the last posted map.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            return;
        }
        Map<String, SkuDetails> newSkusDetailList = new HashMap<>();
        for (SkuDetails details : skuDetailsList) {
            newSkusDetailList.put(details.getSku(), details);
        }
        // A map without extend_limit is never posted, so observers always find that SKU in it.
        if (newSkusDetailList.containsKey(SKU_EXTEND_LIMIT)) {
            // postValue works from any thread. If several values are posted before the main thread
            // runs, observers see only the last one.
            skusWithSkuDetails.postValue(newSkusDetailList);
        }
    }

    /** Asks for the owned in-app purchases; reconnects first when the client is not ready. */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            connect();
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        // An OK result may carry an empty list, which means nothing is owned.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchaseUpdateEvent.postValue(list);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        // Cancelled or failed purchase flows post nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchaseUpdateEvent.postValue(purchases);
        }
    }

    /** Starts the purchase screen of the billing service; returns its response code. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The code only tells whether the screen was started; the purchase itself arrives later in
        // onPurchasesUpdated.
        return billingClient.launchBillingFlow(activity, params).getResponseCode();
    }

    /** Acknowledges a purchase (unacknowledged ones are refunded after three days). */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase " + purchaseToken);
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // The result is only logged; this method never retries a failed acknowledgement.
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                Log.d(TAG, "acknowledgePurchase response: " + billingResult.getResponseCode());
            }
        });
    }
}
