/*
 * Gives every Robolectric test a newly started game activity after wiping the modules' static
 * singletons and the bridge's sent-message log. It also supplies helpers that speak to modules the
 * way the engine does. startGame runs before each test, and resetProcess must come first, so that
 * the activity's setup builds new singletons instead of reusing an earlier test's. send delivers
 * one message through AndroidNDKHelper and then drains the main looper; received filters
 * AndroidNDKHelper.sentMessages by name. STORE_KEYS is one RSA pair per class load, so publicKey
 * and sign always agree with each other.
 */
package com.obvara;

import com.easyndk.classes.AndroidNDKHelper;
import com.obvara.common.ModuleCommon;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.util.Base64;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the game's activity as the program does, with the modules' process-wide state new, and
 * plays the engine through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestCase {
    /** The store's signing key; its public half is the configuration's Base64EncodedPublicKey. */
    protected static final KeyPair STORE_KEYS = storeKeys();

    /**
     * Kept so that a test can drive the lifecycle further, for example pause, stop and destroy to
     * end a launch.
     */
    protected ActivityController<ModuleCommon> controller;
    protected ModuleCommon activity;

    @Before
    public void startGame() throws Exception {
        // Must run before buildActivity, or setup would find the previous test's instances still
        // in the static fields.
        resetProcess();
        controller = Robolectric.buildActivity(ModuleCommon.class).setup();
        activity = controller.get();
    }

    /** A new process: the modules' singletons are gone, as on a real launch. */
    public static void resetProcess() throws Exception {
        // Each clear uses reflection by name, so a renamed class or field makes Class.forName or
        // getDeclaredField throw and fails every test in setup.
        clear("com.obvara.configurationstorage.ModuleConfigurationStorage", "m_currentInstance");
        clear("com.obvara.localnotification.ModuleLocalNotification", "handler");
        clear("com.obvara.analytics.ModuleAnalytics", "m_instance");
        clear("com.appsflyer.AppsFlyerLib", "instance");
        clear("com.obvara.facebook.ModuleFacebook", "handler");
        clear("com.obvara.inapppurchase.InAppPurchaseHandler", "mHandler");
        clear("com.android.billingclient.api.PlayStore", "instance");
        clear("com.facebook.AccessToken", "currentAccessToken");
        clear("com.google.firebase.analytics.FirebaseAnalytics", "instance");
        clear("com.google.firebase.crashlytics.FirebaseCrashlytics", "instance");
        // Without this, received would also return replies from earlier tests and launches.
        AndroidNDKHelper.sentMessages.clear();
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // A null target works only because these fields are static; for an instance field,
        // Field.set would throw NullPointerException.
        field.set(null, null);
    }

    private static KeyPair storeKeys() {
        try {
            // A failure here becomes an AssertionError thrown while the class loads, so no test
            // runs without a key.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static String publicKey() {
        // NO_WRAP keeps the Base64 text on one line, so it can be pasted straight into the
        // configuration JSON string.
        return Base64.encodeToString(STORE_KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    protected static String sign(String data) throws Exception {
        // The tests sign exactly the dataReceipt text they queue; signing other text, as some
        // tests do on purpose, yields a signature that will not match that receipt.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(STORE_KEYS.getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /**
     * Malformed params text fails the test at the call site instead of forcing every caller to
     * handle JSONException.
     */
    protected static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected void send(String receiver, String method, String params) {
        AndroidNDKHelper.receiveEngineMessage(receiver, method, json(params));
        // Idling runs the tasks queued on the main looper, so replies posted there are already in
        // sentMessages when send returns; work on other threads is not waited for.
        shadowOf(getMainLooper()).idle();
    }

    /** The params of each message the engine got under that name, oldest first. */
    protected static List<JSONObject> received(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : AndroidNDKHelper.sentMessages) {
            // optString gives "" for a message with no name, so such messages never match;
            // optJSONObject gives null when params is absent.
            if (name.equals(message.optString("name"))) {
                found.add(message.optJSONObject("params"));
            }
        }
        return found;
    }
}
