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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One BillingClient for the whole app (in-app product "extend_limit"). The purchase page and the
 * upgrade screen call create() each time they open; the client is built and connected once and,
 * when connected, the product details and the owned purchases are queried.
 */
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener,
        SkuDetailsResponseListener, PurchasesResponseListener {

    private static final String TAG = "BillingLifecycle";
    public static final String SKU_EXTEND_LIMIT = "extend_limit";

    private static volatile BillingClientLifecycle INSTANCE;

    /** Purchases from the purchase flow and from purchase queries. */
    public final MutableLiveData<List<Purchase>> purchaseUpdateEvent = new MutableLiveData<>();

    /** Product details by SKU; posted only with details the billing service returned. */
    public final MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();

    private final Application app;
    private BillingClient billingClient;
    private boolean connecting = false;
    /** Tokens whose acknowledgement has not succeeded yet; retried on the next connection. */
    private final Set<String> pendingAcknowledgements = new LinkedHashSet<>();

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /** The instance of this application (a new application process gets its own). */
    public static BillingClientLifecycle getInstance(Application app) {
        if (INSTANCE == null || INSTANCE.app != app) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null || INSTANCE.app != app) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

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
        if (billingClient.isReady() || connecting) {
            return;
        }
        Log.d(TAG, "BillingClient: Start connection...");
        connecting = true;
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        connecting = false;
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
            queryPurchases();
            for (String token : new ArrayList<>(pendingAcknowledgements)) {
                acknowledgePurchase(token);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        connecting = false;
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /** Asks for the details of "extend_limit"; reconnects first when the client is not ready. */
    public void querySkuDetails() {
        if (billingClient == null) {
            return;
        }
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
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            return;
        }
        Map<String, SkuDetails> newSkusDetailList = new HashMap<>();
        for (SkuDetails details : skuDetailsList) {
            newSkusDetailList.put(details.getSku(), details);
        }
        if (newSkusDetailList.containsKey(SKU_EXTEND_LIMIT)) {
            skusWithSkuDetails.postValue(newSkusDetailList);
        } else {
            Log.w(TAG, "No details returned for " + SKU_EXTEND_LIMIT);
        }
    }

    /** Asks for the owned in-app purchases; reconnects first when the client is not ready. */
    public void queryPurchases() {
        if (billingClient == null) {
            return;
        }
        if (!billingClient.isReady()) {
            connect();
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchaseUpdateEvent.postValue(list);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                purchaseUpdateEvent.postValue(purchases);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchases();
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
        }
    }

    /** Starts the purchase screen of the billing service; returns its response code. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (billingClient == null) {
            return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        Log.d(TAG, "launchBillingFlow: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        return billingResult.getResponseCode();
    }

    /**
     * Acknowledges a purchase (unacknowledged ones are refunded after three days). A token whose
     * acknowledgement fails is kept and sent again once the client connects.
     */
    public void acknowledgePurchase(final String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase " + purchaseToken);
        pendingAcknowledgements.add(purchaseToken);
        if (billingClient == null) {
            return;
        }
        if (!billingClient.isReady()) {
            connect();
            if (!billingClient.isReady()) {
                Log.w(TAG, "acknowledgePurchase: not connected, kept for retry " + purchaseToken);
                return;
            }
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "acknowledgePurchase response: " + responseCode + " " + billingResult.getDebugMessage());
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    pendingAcknowledgements.remove(purchaseToken);
                }
            }
        });
    }
}
