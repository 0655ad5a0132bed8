/*
 * Stand-in for the AppsFlyer SDK (ad attribution service). It keeps the key, the customer id,
 * the logged sessions and events; no attribution server is reached, so start() reports a
 * conversion data failure. A purchase is validated here by its signature against the given key.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public String devKey;
    public String customerUserId;
    public String androidId;
    /** The customer id each logged session was logged under. */
    public final List<String> loggedSessions = new ArrayList<>();
    public final List<Map.Entry<String, Map<String, Object>>> loggedEvents = new ArrayList<>();

    private boolean waitForCustomerUserId;
    private boolean sessionHeld;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    /**
     * Debug logging is ignored here, while the AppsFlyer SDK turns on its debug log.
     */
    public void setDebugLog(boolean debug) {
    }

    public void start(Context context) {
        if (waitForCustomerUserId && customerUserId == null) {
            sessionHeld = true;
        } else {
            loggedSessions.add(customerUserId);
        }
        if (conversionListener != null) {
            conversionListener.onConversionDataFail("no attribution server");
        }
    }

    public void setAndroidIdData(String id) {
        androidId = id;
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        if (sessionHeld) {
            sessionHeld = false;
            loggedSessions.add(id);
        }
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        loggedEvents.add(new AbstractMap.SimpleEntry<>(name, values));
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /**
     * The check runs only on the device, unlike the AppsFlyer SDK, which sends the purchase to its
     * servers. Any key, Base64 or verification error counts as a mismatch.
     */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        boolean valid;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes());
            valid = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) {
            validatorListener.onValidateInAppFailure("signature does not match the purchase data");
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("price", price);
        values.put("currency", currency);
        logEvent(context, "purchase", values);
        validatorListener.onValidateInApp();
    }
}
