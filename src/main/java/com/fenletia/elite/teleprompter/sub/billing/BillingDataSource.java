package com.fenletia.elite.teleprompter.sub.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the state of the subscription screen's products (in-app "gas", consumed on purchase;
 * subscriptions "infinite_gas_monthly" and "infinite_gas_yearly") in step with the billing
 * service: their details, whether each is owned, and the SKUs of new purchases.
 * All state is changed on the main thread.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener,
        SkuDetailsResponseListener {

    private static final String TAG = "BillingDataSource";

    public static final String[] INAPP_SKUS = {"gas"};
    public static final String[] SUBSCRIPTION_SKUS = {"infinite_gas_monthly", "infinite_gas_yearly"};
    public static final String[] AUTO_CONSUME_SKUS = {"gas"};

    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L;

    private enum SkuState { UNPURCHASED, PENDING, PURCHASED, PURCHASED_AND_ACKNOWLEDGED }

    private static volatile BillingDataSource sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Application application;
    private final BillingClient billingClient;
    private final List<String> knownInappSkus;
    private final List<String> knownSubscriptionSkus;
    private final Set<String> knownAutoConsumeSkus;
    private final Map<String, SkuState> skuStateMap = new HashMap<>();
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private final Map<String, MutableLiveData<Boolean>> canPurchaseMap = new HashMap<>();
    private final MutableLiveData<List<String>> newPurchase = new MutableLiveData<>();
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private boolean connecting = false;

    private BillingDataSource(Application application, String[] inappSkus, String[] subscriptionSkus,
                              String[] autoConsumeSkus) {
        this.application = application;
        knownInappSkus = inappSkus == null ? new ArrayList<String>() : Arrays.asList(inappSkus);
        knownSubscriptionSkus = subscriptionSkus == null ? new ArrayList<String>() : Arrays.asList(subscriptionSkus);
        knownAutoConsumeSkus = new HashSet<>();
        if (autoConsumeSkus != null) {
            knownAutoConsumeSkus.addAll(Arrays.asList(autoConsumeSkus));
        }
        List<String> allSkus = new ArrayList<>(knownInappSkus);
        allSkus.addAll(knownSubscriptionSkus);
        for (String sku : allSkus) {
            skuStateMap.put(sku, SkuState.UNPURCHASED);
            canPurchaseMap.put(sku, new MutableLiveData<>(false));
        }
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        connect();
    }

    /** The instance of this application (a new application process gets its own). */
    public static BillingDataSource getInstance(Application application, String[] inappSkus,
                                                String[] subscriptionSkus, String[] autoConsumeSkus) {
        if (sInstance == null || sInstance.application != application) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null || sInstance.application != application) {
                    sInstance = new BillingDataSource(application, inappSkus, subscriptionSkus, autoConsumeSkus);
                }
            }
        }
        return sInstance;
    }

    private void connect() {
        if (billingClient.isReady() || connecting) {
            return;
        }
        connecting = true;
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        connecting = false;
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                querySkuDetailsAsync();
                refreshPurchasesAsync();
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                // No billing on this device: nothing can be bought, every product stays unpurchased.
                break;
            default:
                retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        connecting = false;
        Log.d(TAG, "onBillingServiceDisconnected");
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    private void querySkuDetailsAsync() {
        if (!knownInappSkus.isEmpty()) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(new ArrayList<>(knownInappSkus))
                    .build(), this);
        }
        if (!knownSubscriptionSkus.isEmpty()) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.SUBS)
                    .setSkusList(new ArrayList<>(knownSubscriptionSkus))
                    .build(), this);
        }
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
        Log.d(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (SkuDetails details : skuDetailsList) {
                    skuDetailsMap.put(details.getSku(), details);
                    updateCanPurchase(details.getSku());
                }
            }
        });
    }

    /** Queries the owned in-app products and subscriptions again (reconnects when needed). */
    public void refreshPurchasesAsync() {
        if (!billingClient.isReady()) {
            connect();
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    processPurchaseList(list, knownInappSkus, false);
                }
            }
        });
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    processPurchaseList(list, knownSubscriptionSkus, false);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (list != null) {
                processPurchaseList(list, null, true);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            refreshPurchasesAsync();
        }
    }

    /**
     * Sets the state of each known SKU from the purchases; consumes or acknowledges the purchased
     * ones. SKUs of skusToUpdate that have no purchase become unpurchased. isNew: the purchases come
     * from the purchase flow, so their SKUs are announced once they are consumed or acknowledged.
     */
    private void processPurchaseList(final List<Purchase> purchases, final List<String> skusToUpdate, final boolean isNew) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Set<String> updatedSkus = new HashSet<>();
                for (Purchase purchase : purchases) {
                    boolean known = false;
                    boolean autoConsume = false;
                    for (String sku : purchase.getSkus()) {
                        if (!skuStateMap.containsKey(sku)) {
                            Log.e(TAG, "Unknown SKU " + sku + ". Check the arrays of known SKUs.");
                            continue;
                        }
                        known = true;
                        updatedSkus.add(sku);
                        autoConsume |= knownAutoConsumeSkus.contains(sku);
                        setSkuState(sku, purchaseToSkuState(purchase));
                    }
                    if (!known || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    if (autoConsume) {
                        consumePurchase(purchase, isNew);
                    } else if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase, isNew);
                    } else if (isNew) {
                        newPurchase.setValue(purchase.getSkus());
                    }
                }
                if (skusToUpdate != null) {
                    for (String sku : skusToUpdate) {
                        if (!updatedSkus.contains(sku)) {
                            setSkuState(sku, SkuState.UNPURCHASED);
                        }
                    }
                }
            }
        });
    }

    private static SkuState purchaseToSkuState(Purchase purchase) {
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PENDING:
                return SkuState.PENDING;
            case Purchase.PurchaseState.PURCHASED:
                return purchase.isAcknowledged() ? SkuState.PURCHASED_AND_ACKNOWLEDGED : SkuState.PURCHASED;
            default:
                return SkuState.UNPURCHASED;
        }
    }

    private void consumePurchase(final Purchase purchase, final boolean isNew) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String token) {
                        Log.d(TAG, "onConsumeResponse: " + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // a consumed product can be bought again
                                for (String sku : purchase.getSkus()) {
                                    setSkuState(sku, SkuState.UNPURCHASED);
                                }
                                if (isNew) {
                                    newPurchase.setValue(purchase.getSkus());
                                }
                            }
                        });
                    }
                });
    }

    private void acknowledgePurchase(final Purchase purchase, final boolean isNew) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        Log.d(TAG, "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                for (String sku : purchase.getSkus()) {
                                    setSkuState(sku, SkuState.PURCHASED_AND_ACKNOWLEDGED);
                                }
                                if (isNew) {
                                    newPurchase.setValue(purchase.getSkus());
                                }
                            }
                        });
                    }
                });
    }

    private void setSkuState(String sku, SkuState state) {
        if (skuStateMap.containsKey(sku)) {
            skuStateMap.put(sku, state);
            updateCanPurchase(sku);
        }
    }

    private void updateCanPurchase(String sku) {
        MutableLiveData<Boolean> canPurchase = canPurchaseMap.get(sku);
        if (canPurchase != null) {
            canPurchase.setValue(skuDetailsMap.get(sku) != null && skuStateMap.get(sku) == SkuState.UNPURCHASED);
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /** The SKUs of each new purchase, once it is consumed or acknowledged. */
    public LiveData<List<String>> observeNewPurchases() {
        return newPurchase;
    }

    /** True only when the SKU's details are known and it is not owned; never null. */
    public LiveData<Boolean> canPurchase(String sku) {
        MutableLiveData<Boolean> canPurchase = canPurchaseMap.get(sku);
        return canPurchase != null ? canPurchase : new MutableLiveData<>(false);
    }

    public boolean isPurchased(String sku) {
        SkuState state = skuStateMap.get(sku);
        return state == SkuState.PURCHASED || state == SkuState.PURCHASED_AND_ACKNOWLEDGED;
    }

    /** Starts the billing service's purchase screen for one SKU; false when it can not start. */
    public boolean launchBillingFlow(Activity activity, String sku) {
        SkuDetails skuDetails = skuDetailsMap.get(sku);
        if (skuDetails == null) {
            Log.e(TAG, "SkuDetails not found for: " + sku);
            return false;
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        Log.d(TAG, "launchBillingFlow: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
}
