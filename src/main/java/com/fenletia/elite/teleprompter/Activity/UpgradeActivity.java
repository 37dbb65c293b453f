/*
 * Purchase screen for one product, the SKU "extend_limit", whose price and ownership come from the
 * shared BillingClientLifecycle. onCreate shows the stored purchase flag, starts the billing
 * client and observes two LiveData streams. Product details fill in the price, and purchase
 * updates are acknowledged and recorded in PrefManager. The purchase and restore buttons both run
 * the same billing flow, and the status view is refreshed from the stored flag after each change
 * made here.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.fenletia.elite.teleprompter.Billing.BillingClientLifecycle;
import com.fenletia.elite.teleprompter.Billing.BillingViewModel;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;

import java.util.List;
import java.util.Map;

public class UpgradeActivity extends AppCompatActivity implements PurchasesUpdatedListener, View.OnClickListener {
    String TAG = "PurchaseActivity";
    PrefManager prefManager;
    private CardView purchasebtn;
    private BillingClient billingClient;
    TextView restorePurchase;
    LinearLayout purchaseLayout;
    TextView purchaseText, purchased;
    private TextView purchaseStatus;
    private Context context;
    private BillingClientLifecycle billingClientLifecycle;
    private BillingViewModel billingViewModel;
    private TextView toolHeading;
    TextView purchseStatus;
    private TextView offer;
    /**
     * Limits the re-query in purchaseRequest to one attempt per activity instance, because nothing
     * resets it to false.
     */
    private boolean retry = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        toolHeading = findViewById(R.id.toolHeading);
        toolHeading.setText(R.string.purchase);
        purchaseText = findViewById(R.id.pricePurchase);
        offer = findViewById(R.id.offer);
        offer.setSelected(true);
        purchseStatus = findViewById(R.id.purchasestatus);
        purchasebtn = findViewById(R.id.purchasebtn);
        purchaseStatus = findViewById(R.id.purchaseStatus);
        restorePurchase = findViewById(R.id.restorePurchase);
        restorePurchase.setOnClickListener(this);
        purchasebtn.setOnClickListener(this);
        prefManager = new PrefManager(this);

        // Called before billing is set up so the status view shows the stored flag at once. It
        // needs purchaseStatus and prefManager, which are assigned above.
        UpdateAccessType();
        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        // The lifecycle object is shared through getInstance, and create() is called on it each
        // time this screen is created.
        billingClientLifecycle.create();
        billingClientLifecycle.purchaseUpdateEvent.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                // Null emissions are skipped.
                if (purchases != null) {
                    registerPurchases(purchases);
                }
            }
        });
        billingClientLifecycle.skusWithSkuDetails.observe(this, new Observer<Map<String, SkuDetails>>() {
            @Override
            public void onChanged(Map<String, SkuDetails> sku) {
                Log.e("TAG", "purchase 2" + billingClientLifecycle.skusWithSkuDetails.getValue() + "sku " + sku);
                // Only the "extend_limit" entry is used. The price text keeps its layout value
                // until that entry and its price are present.
                SkuDetails details = sku.get("extend_limit");
                if (details != null && details.getPrice() != null) {
                    purchaseText.setText(details.getPrice());
                }
            }
        });
    }

    /**
     * Makes purchaseStatus visible when the stored flag is true and removes it from the layout
     * (GONE) otherwise.
     */
    private void UpdateAccessType() {
        Log.e("TAG", "UpdateAccessType " + prefManager.getIsPurchase());
        if (prefManager.getIsPurchase()) {
            purchaseStatus.setVisibility(View.VISIBLE);
        } else {
            purchaseStatus.setVisibility(View.GONE);
        }
    }
    private void registerPurchases(List<Purchase> billingMessages) {
        for (Purchase purchase : billingMessages) {
            // Pending and other non-purchased states are skipped, so only completed purchases are
            // acknowledged and stored.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                Log.d(TAG, "Purchase not completed, state: " + purchase.getPurchaseState());
                continue;
            }
            String OrderID = purchase.getOrderId();
            String purchaseToken = purchase.getPurchaseToken();
            Log.d(TAG, "Register purchase with sku: " + purchase + ", token: " + purchaseToken+"Order id " +OrderID);
            // The purchase is acknowledged by its token before the local flag is set. Any
            // completed purchase in the list sets the flag, whatever its SKU.
            billingClientLifecycle.acknowledgePurchase(purchase.getPurchaseToken());
            savePurchaseHistory(purchase);
        }
    }


    @Override
    public void onClick(View v) {
        // Both buttons lead to purchaseRequest, so restore has no separate query path.
        switch (v.getId()) {
            case R.id.purchasebtn:
                purchase();
                break;
            case R.id.restorePurchase:
                restorePurchase();
        }

    }
    private void purchase() {
        Toast.makeText(getApplicationContext(), "Purchase", Toast.LENGTH_SHORT).show();
        purchaseRequest();
    }

    private void restorePurchase() {
        Toast.makeText(getApplicationContext(), "Restore Purchase", Toast.LENGTH_SHORT).show();
        purchaseRequest();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sets the toolbar heading again on every resume, to the same string onCreate uses.
        toolHeading.setText(R.string.purchase);
    }

            /*
             * Marks the item as purchased and refreshes the purchase status
             */

    private void savePurchaseHistory(Purchase billingMessages) {
        Log.e(TAG, "savePurchaseHistory");
        prefManager.setIsPurchase(true);
        UpdateAccessType();
    }

    /**
     * OnClick event for close.
     */
    public void closeScript(View view) {
        onBackPressed();
    }

    /*
     * Make a purchase request
     */
    private void purchaseRequest() {

        Log.e(TAG, "purchaseRequest");
        // Reads the current details snapshot without waiting. If it is null or empty, the else
        // branch runs instead of a billing flow.
        Map<String, SkuDetails> sku = billingClientLifecycle.skusWithSkuDetails.getValue();
        Log.e(TAG, " Purchase sku " + sku);
        if (sku != null && sku.size() > 0) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(sku.get("extend_limit")) // prod id
                    .build();
            // A completed purchase reaches this screen later through the purchaseUpdateEvent
            // observer, not through this return code.
            int response = billingClientLifecycle.launchBillingFlow(this, flowParams);
            // "Already owned" sets the flag to true and "not owned" sets it to false. Any other
            // code leaves the flag unchanged before the status view is refreshed.
            if (response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Toast.makeText(getApplicationContext(), "Already Purchased!!", Toast.LENGTH_SHORT).show();
                prefManager.setIsPurchase(true);
            } else if (response == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                Toast.makeText(getApplicationContext(), "Item not Purchased!", Toast.LENGTH_SHORT).show();
                prefManager.setIsPurchase(false);
            }
            UpdateAccessType();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to connect! Try Again", Toast.LENGTH_SHORT).show();
            // On the first failure, details and purchases are queried again so a later tap may
            // succeed. Later failures only show the toast.
            if (!retry) {
                billingClientLifecycle.querySkuDetails();
                billingClientLifecycle.queryPurchases();
                retry = true;
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        Log.e(TAG, "onPurchasesUpdated " + billingResult);
    }
}
