/*
 * Drives the Facebook module through the bridge and answers its sign-in screen through the
 * activity's result path, as on a device. The tests check the engine's replies, the session held
 * in AccessToken and the calls recorded by ModuleFacebook.logger. signIn is the usual route: a
 * forced ___login___, then a RESULT_OK carrying a token and the PROFILE JSON. resetProcess clears
 * AccessToken.currentAccessToken, so each test starts signed out.
 */
package com.obvara.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.obvara.EngineTestCase;
import com.obvara.common.ModuleCommon;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModuleFacebookTest extends EngineTestCase {
    private static final String RECEIVER = "ndk-receiver-module-Facebook";
    /**
     * The friends come nested in a data array of objects; the birthday is present so the first
     * test can show it is not forwarded.
     */
    private static final String PROFILE = "{\"id\":\"42\",\"name\":\"Ada L\",\"first_name\":\"Ada\",\"last_name\":\"L\","
            + "\"email\":\"ada@example.com\",\"birthday\":\"1815\",\"friends\":{\"data\":[{\"id\":\"7\"},{\"id\":\"8\"}]}}";

    /** The sign-in screen the module started, or null. */
    private ShadowActivity.IntentForResult signInStarted() {
        // getNextStartedActivityForResult removes the start it returns, so each sign-in can be
        // inspected or answered only once; null means no sign-in screen was opened.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            assertEquals(LoginManager.ACTION_SIGN_IN, started.intent.getAction());
        }
        return started;
    }

    /** The sign-in service answers as on a device, through the activity's onActivityResult. */
    private void answerSignIn(int resultCode, Intent data) {
        // This needs a pending sign-in; if none was started, signInStarted returns null and
        // reading intent throws.
        shadowOf(activity).receiveResult(signInStarted().intent, resultCode, data);
        shadowOf(getMainLooper()).idle();
    }

    private void signIn(String token) {
        send(RECEIVER, "___login___", "{\"behaviour\":1,\"forced\":true}");
        answerSignIn(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token).putExtra(LoginManager.EXTRA_PROFILE, PROFILE));
    }

    @Test
    public void loginSendsTheUserDataOnceSignedIn() throws Exception {
        signIn("token-1");

        // The result flattens the profile: friends become a list of ids in their original order.
        JSONObject result = received("onLoginResult").get(0);
        assertEquals("token-1", result.getString("accessToken"));
        assertEquals("42", result.getString("userID"));
        assertEquals("Ada L", result.getString("userName"));
        assertEquals("Ada", result.getString("userFirstName"));
        assertEquals("L", result.getString("userLastName"));
        assertEquals("[\"7\",\"8\"]", result.getJSONArray("userFriendsList").toString());
        assertEquals("ada@example.com", result.getString("userEmail"));
        assertFalse(result.has("birthday"));
    }

    @Test
    public void loginReportsACancelAnErrorAndAMissingBehaviour() throws Exception {
        // The first login is cancelled with no data and the second with an error extra; the third
        // lacks behaviour and so opens no screen.
        send(RECEIVER, "___login___", "{\"behaviour\":1}");
        answerSignIn(Activity.RESULT_CANCELED, null);
        send(RECEIVER, "___login___", "{\"behaviour\":1}");
        answerSignIn(Activity.RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network down"));
        send(RECEIVER, "___login___", "{}");

        // A cancel with no data reports "Cancelled by user" with code 0, while an error extra's
        // text is passed through as the error.
        assertEquals("Cancelled by user", received("onLoginResult").get(0).getString("error"));
        assertEquals(0, received("onLoginResult").get(0).getInt("code"));
        assertEquals("network down", received("onLoginResult").get(1).getString("error"));
        // The first two sign-ins were used up by answerSignIn, so null here means the third login
        // opened none.
        assertNull(signInStarted());
        // The login without behaviour is reported to the engine as one analytics warning.
        assertEquals(1, received("sendGameAnalyticsWarningForFacebook").size());
    }

    @Test
    public void loginReusesALiveSessionUnlessForcedAndClearsOneThatFailsToLoad() throws Exception {
        signIn("token-2");

        // Not forced and with a live session, the login opens no screen and at once sends a second
        // result for the same user.
        send(RECEIVER, "___login___", "{\"behaviour\":1}");
        assertNull(signInStarted());
        assertEquals(2, received("onLoginResult").size());
        assertEquals("42", received("onLoginResult").get(1).getString("userID"));

        // A token for which no user data loads: the module clears the session and opens the
        // sign-in screen.
        AccessToken.setCurrentAccessToken(new AccessToken("unknown-token", null));
        send(RECEIVER, "___login___", "{\"behaviour\":1}");
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(signInStarted() != null);
    }

    @Test
    public void aLiveSessionIsResumedWhenTheActivityStarts() throws Exception {
        assertTrue(received("onLoginResult").isEmpty());
        signIn("token-3");
        AccessToken session = AccessToken.getCurrentAccessToken();

        // resetProcess clears the session, so it is put back before the next activity starts;
        // idling lets startup work post its result.
        resetProcess();
        AccessToken.setCurrentAccessToken(session);
        Robolectric.buildActivity(ModuleCommon.class).setup();
        shadowOf(getMainLooper()).idle();

        // received was emptied by resetProcess, so this first result comes from the resumed
        // session.
        assertEquals("token-3", received("onLoginResult").get(0).getString("accessToken"));
    }

    @Test
    public void logoutAndLoginStatusFollowTheSession() throws Exception {
        // Two logouts, one while signed out and one while signed in, yield a single
        // onLogoutResult.
        send(RECEIVER, "___logout___", "{}");
        send(RECEIVER, "___checkLoginStatus___", "{}");
        signIn("token-4");
        send(RECEIVER, "___checkLoginStatus___", "{}");
        send(RECEIVER, "___logout___", "{}");

        assertEquals(1, received("onLogoutResult").size());
        assertNull(AccessToken.getCurrentAccessToken());
        // While signed out, the status reply has an empty params object; once signed in, it
        // carries the token.
        assertEquals(0, received("onLoginStatusResult").get(0).length());
        assertEquals("token-4", received("onLoginStatusResult").get(1).getString("accessToken"));
    }

    @Test
    public void messengerInstallStatusTellsWhetherMessengerIsInstalled() throws Exception {
        send(RECEIVER, "___FBMessengerInstallStatus___", "{}");
        // Installing a package named "com.facebook.orca" in the shadow package manager is what
        // flips the second reply to true.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        send(RECEIVER, "___FBMessengerInstallStatus___", "{}");

        assertFalse(received("onFBMessengerInstallStatusResult").get(0).getBoolean("FBMessengerInstallStatus"));
        assertTrue(received("onFBMessengerInstallStatusResult").get(1).getBoolean("FBMessengerInstallStatus"));
    }

    @Test
    public void appEventsReachTheLoggerAndAMissingFieldLogsNothing() throws Exception {
        // The first nine rows are complete calls, one per method. The last five lack a required
        // field or use the unknown currency "NOPE", and the counts below show none of them logs
        // anything. logPurchase records into loggedPurchases, not loggedEvents, which is why eight
        // events are expected.
        String[][] calls = {
            {"___logAchievementUnlocked___", "{\"description\":\"first win\"}"},
            {"___logAddToCart___", "{\"currency\":\"USD\",\"amount\":2.5,\"content_id\":\"sword\"}"},
            {"___logCompleteRegistration___", "{\"registration_method\":\"email\",\"currency\":\"USD\"}"},
            {"___logContentView___", "{\"currency\":\"EUR\",\"amount\":0.99,\"content_id\":\"shield\"}"},
            {"___logCustomEvent___", "{\"event_name\":\"opened_chest\",\"event_value\":\"abc\",\"event_params\":{\"gold\":5}}"},
            {"___logInitiatedCheckout___", "{\"currency\":\"USD\",\"amount\":1,\"content_id\":\"gems\"}"},
            {"___logLevelAchieved___", "{\"level\":7}"},
            {"___logPurchase___", "{\"currency\":\"USD\",\"amount\":4.99,\"content_id\":\"gems\"}"},
            {"___logRate___", "{\"content_id\":\"game\",\"max_rating_value\":\"5\"}"},
            {"___logAchievementUnlocked___", "{}"},
            {"___logAddToCart___", "{\"currency\":\"USD\",\"content_id\":\"sword\"}"},
            {"___logLevelAchieved___", "{}"},
            {"___logPurchase___", "{\"currency\":\"NOPE\",\"amount\":1,\"content_id\":\"gems\"}"},
            {"___logRate___", "{\"content_id\":\"game\"}"},
        };
        for (String[] call : calls) {
            send(RECEIVER, call[0], call[1]);
        }
        // The logger is reached off the main looper, which idle does not wait for, so this polls
        // for up to five seconds until eight events appear.
        for (long end = System.currentTimeMillis() + 5000; ModuleFacebook.logger.loggedEvents.size() < 8 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }

        // Keyed by event name; a second event under the same name would replace the first, so the
        // size is checked on the list itself.
        Map<String, Object[]> events = new HashMap<>();
        for (Object[] event : ModuleFacebook.logger.loggedEvents) {
            events.put((String) event[0], event);
        }
        assertEquals(8, ModuleFacebook.logger.loggedEvents.size());
        assertEquals("first win", ((Bundle) events.get("fb_mobile_achievement_unlocked")[2]).getString("fb_description"));
        // Index 1 is the logged value to sum: 2.5 from the amount field here, and 0.0 for the
        // custom event whose event_value "abc" is not a number.
        assertEquals(2.5, events.get("fb_mobile_add_to_cart")[1]);
        assertEquals("sword", ((Bundle) events.get("fb_mobile_add_to_cart")[2]).getString("fb_content_id"));
        assertEquals("email", ((Bundle) events.get("fb_mobile_complete_registration")[2]).getString("fb_registration_method"));
        assertEquals(0.99, events.get("fb_mobile_content_view")[1]);
        assertEquals(0.0, events.get("opened_chest")[1]);
        // Custom event params are stored as text, so the integer 5 reads back as "5".
        assertEquals("5", ((Bundle) events.get("opened_chest")[2]).getString("gold"));
        assertEquals("1", ((Bundle) events.get("fb_mobile_initiated_checkout")[2]).getString("fb_num_items"));
        // The level is added to the event name, fb_mobile_level_achieved_7, and is also stored as
        // an int under fb_level.
        assertEquals(7, ((Bundle) events.get("fb_mobile_level_achieved_7")[2]).getInt("fb_level"));
        assertEquals("5", ((Bundle) events.get("fb_mobile_rate")[2]).getString("fb_max_rating_value"));
        assertEquals(1, ModuleFacebook.logger.loggedPurchases.size());
        // The purchase amount arrives as a BigDecimal equal to BigDecimal.valueOf(4.99) and the
        // currency as "USD".
        assertEquals(BigDecimal.valueOf(4.99), ModuleFacebook.logger.loggedPurchases.get(0)[0]);
        assertEquals("USD", ModuleFacebook.logger.loggedPurchases.get(0)[1].toString());
    }
}
