/*
 * The constructor registers every in-app and subscription SKU as unpurchased with a false
 * canPurchase LiveData, then opens the billing connection. onBillingSetupFinished queries details
 * for both SKU types and the owned purchases. Detail responses fill skuDetailsMap, purchase
 * results change skuStateMap, and each change recomputes that SKU's canPurchase value. Purchases
 * from queries and from the purchase flow both go through processPurchaseList, which consumes
 * auto-consume SKUs and acknowledges the others; the completion callbacks set the final state and,
 * for flow purchases, post the SKUs to newPurchase. LiveData is set with setValue throughout,
 * which LiveData allows only on the main thread.
 */
package com.fenletia.elite.teleprompter.sub.billing;

import android.app.Activity;
import android.app.Application;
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
 * The billing library calls back on the main thread.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener,
        SkuDetailsResponseListener {

    private static final String TAG = "BillingDataSource";

    public static final String[] INAPP_SKUS = {"gas"};
    public static final String[] SUBSCRIPTION_SKUS = {"infinite_gas_monthly", "infinite_gas_yearly"};
    /**
     * A purchase that holds any of these SKUs is consumed instead of acknowledged.
     */
    public static final String[] AUTO_CONSUME_SKUS = {"gas"};

    /**
     * PENDING covers a purchase the billing service reports as pending; like PURCHASED, it makes
     * canPurchase false.
     */
    private enum SkuState { UNPURCHASED, PENDING, PURCHASED }

    private static BillingDataSource sInstance;

    private final Application application;
    private final BillingClient billingClient;
    private final List<String> knownInappSkus;
    private final List<String> knownSubscriptionSkus;
    private final List<String> knownAutoConsumeSkus;
    /**
     * Holds exactly the SKUs given to the constructor; setSkuState ignores any other SKU, so
     * products the app does not track never enter this map.
     */
    private final Map<String, SkuState> skuStateMap = new HashMap<>();
    /**
     * Filled only from successful detail responses.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * One LiveData per known SKU, created once, so observers keep the same object across every
     * update.
     */
    private final Map<String, MutableLiveData<Boolean>> canPurchaseMap = new HashMap<>();
    private final MutableLiveData<List<String>> newPurchase = new MutableLiveData<>();

    private BillingDataSource(Application application, String[] inappSkus, String[] subscriptionSkus,
                              String[] autoConsumeSkus) {
        this.application = application;
        knownInappSkus = Arrays.asList(inappSkus);
        knownSubscriptionSkus = Arrays.asList(subscriptionSkus);
        knownAutoConsumeSkus = Arrays.asList(autoConsumeSkus);
        // In-app and subscription SKUs share these maps, so a SKU listed under both types has a
        // single state.
        for (String sku : knownInappSkus) {
            addSku(sku);
        }
        for (String sku : knownSubscriptionSkus) {
            addSku(sku);
        }
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection is made asynchronously; nothing is queried until onBillingSetupFinished
        // reports OK.
        billingClient.startConnection(this);
    }

    private void addSku(String sku) {
        skuStateMap.put(sku, SkuState.UNPURCHASED);
        canPurchaseMap.put(sku, new MutableLiveData<>(false));
    }

    /** The instance of this application (a new application process gets its own). */
    public static synchronized BillingDataSource getInstance(Application application, String[] inappSkus,
                                                             String[] subscriptionSkus, String[] autoConsumeSkus) {
        // The SKU arrays are used only when a new instance is made; later calls for the same
        // application get the existing instance, whatever arrays they pass.
        if (sInstance == null || sInstance.application != application) {
            sInstance = new BillingDataSource(application, inappSkus, subscriptionSkus, autoConsumeSkus);
        }
        return sInstance;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
        // A failed setup queries nothing; the next refreshPurchasesAsync starts the connection
        // again.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails(BillingClient.SkuType.INAPP, knownInappSkus);
            querySkuDetails(BillingClient.SkuType.SUBS, knownSubscriptionSkus);
            refreshPurchasesAsync();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; refreshPurchasesAsync reconnects when it finds the client not
        // ready.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    private void querySkuDetails(String type, List<String> skus) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setType(type)
                .setSkusList(skus)
                .build(), this);
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // An error or a null list keeps the earlier details and canPurchase values.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            return;
        }
        for (SkuDetails details : skuDetailsList) {
            skuDetailsMap.put(details.getSku(), details);
            // A SKU turns purchasable once its details arrive while its state is UNPURCHASED;
            // details of an untracked SKU are stored but change no LiveData.
            updateCanPurchase(details.getSku());
        }
    }

    /** Queries the owned in-app products and subscriptions again (reconnects when needed). */
    public void refreshPurchasesAsync() {
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
            // Returns without querying; onBillingSetupFinished queries the purchases once the new
            // connection is up.
            return;
        }
        queryPurchases(BillingClient.SkuType.INAPP, knownInappSkus);
        queryPurchases(BillingClient.SkuType.SUBS, knownSubscriptionSkus);
    }

    /**
     * skus lets processPurchaseList reset the SKUs of this type that the query does not list as
     * owned.
     */
    private void queryPurchases(String type, final List<String> skus) {
        billingClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    processPurchaseList(list, skus, false);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // skusToUpdate is null because a flow result lists only the new purchases, so other
            // SKUs keep their state; true marks them as new.
            processPurchaseList(list, null, true);
        }
    }

    /**
     * Sets the state of each known SKU from the purchases; consumes or acknowledges the purchased
     * ones. SKUs of skusToUpdate that have no purchase become unpurchased. isNew: the purchases come
     * from the purchase flow, so their SKUs are announced once they are consumed or acknowledged.
     */
    private void processPurchaseList(List<Purchase> purchases, List<String> skusToUpdate, boolean isNew) {
        Set<String> updatedSkus = new HashSet<>();
        for (Purchase purchase : purchases) {
            boolean known = false;
            boolean autoConsume = false;
            // A purchase can carry several SKUs; it counts as known if any of them is tracked.
            // Example: a PURCHASED purchase of ["gas"] sets gas to PURCHASED and, since gas is
            // auto-consume, is then consumed.
            for (String sku : purchase.getSkus()) {
                if (skuStateMap.containsKey(sku)) {
                    known = true;
                    updatedSkus.add(sku);
                    autoConsume |= knownAutoConsumeSkus.contains(sku);
                    setSkuState(sku, purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            ? SkuState.PURCHASED
                            : purchase.getPurchaseState() == Purchase.PurchaseState.PENDING
                            ? SkuState.PENDING : SkuState.UNPURCHASED);
                }
            }
            // Pending purchases and purchases of untracked SKUs are only recorded; they are not
            // consumed, acknowledged or announced.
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
                // Example: a SUBS query that returns only the monthly purchase sets
                // infinite_gas_yearly to UNPURCHASED.
                if (!updatedSkus.contains(sku)) {
                    setSkuState(sku, SkuState.UNPURCHASED);
                }
            }
        }
    }

    /**
     * On success the SKUs go back to UNPURCHASED; on failure they stay PURCHASED, and the next
     * refresh processes the purchase and consumes it again.
     */
    private void consumePurchase(final Purchase purchase, final boolean isNew) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String token) {
                        // a consumed product can be bought again
                        purchaseDone(billingResult, purchase, SkuState.UNPURCHASED, isNew);
                    }
                });
    }

    private void acknowledgePurchase(final Purchase purchase, final boolean isNew) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        purchaseDone(billingResult, purchase, SkuState.PURCHASED, isNew);
                    }
                });
    }

    /**
     * A failed consume or acknowledge changes no state and announces nothing.
     */
    private void purchaseDone(BillingResult billingResult, Purchase purchase, SkuState state, boolean isNew) {
        Log.d(TAG, "purchaseDone: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        for (String sku : purchase.getSkus()) {
            setSkuState(sku, state);
        }
        if (isNew) {
            // Posts the purchase's SKU list, e.g. ["gas"], to the observers of
            // observeNewPurchases.
            newPurchase.setValue(purchase.getSkus());
        }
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
            // Example: details known and state UNPURCHASED give true, so a consumed gas becomes
            // purchasable again; PENDING, PURCHASED or missing details give false.
            canPurchase.setValue(skuDetailsMap.get(sku) != null && skuStateMap.get(sku) == SkuState.UNPURCHASED);
        }
    }

    /** The SKUs of each new purchase, once it is consumed or acknowledged. */
    public LiveData<List<String>> observeNewPurchases() {
        return newPurchase;
    }

    /** True only when the SKU's details are known and it is not owned; never null. */
    public LiveData<Boolean> canPurchase(String sku) {
        return canPurchaseMap.get(sku);
    }

    /**
     * False for PENDING and for untracked SKUs, whose map lookup gives null.
     */
    public boolean isPurchased(String sku) {
        return skuStateMap.get(sku) == SkuState.PURCHASED;
    }

    /** Starts the billing service's purchase screen for one SKU whose details are known. */
    public void launchBillingFlow(Activity activity, String sku) {
        // Only the response code is logged; the purchase itself arrives later through
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMap.get(sku)).build());
        Log.d(TAG, "launchBillingFlow: " + billingResult.getResponseCode());
    }
}
