/*
 * Bridges a native game layer to the Facebook Android SDK: it logs users in, resumes a saved
 * session, reports login, logout and login-status results, checks whether the Messenger package is
 * installed, and records app events. initialize() builds the single static handler, and its init()
 * creates the shared CallbackManager and AppEventsLogger and registers the login callbacks. The
 * host must then forward activity results through onActivityResult. Both fresh login and session
 * resume end in requestUserData, which queries the Graph "me" node asynchronously and sends an
 * onLoginResult message holding either the user fields or an error message and code. Each
 * ___name___ method takes a JSONObject of arguments, and most event loggers read those arguments
 * before logging on a new thread.
 */
package com.obvara.facebook;

import com.facebook.GraphResponse;
import com.facebook.CallbackManager;
import com.facebook.LoggingBehavior;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.FacebookException;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obvara.common.CommonModuleUtils;
import com.obvara.common.LogWrapper;
import com.obvara.common.ModuleCommon;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleFacebook {
    /**
     * Stays null when ModuleCommon._context is null at init time; every event logger checks it
     * first and returns without logging in that case.
     */
    public static AppEventsLogger logger = null;
    /**
     * Single instance created by initialize(); the static resumeSession() dereferences it, so
     * initialize() must run before that call.
     */
    public static ModuleFacebook handler = null;
    /**
     * Shared by init(), which creates it and registers the login callback on it, and
     * onActivityResult(), which feeds it results; onActivityResult before init() would dereference
     * null.
     */
    private static CallbackManager callbackManager;
    Activity activity = null;
    private static String TAG = "ModuleFacebook";

    /**
     * Does nothing when offline or when no unexpired token exists. If the Graph request fails, the
     * token is cleared so the next isLoggedIn() returns false, and onLoginResult carries the error
     * message and code.
     */
    public static void resumeSession() {
        if (!CommonModuleUtils.isConnectedToInternet())
            return;
        handler.resumeSession(new ErrorCallback() {
            @Override
            public void onError(FacebookRequestError error) {
                LogWrapper.e(TAG, "failed to restore session with current AccessToken. Need re login");
                AccessToken.setCurrentAccessToken(null);
                CommonModuleUtils.SendMessageWithParametersInGLThread("onLoginResult", handler.dumpError(error.getErrorMessage(), error.getErrorCode()));
            }
        });
    }

    /**
     * Idempotent: a second call finds handler set and neither rebuilds the instance nor repeats
     * its receiver and callback registration.
     */
    public static void initialize() {
        if (handler == null) {
            handler = new ModuleFacebook();
            handler.init();
        }
    }

    /**
     * Builds the error payload sent with onLoginResult, for example {"error":"Cancelled by
     * user","code":0} on cancel; a JSONException leaves whatever was put before it.
     */
    private JSONObject dumpError(String message, int code) {
        final JSONObject result = new JSONObject();
                    
        try {
            result.put("error", message);
            result.put("code", code);                        
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;        
    }


    public static void onPause() {


    }

    public static void onResume() {
    }

    /**
     * Must be forwarded from the activity so the SDK can deliver the login outcome to the callback
     * registered in init().
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Returns at once; the result arrives later in onCompleted. On success it always sends
     * onLoginResult, even partly filled; on failure it calls callback, and with a null callback
     * nothing is sent.
     */
    private void requestUserData(final ErrorCallback callback) {

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        final JSONObject result = new JSONObject();

                        FacebookRequestError error = response.getError();

                        if (error == null) {
                            LogWrapper.d(TAG, "FB_USERDATA request COMPLETED");

                            try {
                                // The token is the one captured before the request, not re-read
                                // when the response arrives.
                                result.put("accessToken", accessToken.getToken());
                                // get() throws when a field is absent, so a missing id, name,
                                // first_name or last_name stops filling here and the catch below
                                // lets a partial result be sent.
                                result.put("userID", object.get("id"));
                                result.put("userName", object.get("name"));

                                result.put("userFirstName", object.get("first_name"));
                                result.put("userLastName", object.get("last_name"));

                                // Friends arrive as objects under friends.data; only their id
                                // strings are kept, so two friends yield a list like ["11","22"],
                                // and an empty data array gives an empty list.
                                if (object.has("friends")) {
                                    JSONArray friendsData = object.getJSONObject("friends").getJSONArray("data");
                                    JSONArray friendsList = new JSONArray();
                                    for (int i = 0; i < friendsData.length(); i++) {
                                        JSONObject friendsItem = friendsData.getJSONObject(i);
                                        friendsList.put(friendsItem.getString("id"));
                                    }
                                    result.put("userFriendsList", friendsList);
                                }

                                // Email is optional because the field is checked with has() before
                                // being read, unlike the name fields above.
                                if (object.has("email")) {
                                    result.put("userEmail", object.get("email"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CommonModuleUtils.SendMessageWithParametersInGLThread("onLoginResult", result);
                        } else if (callback != null) {
                            LogWrapper.e(TAG, "FB_USERDATA request FAILED!");
                            callback.onError(response.getError());
                        }
                        
                    }
                });
        // The fields parameter picks which user properties the "me" request returns; each one read
        // in onCompleted must appear in this list.
        Bundle parameters = new Bundle();
        parameters.putString(
                "fields", "id,name,first_name,last_name,email,friends");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Returns true once the request has been started, not once it succeeds; a later failure
     * reaches callback asynchronously.
     */
    private boolean resumeSession(final ErrorCallback callback) {

        if (!isLoggedIn())
            return false;

        requestUserData(new ErrorCallback() {
            @Override
            public void onError(FacebookRequestError error) {
                if (callback != null)
                    callback.onError(error);
            }
        });
        return true;
    }

    public void init() {

        // The activity captured here is the one later passed to logInWithReadPermissions.
        this.activity = ModuleCommon._context;

        // Registers this instance with AndroidNDKHelper under the given receiver name.
        AndroidNDKHelper.AddNDKReceiver(this, "ndk-receiver-module-Facebook");

        if (ModuleCommon._context != null)
            logger = AppEventsLogger.newLogger(ModuleCommon._context);

        // Turns on SDK debug output and app-event logging for every build, since nothing here
        // checks a build type.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);        

        // Logs the signing key hash computed by getKeyHash, or its fallback text when that fails.
        LogWrapper.d(TAG, "KEYHASH (ADD TO FB ANDROID APPLICATION): " + getKeyHash(this.activity));

        // Must be created before registerCallback below and before any onActivityResult call.
        callbackManager = CallbackManager.Factory.create();       


        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {   
            @Override
            public void onError(FacebookException exception) {
                LogWrapper.e(TAG, "login ERROR " + exception.getLocalizedMessage());

                // The exception's hashCode stands in as the numeric code, since FacebookException
                // carries no error code here.
                CommonModuleUtils.SendMessageWithParametersInGLThread("onLoginResult", dumpError(exception.getLocalizedMessage(), exception.hashCode()));
            }

            @Override
            public void onCancel() {
                LogWrapper.i(TAG, "login CANCELLED!");

                // Cancellation is reported as an error payload with code 0, so the receiver sees
                // the same shape as other failures.
                CommonModuleUtils.SendMessageWithParametersInGLThread("onLoginResult", dumpError("Cancelled by user", 0));
            }

            @Override
            public void onSuccess(LoginResult result) {
                LogWrapper.d(TAG, "login SUCCESS!. Requesting user data...");
                // A successful login does not send its own message; the user-data request supplies
                // the onLoginResult payload or its error.
                requestUserData(new ErrorCallback() {
                    @Override
                    public void onError(FacebookRequestError error) {
                        CommonModuleUtils.SendMessageWithParametersInGLThread("onLoginResult", dumpError(error.getErrorMessage(), error.getErrorCode()));
                    }
                });
            }
        });
    }

    /**
     * Hashes the first signing certificate with SHA and Base64-encodes the digest; Base64.DEFAULT
     * ends the string with a newline. Any exception, or an empty signature array, yields the
     * fallback string.
     */
    private String getKeyHash(final Context context) {

        Signature[] sigs;
        try {
            sigs = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (sigs.length > 0) {
                final Signature sig = sigs[0];
                final MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(sig.toByteArray());
                return Base64.encodeToString(digest.digest(), Base64.DEFAULT);
            }
        } catch (final Exception e) {
        }

        return "FAILED_TO_GET. USE OTHER METHOD!";
    }

    /**
     * When no valid session exists this returns silently, so no onLogoutResult is sent. Otherwise
     * it logs out and clears the token, and onLogoutResult carries null parameters.
     */
    public void ___logout___(final JSONObject tdata) {
        if (!isLoggedIn())
            return;

        LoginManager.getInstance().logOut();
        AccessToken.setCurrentAccessToken(null);
        CommonModuleUtils.SendMessageWithParametersInGLThread("onLogoutResult", null);
    }

    /**
     * Always replies with onLoginStatusResult: an empty object when not logged in, otherwise one
     * holding accessToken.
     */
    public void ___checkLoginStatus___(final JSONObject tdata) {
        final JSONObject result = new JSONObject();

        if (isLoggedIn()) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            try {
                result.put("accessToken", token.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            } 
        }
        ModuleCommon._context.runOnGLThread(new Runnable() {
            public void run() {                
                AndroidNDKHelper.SendMessageWithParameters("onLoginStatusResult", result);
            }
        });  
    }

    public void ___FBMessengerInstallStatus___(final JSONObject tdata) {
        final JSONObject result = new JSONObject();
        
        // Presence of the Messenger package decides the flag: getPackageInfo throws
        // NameNotFoundException when it is absent, which sets false.
        final PackageManager pm = ModuleCommon._context.getPackageManager();

        try {
            pm.getPackageInfo("com.facebook.orca", PackageManager.GET_META_DATA);
            try {
                result.put("FBMessengerInstallStatus", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }            
        } catch (PackageManager.NameNotFoundException e) {
            try {
                result.put("FBMessengerInstallStatus", false);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }            
        }
        ModuleCommon._context.runOnGLThread(new Runnable() {
            public void run() {                
                AndroidNDKHelper.SendMessageWithParameters("onFBMessengerInstallStatusResult", result);
            }
        });
    }

    /**
     * Errors from this method never reach onLoginResult; any exception escaping the steps below
     * triggers sendGameAnalyticsWarningForFacebook with an empty object instead.
     */
    public void ___login___(final JSONObject tdata) {
        try {

            boolean forcedMode = false;

            try {
                // A missing or non-boolean "forced" prints a trace and leaves forcedMode false, so
                // session reuse is tried first.
                forcedMode = tdata.getBoolean("forced");
            } catch ( JSONException e) {
               e.printStackTrace();
            }            

            // unless forced, reuse an existing session when there is one
            if (!forcedMode) {
                // On failure the token is cleared before retrying, so the nested call sees
                // isLoggedIn() false, resumeSession returns false, and it falls through to a fresh
                // login.
                boolean sessionResumed = resumeSession(new ErrorCallback() {
                    @Override
                    public void onError(FacebookRequestError error) {
                        AccessToken.setCurrentAccessToken(null);
                        ___login___(tdata);
                    }
                });

                // Resume was started, so its outcome arrives later through onLoginResult and no
                // login dialog is opened.
                if (sessionResumed) return;
            }

            try {
                // The value is not used, but a missing or non-integer "behaviour" throws here, is
                // rethrown, and reaches the outer catch, so login is never started without it.
                tdata.getInt("behaviour");
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            // Asks for profile, email and friends read permissions, matching the fields requested
            // by requestUserData.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile","email","user_friends"));
        } catch (Exception e) {
            AndroidNDKHelper.SendMessageWithParameters("sendGameAnalyticsWarningForFacebook", new JSONObject());
        }
        
    }

    /**
     * Treats a missing token and an expired token the same, as logged out.
     */
    private boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null)
            return false;
        // Logged in requires both a current token and isExpired() returning false for it.
        return !accessToken.isExpired();
    }        

    /**
     * Lets each caller choose what a failed Graph request does: report it, clear the token, or
     * retry login.
     */
    private interface ErrorCallback {
        void onError(FacebookRequestError error);
    }



    /// bindings


    public void ___logAchievementUnlocked___(final JSONObject tdata) {
        try {

            // Returns before touching tdata, so with no logger even malformed arguments are
            // ignored.
            if (ModuleFacebook.logger == null) return;

            // A missing description throws here and is caught below, so no event is logged.
            final String description = tdata.getString("description");

            final Thread t = new Thread(new Runnable() {
                public void run() {

                    Bundle params = new Bundle();
                    params.putString("fb_description", description);
                    ModuleFacebook.logger.logEvent("fb_mobile_achievement_unlocked", 1.0, params);                  

                }
            });
            t.start();                                                                                                                                                  
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    


    public void ___logAddToCart___(final JSONObject tdata) {
        try {

            if (ModuleFacebook.logger == null) return;

            final String currency = tdata.getString("currency");
            // getDouble accepts a numeric string and keeps fractions, so "amount": 2.5 is logged
            // as 2.5. The amount must be convertible or nothing is logged.
            final double amount = tdata.getDouble("amount");
            final String contentId = tdata.getString("content_id");

            // The new thread only builds the bundle and logs; argument errors have already been
            // caught on the calling thread.
            final Thread t = new Thread(new Runnable() {
                public void run() {

                    Bundle params = new Bundle();
                    params.putString("fb_currency", currency);                                                                                
                    params.putString("fb_content_id", contentId);                                                                                
                    params.putString("fb_content_type", "product");                                                                                

                    ModuleFacebook.logger.logEvent("fb_mobile_add_to_cart", amount, params);    
                }
            });
            t.start();                                                                                                                                                  
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    

    public void ___logCompleteRegistration___(final JSONObject tdata) {
        try {

            if (ModuleFacebook.logger == null) return;

            // Both registration_method and currency are required; either missing aborts before the
            // thread starts.
            final String registrationMethod = tdata.getString("registration_method");
            final String currency = tdata.getString("currency");

            final Thread t = new Thread(new Runnable() {
                public void run() {

                    Bundle params = new Bundle();
                    params.putString("fb_registration_method", registrationMethod);                                                                                
                    params.putString("fb_currency", currency);                                                                                

                    ModuleFacebook.logger.logEvent("fb_mobile_complete_registration", 1.0, params);                  

                }
            });
            t.start();                                                                                                                                                  
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    public void ___logContentView___(final JSONObject tdata) {
        try {

            if (ModuleFacebook.logger == null) return;

            final String currency = tdata.getString("currency");
            // Same amount rule as add-to-cart: the value becomes the event's value to sum, and
            // content type is fixed to "product".
            final double amount = tdata.getDouble("amount");
            final String contentId = tdata.getString("content_id");

            final Thread t = new Thread(new Runnable() {
                public void run() {

                    Bundle params = new Bundle();
                    params.putString("fb_currency", currency);                                                                                
                    params.putString("fb_content_id", contentId);                                                                                
                    params.putString("fb_content_type", "product");                                                                                
                    ModuleFacebook.logger.logEvent("fb_mobile_content_view", amount, params);                  

                }
            });
            t.start();                                                                                                                                                  
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    

    public void ___logCustomEvent___(final JSONObject tdata) {
        try {

            if (ModuleFacebook.logger == null) return;

            final String eventName =  tdata.getString("event_name");            
            // A missing value becomes "0", and an unparsable one such as "abc" prints a trace and
            // leaves eventValue at 0.0.
            final String event_value = (tdata.has("event_value"))? tdata.getString("event_value") : "0";
            double eventValue = 0.0;
            try {
                eventValue = Double.parseDouble(event_value);
            } catch ( NumberFormatException e) {
                e.printStackTrace();
            }

            JSONObject eventParams = null;

            if (tdata.has("event_params")) {
                eventParams = tdata.getJSONObject("event_params");
            } 

            final double value = eventValue;
            
             
            Bundle params = new Bundle();

            if (eventParams != null)
            {
                // Each event_params entry is copied as a string; getString converts a number such
                // as 3 to "3". A nested value that cannot be read ends the loop early through the
                // outer catch, and no event is logged.
                Iterator<String> keys = eventParams.keys();

                while( keys.hasNext() ){
                    String key = keys.next();
                    params.putString(key, eventParams.getString(key));
                }                
                
            }

            final Thread t = new Thread(new Runnable() {
                public void run() {

                    // The bundle is filled before the thread starts, so the thread only reads it.
                    ModuleFacebook.logger.logEvent(eventName, value, params);                
                }
            });

            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }        

    public void ___logInitiatedCheckout___(final JSONObject tdata) {
        try {

            if (ModuleFacebook.logger == null) return;

            final String currency = tdata.getString("currency");
            // The amount is read only as a check: a missing or non-integer amount aborts, but the
            // logged value stays 1.0.
            tdata.getInt("amount");
            final String contentId = tdata.getString("content_id");

            final Thread t = new Thread(new Runnable() {
                public void run() {

                    Bundle params = new Bundle();
                    params.putString("fb_currency", currency);                                                                                
                    params.putString("fb_content_id", contentId);                                                                                
                    params.putString("fb_content_type", "product");                                                                                
                    // Item count and payment availability are fixed at "1" and "true" for every
                    // checkout event.
                    params.putString("fb_num_items", "1");
                    params.putString("fb_payment_info_available", "true");
                    ModuleFacebook.logger.logEvent("fb_mobile_initiated_checkout", 1.0, params);                
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }        
    
    public void ___logLevelAchieved___(final JSONObject tdata) {
        try {

            if (ModuleFacebook.logger == null) return;

            final int level = tdata.getInt("level");
            // The level is part of the event name, so level 3 is logged as
            // "fb_mobile_level_achieved_3", and it is also sent as the integer parameter fb_level.
            final String eventName = "fb_mobile_level_achieved_" + level;

            final Thread t = new Thread(new Runnable() {
                public void run() {

                    Bundle params = new Bundle();
                    params.putInt("fb_level", level);

                    ModuleFacebook.logger.logEvent(eventName, 1.0, params);                
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 
    
    public void ___logPurchase___(final JSONObject tdata) {
        try {

            if (ModuleFacebook.logger == null) return;

            final String currency = tdata.getString("currency");
            final double amount = tdata.getDouble("amount");
            final String contentId = tdata.getString("content_id");

            Bundle bundle = new Bundle();
            bundle.putString("fb_currency", currency);
            bundle.putString("fb_content_type", "product");
            bundle.putString("fb_content_id", contentId);
            // Runs on the calling thread, unlike the other loggers. An amount of 4.99 becomes
            // BigDecimal 4.99 through its decimal string, and an unknown currency code throws
            // IllegalArgumentException, which the catch below swallows.
            ModuleFacebook.logger.logPurchase(
                    BigDecimal.valueOf(amount),
                    Currency.getInstance(currency),
                    bundle
            );            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    public void ___logRate___(final JSONObject tdata) {
        try {

            if (ModuleFacebook.logger == null) return;
            final String contentId = tdata.getString("content_id");
            // The maximum rating is read and sent as a string, so a JSON number such as 5 is
            // passed on as "5".
            final String maxRatingValue = tdata.getString("max_rating_value");

            final Thread t = new Thread(new Runnable() {
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("fb_content_type", "product");
                    params.putString("fb_content_id", contentId);
                    params.putString("fb_max_rating_value", maxRatingValue);

                    ModuleFacebook.logger.logEvent("fb_mobile_rate", 1.0, params);                 
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
}
