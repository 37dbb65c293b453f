/*
 * Test screen that buys a monthly or yearly subscription through the shared BillingDataSource.
 * Each button first logs whether either subscription is owned. It then asks the data source
 * whether the chosen SKU can be bought and, if so, starts the purchase through the application's
 * repository. New purchases reported by the data source reach an observer, and for either
 * subscription SKU they trigger a purchase refresh and an unlocked toast.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.fenletia.elite.teleprompter.Application.SpeechApplication;
import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.sub.billing.BillingDataSource;

import java.util.List;

public class TestActivity extends AppCompatActivity {
    private Button month,year;
    private static final String TAG="TESTACTIVIRTY";
    private TestActivity mContext;
    BillingDataSource  billingDataSource;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mContext = this;
        month = findViewById(R.id.monthly);
        year = findViewById(R.id.yearly);
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPurchaseState();
                purchaseRequest("infinite_gas_monthly");
            }
        });
        year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPurchaseState();
                purchaseRequest("infinite_gas_yearly");
            }
        });
        // Gets the shared data source with the SKU lists declared on BillingDataSource. It is
        // assigned before the activity is shown, so the click handlers can use it.
        billingDataSource = BillingDataSource.getInstance(mContext.getApplication(), BillingDataSource.INAPP_SKUS, BillingDataSource.SUBSCRIPTION_SKUS, BillingDataSource.AUTO_CONSUME_SKUS);

        // The observer is bound to this activity's lifecycle, and each emission is a list of SKU
        // strings.
        billingDataSource.observeNewPurchases().observe(this, billingMessages -> {
            Log.e(TAG,"GAS billingMessages "+billingMessages);
            registerPurchases(billingMessages);

        });
    }
    private void purchaseRequest(String type) {

        // Stays false when the data source has no LiveData for this SKU, so an unknown SKU shows
        // the refusal toast instead of starting a purchase.
        Boolean canPurchaseFlag = false;
        LiveData<Boolean> canPurchase = billingDataSource.canPurchase(type);
        if (canPurchase != null) {
            canPurchaseFlag = canPurchase.getValue();
        }
        Log.e(TAG, "Can purchase " + canPurchaseFlag);
        if (canPurchaseFlag){
            ((SpeechApplication) mContext.getApplication()).appContainer.trivialDriveRepository.buySku(mContext, type);
        } else {
            Toast.makeText(getApplicationContext(),"You can not subscribe this",Toast.LENGTH_SHORT).show();
        }
    }
    private void registerPurchases(List<String> billingMessages){
        Log.e(TAG,"GAS billingMessages "+billingMessages);
        // SKUs that match no case are ignored, and "gas" is only logged.
        for (String sku : billingMessages) {
            switch (sku) {
                case "gas":
                    Log.e(TAG,"GAS changed");
                    break;
                case "infinite_gas_monthly":
                    Log.e(TAG,"GAS SKU_INFINITE_GAS_MONTHLY");
                    // falls through: monthly also unlocks
                case "infinite_gas_yearly":
                    // Both subscription SKUs reach this point: purchases are refreshed through the
                    // data source and the unlock toast is shown.
                    Log.e(TAG,"GAS SKU_INFINITE_GAS_YEARLY");
                    billingDataSource.refreshPurchasesAsync();
                    UpdateAccessType();
                    break;
            }

        }

    }

    private void UpdateAccessType() {
        Toast.makeText(getApplicationContext(),"You have unlocked",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only logs whether either subscription is owned. It changes no state and does not decide
     * whether purchaseRequest goes ahead.
     */
    private void checkPurchaseState() {
        Log.e(TAG,"checkPurchaseState ");
        boolean isMonthlySubscription = billingDataSource.isPurchased("infinite_gas_monthly");
        boolean isYearlySubscription = billingDataSource.isPurchased("infinite_gas_yearly");
        if (isMonthlySubscription || isYearlySubscription) {
            Log.e(TAG,"You have purchased isMonthlySubscription "+isMonthlySubscription+" isYearlySubscription "+isYearlySubscription);
        } else {
            Log.e(TAG,"You Not purchased isMonthlySubscription "+isMonthlySubscription+" isYearlySubscription "+isYearlySubscription);

        }
    }
}
