/*
 * Sends app analytics and diagnostics to AppsFlyer, Firebase Analytics and Firebase Crashlytics. A
 * single lazily created instance is registered with AndroidNDKHelper under
 * "ndk-receiver-analytics-module", and its instance methods that take a JSONObject read named
 * fields from it, then call the matching SDK. Static methods cover start-up, memory warnings and
 * Crashlytics helpers, and the string-based ones reach the instance through getInstance. Each SDK
 * call uses the shared ModuleCommon._context, so it must be set before any of this runs. Results
 * such as a validated purchase or a memory level go back through
 * CommonModuleUtils.SendMessageWithParametersInGLThread.
 */
package com.obvara.analytics;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvara.common.CommonModuleUtils;
import com.obvara.common.LogWrapper;
import com.obvara.common.ModuleCommon;
import com.obvara.configurationstorage.ModuleConfigurationStorage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleAnalytics {
    private static final String TAG = "ModuleAnalytics";

    /**
     * Key names looked up in ModuleConfigurationStorage; APPFLYER_KEY and Base64EncodedPublicKey
     * are the ones read below.
     */
    public final static String FLURRY_ID = "FLURRY_ID";
    public final static String DELTADNA_COLLECT_URL = "DELTADNA_COLLECT_URL";
    public final static String DELTADNA_ENGAGE_URL = "DELTADNA_ENGAGE_URL";
    public final static String GCM_SENDER_ID = "GCM_SENDER_ID";
    public final static String Base64EncodedPublicKey = "Base64EncodedPublicKey";
    public final static String APPFLYER_KEY = "APPFLYER_KEY";
    public final static String DELTADNA_ENVIRONMENT_KEY = "DELTADNA_ENVIRONMENT_KEY";

    private static boolean isDDNAEnabled = false;

    /**
     * Shared singleton, created by the first call to getInstance or initialize.
     */
    public static ModuleAnalytics m_instance;

    public static void ___postDeltaDNAEvent___(JSONObject parameters) throws JSONException {
        ModuleAnalytics.getInstance().____postDeltaDNAEvent___(parameters);
    }

    public static void ___postDeltaDNATransactionEvent___(JSONObject parameters) throws JSONException {
        ModuleAnalytics.getInstance().____postDeltaDNATransactionEvent___(parameters);
    }

    public void ____postDeltaDNAEvent___(JSONObject parameters) throws JSONException {

    }

    public void ____postDeltaDNATransactionEvent___(JSONObject parameters) throws JSONException {

    }

    /**
     * On the first call, initialize both creates the instance and registers it as an NDK receiver;
     * later calls return that same object.
     */
    public static ModuleAnalytics getInstance() {
        if (m_instance == null) {
            ModuleAnalytics.initialize();
        }
        return m_instance;
    }

    /**
     * Only the creation is guarded by the null check, so each call to initialize runs
     * AddNDKReceiver again with the existing instance.
     */
    public static void initialize() {
        if (m_instance == null) {
            m_instance = new ModuleAnalytics();
        }

        AndroidNDKHelper.AddNDKReceiver(m_instance, "ndk-receiver-analytics-module");
    }

    public static void initializeAnalytics() {
        ModuleAnalytics.initializeAppsFlyer();
    }

    /**
     * Reads the AppsFlyer key from configuration storage and starts the SDK against the
     * application from ModuleCommon._context.
     */
    public static void initializeAppsFlyer() {
        String afKey = ModuleConfigurationStorage.getValueForKey(ModuleAnalytics.APPFLYER_KEY);

        // Every callback only writes to the log, one line per attribute for the data maps, so no
        // attribution data leaves this class.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    LogWrapper.d(TAG,
                                 "attribute: " +
                                 attrName +
                                 " = " +
                                 conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogWrapper.d(TAG,
                             "error onAttributionFailure : " +
                             errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    LogWrapper.d(TAG,
                                 "attribute: " +
                                 attrName +
                                 " = " +
                                 conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogWrapper.d(TAG,
                             "error getting conversion data: " +
                             errorMessage);
            }
        };

        // With this flag the AppsFlyer SDK holds back its session until a customer user ID is
        // supplied, which happens at the end of this method.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);

        AppsFlyerLib.getInstance().init(afKey,
                                        conversionDataListener,
                                        ModuleCommon._context.getApplication());

        AppsFlyerLib.getInstance().setDebugLog(false);

        AppsFlyerLib.getInstance().start(ModuleCommon._context.getApplication());

        //Assigning AndroidID value into Appsflyer
        AppsFlyerLib.getInstance().setAndroidIdData(Settings.Secure.getString(ModuleCommon._context.getContentResolver(), Settings.Secure.ANDROID_ID));

        // Supplies the customer ID from CommonModuleUtils and logs the session that was held back
        // by waitForCustomerUserId.
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(CommonModuleUtils.getUniqueIdentifier(), ModuleCommon._context.getApplication());
    }

    /**
     * Expects purchaseInfo to hold "receipt_info", "amount" and "currency". A missing field throws
     * inside the try, so it is only logged, and the declared NameNotFoundException never leaves
     * this method.
     */
    public void ___postAppsFlyerPurchaseEvent___(final JSONObject purchaseInfo) throws PackageManager.NameNotFoundException {
        try {
            String publicKey = ModuleConfigurationStorage.getValueForKey(Base64EncodedPublicKey);

            // "receipt_info" holds a JSON text, not an object, so it is parsed a second time to
            // reach "signature" and "dataReceipt".
            final JSONObject receiptObject = new JSONObject(purchaseInfo.getString("receipt_info"));

            // A new validator listener is registered on each call, before validation starts, so
            // the callback for this purchase is in place.
            AppsFlyerLib.getInstance().registerValidatorListener(ModuleCommon._context,
                                                                 new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    Log.d(TAG, "Purchase validated successfully");
                    // On success the untouched purchaseInfo is sent back to the GL thread as
                    // "onIAPValidated"; a failure is only logged and sends nothing back.
                    CommonModuleUtils.SendMessageWithParametersInGLThread("onIAPValidated", purchaseInfo);
                }

                @Override
                public void onValidateInAppFailure(String errorFailure) {
                    Log.d(TAG, "onValidateInAppFailure called: " + errorFailure);
                }
            });

            // The final null passes no extra event parameters along with the purchase.
            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(ModuleCommon._context,
                                                                   publicKey,
                                                                   receiptObject.getString("signature"),
                                                                   receiptObject.getString("dataReceipt"),
                                                                   purchaseInfo.getString("amount"),
                                                                   purchaseInfo.getString("currency"),
                                                                   null);

        } catch (Exception e) {
            Log.e("AppsFlyer: ",
                               "purchase exception = ",
                               e);
        }

    }

    /**
     * Expects params with a string "eventName" and an object "eventParams".
     */
    public void ___postCustomEvent___(JSONObject params) throws PackageManager.NameNotFoundException {
        try {
            String eventName = params.getString("eventName");
            JSONObject eventParams = params.getJSONObject("eventParams");

            Map<String, Object> appsFlyerParams = new HashMap<>();
            Bundle firebaseParams = new Bundle();

            Iterator<String> iterator = eventParams.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values are read with getString, so both SDKs get text; for example
                // {"eventName":"level_up","eventParams":{"level":3}} reaches them as level = "3".
                String value = eventParams.getString(key);
                appsFlyerParams.put(key, value);
                firebaseParams.putString(key, value);
                LogWrapper.i(TAG,
                             String.format("key=%s, value=%s",
                                           key,
                                           value));
            }
            // The same key/value pairs go to AppsFlyer as a Map and to Firebase as a Bundle.
            AppsFlyerLib.getInstance().logEvent(ModuleCommon._context,
                                                eventName,
                                                appsFlyerParams);

            // Firebase is called after AppsFlyer, so if it throws, AppsFlyer has already logged
            // the event.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ModuleCommon._context);
            firebaseAnalytics.logEvent(eventName,
                                       firebaseParams);

        } catch (Exception e) {
            // Any failure, such as a missing "eventName", ends up here. If it happens while
            // copying parameters, neither SDK receives the event.
            LogWrapper.e(TAG,
                         e.getLocalizedMessage());
        }
    }

    public static void initializeDeltaDNA() {
        LogWrapper.d("DDNA",
                     "is DDNA enabled = " +
                     isDDNAEnabled);

    }

    public static void stop() {
        LogWrapper.e("DDNA",
                     "stop");
    }

    public static void pause() {
    }

    public static void start() {
    }

    // region Client Administration
    public static void onLowMemory() {
        LogWrapper.d("Memory",
                     "Zuluu:: OnLowMemory Warning Received");
        ModuleAnalytics.setCrashlyticsCustomKey("onLowMemory",
                                                "YES");
        ModuleAnalytics.postCrashlyticsCustomLog("onLowMemory Warning Received");
    }

    public static void onTrimMemory(int level) {
        LogWrapper.d("Memory",
                     "Zuluu:: onTrimMemory Warning Received " +
                     level);
        // The key keeps only the latest level, while each call adds its own log line; level 15,
        // for example, is stored as "15".
        ModuleAnalytics.setCrashlyticsCustomKey("onTrimMemoryLastLevel",
                                                Integer.toString(level));
        ModuleAnalytics.postCrashlyticsCustomLog("onTrimMemory LEVEL = " +
                                                 level);

        // The level is also passed to the GL thread as {"trimMemoryLevel": level} under
        // "onReceiveMemoryWarning".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trimMemoryLevel",
                           level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogWrapper.d(TAG,
                     "Sending ads status to GL thread.");
        CommonModuleUtils.SendMessageWithParametersInGLThread("onReceiveMemoryWarning",
                                                              jsonObject);
    }

    /**
     * A missing "message" is caught and dropped without any log.
     */
    public void ___postNonFatalError___(JSONObject params) throws JSONException {
        try {
            ModuleAnalytics.postNonFatalError(params.getString("message"));
        } catch (Exception e) {

        }
    }

    public static void postNonFatalError(String message) {
        // Wrapping the text in a RuntimeException lets Crashlytics record it as a non-fatal
        // exception with a stack trace taken here.
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(message));
    }

    public static void setCrashlyticsCustomKey(String key,
                                               String value) {
        // A null key or value is skipped rather than passed to Crashlytics.
        if (key != null && value != null) {
            FirebaseCrashlytics.getInstance().setCustomKey(key,
                                                           value);
        }
    }

    public static void postCrashlyticsCustomLog(String message) {
        // Goes through getInstance, so it also works before initialize has been called.
        ModuleAnalytics.getInstance().____postCrashlyticsCustomLog___(message);
    }

    /**
     * Reads "message" and hands it to the String overload; a missing field is logged as an error.
     */
    public void ____postCrashlyticsCustomLog___(JSONObject params) throws JSONException {
        try {
            this.____postCrashlyticsCustomLog___(params.getString("message"));
        } catch (Exception e) {
            LogWrapper.e(TAG,
                         e.getLocalizedMessage());
        }
    }

    public void ____postCrashlyticsCustomLog___(String message) {
        // A null message is skipped.
        if (message != null) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

    /**
     * Reads "key" and "value" and sets them through the static helper; if either is missing, the
     * exception is swallowed without a log.
     */
    public void ____setCrashlyticsCustomKey___(JSONObject params) throws JSONException {
        try {
            String key = params.getString("key");
            String value = params.getString("value");
            ModuleAnalytics.setCrashlyticsCustomKey(key,
                                                    value);
        } catch (Exception e) {

        }
    }
    // endregion
}
