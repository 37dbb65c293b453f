/*
 * Shows whether the user has premium membership and lets them buy or restore the "extend_limit"
 * product through the shared BillingClientLifecycle. onCreateView wires the clicks, shows the
 * status stored in PrefManager, creates the billing client and observes purchase updates; each
 * purchased entry is acknowledged and turns the stored premium flag on. onResume observes the
 * loaded product details to show the price. Both the buy row and the restore text start the same
 * billing flow, and if the details are not loaded yet, one re-query is made per fragment instance.
 */
package com.fenletia.elite.teleprompter.ui.gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.fenletia.elite.teleprompter.Activity.MainActivity;
import com.fenletia.elite.teleprompter.Billing.BillingClientLifecycle;
import com.fenletia.elite.teleprompter.Billing.BillingViewModel;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;

import java.util.List;
import java.util.Map;

public class PurchaseFragment extends Fragment implements View.OnClickListener, PurchasesUpdatedListener {

    LinearLayout linearLayout;
    TextView restorePurchase;
    TextView purchaseText;
    TextView purchseStatus;
    PrefManager prefManager;

    private BillingViewModel billingViewModel;
    private BillingClientLifecycle billingClientLifecycle;
    private BillingClient billingClient;

    private String TAG = "PurchaseFragment";

    /**
     * Becomes true after the first re-query of products and purchases; later failures then only
     * show the toast.
     */
    private boolean retry = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);

        linearLayout = root.findViewById(R.id.layoutYearly);
        purchaseText = root.findViewById(R.id.pricePurchase);
        purchseStatus = root.findViewById(R.id.purchasestatus);
        restorePurchase = root.findViewById(R.id.restorePurchase);

        restorePurchase.setOnClickListener(this);
        linearLayout.setOnClickListener(this);

        prefManager= new PrefManager(getContext());
        // Must run after prefManager is created and purchseStatus is found, since it reads one and
        // writes the other.
        UpdateAccessType();

        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);

        // The instance comes from the Application, so the billing wrapper is shared rather than
        // owned by this fragment; create() is called each time the view is built.
        billingClientLifecycle = BillingClientLifecycle.getInstance(getActivity().getApplication());
        billingClientLifecycle.create();
        // Tied to the fragment's lifecycle, so purchase updates are handled until the fragment is
        // destroyed; a null list is ignored.
        billingClientLifecycle.purchaseUpdateEvent.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                if (purchases != null) {
                    registerPurchases(purchases);
                }
            }
        });
        return root;
    }

    /**
     * Premium shows the membership text in white, and basic shows it in red.
     */
    private void UpdateAccessType(){
        if(prefManager.getIsPurchase()){
            purchseStatus.setText(getResources().getString(R.string.membershippremium));
            purchseStatus.setTextColor(Color.WHITE);
        }else{
            purchseStatus.setText(getResources().getString(R.string.memberbasic));
            purchseStatus.setTextColor(Color.RED);
        }

    }

    /**
     * Entries that are not PURCHASED (for example pending ones) are skipped. Each purchased entry
     * is acknowledged by its token, then the premium flag is set, so several purchases just set
     * the same flag again. An empty list changes nothing.
     */
    private void registerPurchases(List<Purchase> purchaseList) {
        for (Purchase purchase : purchaseList) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            String orderId = purchase.getOrderId(); // your Order Id
            String purchaseToken = purchase.getPurchaseToken();
            billingClientLifecycle.acknowledgePurchase(purchase.getPurchaseToken());
            savePurchaseHistory(purchase);
        }
    }

    private void savePurchaseHistory( Purchase purchase) {

        Log.e(TAG, "savePurchaseHistory");
        prefManager.setIsPurchase(true);
        UpdateAccessType();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.toolbarHeading.setText(R.string.purchase);
        MainActivity.fab.setVisibility(View.GONE);
        // Reads the "extend_limit" entry from the details map each time it changes and shows its
        // price text; a new observer is registered on every resume.
        billingClientLifecycle.skusWithSkuDetails.observe(this, new Observer<Map<String, SkuDetails>>() {
            @Override
            public void onChanged(Map<String, SkuDetails> stringSkuDetailsMap) {
                SkuDetails skuDetails = stringSkuDetailsMap.get("extend_limit");
                if(skuDetails.getPrice() !=null) {
                    purchaseText.setText(skuDetails.getPrice());
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the buy row and the restore text are handled; other ids fall through without
        // action.
        switch (v.getId()){
            case R.id.layoutYearly:
                purchase();
                 break;
            case R.id.restorePurchase:
                restorePurchase();
                 break;
        }
    }


    private void purchase()  {
        Toast.makeText(getContext(),"Purchase",Toast.LENGTH_SHORT).show();
        purchaseRequest();
    }

    /**
     * Restore uses the same flow as buying: an item that is already owned comes back as
     * ITEM_ALREADY_OWNED, which sets the premium flag.
     */
    private void restorePurchase()  {
        Toast.makeText(getContext(),"Restore Purchase",Toast.LENGTH_SHORT).show();
        purchaseRequest();
    }

    /**
     * Uses the last cached product-details map. Only the launch response is handled here; a
     * completed purchase arrives later through purchaseUpdateEvent, which is observed in
     * onCreateView.
     */
    private void purchaseRequest() {
        Map<String, SkuDetails> skuDetailList = billingClientLifecycle.skusWithSkuDetails.getValue();
        Log.e(TAG," Purchase sku "+skuDetailList);
        if (skuDetailList != null && skuDetailList.size() > 0) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailList.get("extend_limit"))
                    .build();
            int responseCode = billingClientLifecycle.launchBillingFlow(getActivity(), billingFlowParams);
            // Owned item: store premium and refresh the label, which is how restore takes effect.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Toast.makeText(getContext().getApplicationContext(),"Already Purchased!!",Toast.LENGTH_SHORT).show();
                prefManager.setIsPurchase(true);
                UpdateAccessType();
            } else if(responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                Toast.makeText(getContext().getApplicationContext(),"Item not Purchased!",Toast.LENGTH_SHORT).show();
            } else {
                // Handle any other error codes.
                Log.e(TAG," Other status for purchase  "+responseCode+" and "+skuDetailList);
            }
        } else {
            // A null or empty map means the product details have not been fetched yet, so the flow
            // is not launched.
            Toast.makeText(getContext(),"Unable to connect! Try Again",Toast.LENGTH_SHORT).show();
            // Re-query only once
            if(!retry) {
                billingClientLifecycle.querySkuDetails();
                billingClientLifecycle.queryPurchases();
                retry = true;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Restores the home title and the floating button before the view goes away.
        MainActivity.toolbarHeading.setText(R.string.menu_home);
        MainActivity.fab.setVisibility(View.VISIBLE);
        super.onDestroyView();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,  List<Purchase> list) {
        Log.e(TAG, "onPurchasesUpdated "+billingResult);
    }
}
