/*
 * Drives the analytics module through its receiver name and checks what lands in the recorded
 * state of the AppsFlyer, Firebase Analytics and Crashlytics objects and what comes back to the
 * engine. configureAndInitialize sets the order that the first and third tests depend on: the
 * configuration with the AppsFlyer key and the store's public key first, then
 * ___initializeModules___. The other tests send messages to a module that was never initialized.
 * Purchase validation uses the base class's key pair, so only receipts signed with sign pass.
 */
package com.obvara.analytics;

import android.os.Bundle;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvara.EngineTestCase;
import com.obvara.common.CommonModuleUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ModuleAnalyticsTest extends EngineTestCase {
    private static final String RECEIVER = "ndk-receiver-analytics-module";

    /**
     * The configuration is sent before the initialize message; the first test then expects devKey
     * to hold the configured "af-key".
     */
    private void configureAndInitialize() {
        send("ndk-receiver-configurationStorage-module", "___loadConfiguration___",
                "{\"APPFLYER_KEY\":\"af-key\",\"Base64EncodedPublicKey\":\"" + publicKey() + "\"}");
        send("ndk-receiver-common-module", "___initializeModules___", "{}");
    }

    @Test
    public void appsFlyerStartsWithTheKeyAndLogsTheSessionUnderTheSameIdEachLaunch() throws Exception {
        // Set before initialization; the test expects AppsFlyer's androidId to equal this value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        configureAndInitialize();
        // Read after initialization; the single logged session must carry exactly this id.
        String customerId = CommonModuleUtils.getUniqueIdentifier();

        assertEquals("af-key", AppsFlyerLib.getInstance().devKey);
        assertEquals("device-1", AppsFlyerLib.getInstance().androidId);
        assertEquals(Collections.singletonList(customerId), AppsFlyerLib.getInstance().loggedSessions);

        // A second launch: resetProcess also clears AppsFlyerLib's instance, so loggedSessions
        // starts empty. One entry equal to the first customerId shows the id does not come from
        // any of the cleared singletons.
        resetProcess();
        Robolectric.buildActivity(com.obvara.common.ModuleCommon.class).setup();
        configureAndInitialize();
        assertEquals(Collections.singletonList(customerId), AppsFlyerLib.getInstance().loggedSessions);
    }

    @Test
    public void postCustomEventReachesAppsFlyerAndFirebaseWithTextValues() {
        // Only the first message has both a name and params; the second lacks eventName and the
        // third lacks eventParams, and the size-1 checks show both are dropped. The integer 3
        // arrives as the text "3" in both libraries.
        send(RECEIVER, "___postCustomEvent___", "{\"eventName\":\"level_up\",\"eventParams\":{\"level\":3}}");
        send(RECEIVER, "___postCustomEvent___", "{\"eventParams\":{\"level\":4}}");
        send(RECEIVER, "___postCustomEvent___", "{\"eventName\":\"no_params\"}");

        Map.Entry<String, Map<String, Object>> appsFlyerEvent = AppsFlyerLib.getInstance().loggedEvents.get(0);
        assertEquals(1, AppsFlyerLib.getInstance().loggedEvents.size());
        assertEquals("level_up", appsFlyerEvent.getKey());
        assertEquals("3", appsFlyerEvent.getValue().get("level"));
        Map.Entry<String, Bundle> firebaseEvent = FirebaseAnalytics.getInstance(activity).loggedEvents.get(0);
        assertEquals(1, FirebaseAnalytics.getInstance(activity).loggedEvents.size());
        assertEquals("level_up", firebaseEvent.getKey());
        assertEquals("3", firebaseEvent.getValue().getString("level"));
    }

    @Test
    public void aPurchaseIsReportedToTheEngineOnlyWhenItsSignatureIsValid() throws Exception {
        configureAndInitialize();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"coins\"}";
        // receipt_info carries the receipt as a JSON string, not a nested object, and the
        // signature covers the exact data text.
        JSONObject receipt = new JSONObject().put("dataReceipt", data).put("signature", sign(data));
        JSONObject purchase = new JSONObject().put("receipt_info", receipt.toString()).put("amount", "0.99").put("currency", "USD");

        send(RECEIVER, "___postAppsFlyerPurchaseEvent___", purchase.toString());
        // The second purchase carries a signature over other text, so only the first one produces
        // onIAPValidated.
        receipt.put("signature", sign("{\"orderId\":\"GPA.2\"}"));
        send(RECEIVER, "___postAppsFlyerPurchaseEvent___", purchase.put("receipt_info", receipt.toString()).toString());

        assertEquals(1, received("onIAPValidated").size());
        assertEquals("0.99", received("onIAPValidated").get(0).getString("amount"));
        // The engine gets receipt_info back as a string; parsing it recovers the signed data
        // unchanged.
        assertEquals(data, new JSONObject(received("onIAPValidated").get(0).getString("receipt_info")).getString("dataReceipt"));
    }

    @Test
    public void crashlyticsRecordsErrorsLogsAndKeysButNotMissingFields() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // The first three messages are complete. The last three each lack a field, and the
        // single-entry checks show nothing is recorded for them.
        send(RECEIVER, "___postNonFatalError___", "{\"message\":\"boom\"}");
        send(RECEIVER, "____postCrashlyticsCustomLog___", "{\"message\":\"entered shop\"}");
        send(RECEIVER, "____setCrashlyticsCustomKey___", "{\"key\":\"stage\",\"value\":\"7\"}");
        send(RECEIVER, "___postNonFatalError___", "{}");
        send(RECEIVER, "____postCrashlyticsCustomLog___", "{}");
        send(RECEIVER, "____setCrashlyticsCustomKey___", "{\"key\":\"world\"}");

        assertEquals(1, crashlytics.recordedExceptions.size());
        assertEquals("boom", crashlytics.recordedExceptions.get(0).getMessage());
        assertEquals(Collections.singletonList("entered shop"), crashlytics.logs);
        assertEquals(Collections.singletonMap("stage", "7"), crashlytics.customKeys);
    }

    @Test
    public void memoryWarningsFromTheActivityAreRecordedAndTrimReachesTheEngine() throws Exception {
        // Three memory callbacks in order. The key onTrimMemoryLastLevel ends at "60" because the
        // second trim overwrites 15, and the logs keep all three lines in call order.
        activity.onLowMemory();
        activity.onTrimMemory(15);
        activity.onTrimMemory(60);

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals("YES", crashlytics.customKeys.get("onLowMemory"));
        assertEquals("60", crashlytics.customKeys.get("onTrimMemoryLastLevel"));
        assertEquals(Arrays.asList("onLowMemory Warning Received", "onTrimMemory LEVEL = 15", "onTrimMemory LEVEL = 60"), crashlytics.logs);
        // Two of the three callbacks reach the engine as onReceiveMemoryWarning, the later one
        // carrying level 60.
        assertEquals(2, received("onReceiveMemoryWarning").size());
        assertEquals(60, received("onReceiveMemoryWarning").get(1).getInt("trimMemoryLevel"));
        // The module is registered under RECEIVER even though this test never sends the initialize
        // message.
        assertTrue(AndroidNDKHelper.getReceiver(RECEIVER) instanceof ModuleAnalytics);
    }
}
