/*
 * Stand-in for the Facebook SDK (sign-in service): the Graph service's "me" request. The service
 * knows the profile each signed-in token belongs to, and answers later on the main thread with
 * the requested fields of it; an unknown or expired token gets an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final Map<String, JSONObject> profiles = new HashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** What the Graph service knows of the user who signed in with this token. */
    public static void addProfile(String token, JSONObject profile) {
        profiles.put(token, profile);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject profile = accessToken == null || accessToken.isExpired() ? null : profiles.get(accessToken.getToken());
                if (profile == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(190, "Invalid access token")));
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "").split(",")) {
                        if (profile.has(field)) {
                            result.put(field, profile.get(field));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(result, new GraphResponse(null));
            }
        });
    }
}
