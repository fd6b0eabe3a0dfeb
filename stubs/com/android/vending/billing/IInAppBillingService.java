package com.android.vending.billing;

/**
 * Stand-in for Google Play's billing service binder interface, used here only as a field type.
 */
public interface IInAppBillingService
{
}
