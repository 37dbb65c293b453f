package com.fenletia.elite.teleprompter.Billing;

import androidx.lifecycle.ViewModel;

/**
 * The ViewModel the purchase screens obtain; they read their billing data from
 * BillingClientLifecycle directly.
 */
public class BillingViewModel extends ViewModel {
}
