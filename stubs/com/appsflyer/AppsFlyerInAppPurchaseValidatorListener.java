/*
 * Stand-in for the AppsFlyer SDK (ad attribution service): the purchase validation listener.
 */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
