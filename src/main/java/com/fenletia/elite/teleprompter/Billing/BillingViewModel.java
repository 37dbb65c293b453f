package com.fenletia.elite.teleprompter.Billing;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Map;

/**
 * The billing data of a purchase screen: the purchases and product details of the app's
 * BillingClientLifecycle, kept across configuration changes.
 */
public class BillingViewModel extends AndroidViewModel {

    public final LiveData<List<Purchase>> purchases;
    public final LiveData<Map<String, SkuDetails>> skusWithSkuDetails;

    public BillingViewModel(@NonNull Application application) {
        super(application);
        BillingClientLifecycle billingClientLifecycle = BillingClientLifecycle.getInstance(application);
        purchases = billingClientLifecycle.purchaseUpdateEvent;
        skusWithSkuDetails = billingClientLifecycle.skusWithSkuDetails;
    }
}
