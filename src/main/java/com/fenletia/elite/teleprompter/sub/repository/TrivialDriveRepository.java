package com.fenletia.elite.teleprompter.sub.repository;

import android.app.Activity;
import android.app.Application;

import com.fenletia.elite.teleprompter.sub.billing.BillingDataSource;

/**
 * The subscription screen's purchases: hands a purchase of one SKU to the app's BillingDataSource,
 * which is obtained on first use (so no billing connection is opened before it is needed).
 */
public class TrivialDriveRepository {
    private final Application application;

    public TrivialDriveRepository(Application application) {
        this.application = application;
    }

    /**
     * The sku is passed on unchecked; which SKUs BillingDataSource knows about is set by the three
     * lists it is obtained with here.
     */
    public void buySku(Activity activity, String sku) {
        BillingDataSource billingDataSource = BillingDataSource.getInstance(application,
                BillingDataSource.INAPP_SKUS, BillingDataSource.SUBSCRIPTION_SKUS, BillingDataSource.AUTO_CONSUME_SKUS);
        billingDataSource.launchBillingFlow(activity, sku);
    }
}
