/*
 * Stand-in for the Facebook SDK (sign-in service): the sign-in. It starts the sign-in screen for a
 * result, as on a device; the answer comes back through the activity's onActivityResult to the
 * CallbackManager: RESULT_OK with the token and the user's profile JSON signs in, RESULT_CANCELED
 * cancels, and an error extra fails.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    public static final int REQUEST_CODE = 4242;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else {
                    // The token gets no expiry date, so it never expires; tokens from the Facebook
                    // SDK carry one.
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), null);
                    try {
                        GraphRequest.addProfile(token.getToken(), new JSONObject(data.getStringExtra(EXTRA_PROFILE)));
                    } catch (JSONException e) {
                        callback.onError(new FacebookException(e.getMessage()));
                        return;
                    }
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    /**
     * The behavior is stored but never read here, so sign-in always takes the one screen; the
     * Facebook SDK uses it to choose how to sign in.
     */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared here; the Facebook SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
