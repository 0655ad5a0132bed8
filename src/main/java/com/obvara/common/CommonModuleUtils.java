/*
 * Static helpers for the game's Android side: queue a message to the native engine, check
 * connectivity, keep a per-install identifier, and map resource names to ids. All but
 * getIdentifierFromDrawable read ModuleCommon._context, so ModuleCommon.onCreate must run first.
 */
package com.obvara.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easyndk.classes.AndroidNDKHelper;

import java.util.UUID;

import org.json.JSONObject;

public class CommonModuleUtils {
    private static final String PREFERENCES_NAME = "CommonModuleUtils";
    private static final String UNIQUE_IDENTIFIER_KEY = "UniqueIdentifier";

    public static void SendMessageWithParametersInGLThread(final String name, final JSONObject params) {
        // The arguments are final so the Runnable can capture them; the send is queued for the
        // engine's GL thread, so this returns before delivery.
        ModuleCommon._context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AndroidNDKHelper.SendMessageWithParameters(name, params);
            }
        });
    }

    public static boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ModuleCommon._context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means no active network and counts as offline; a network that is
        // still connecting also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Made once for this install and kept in the app's preferences, so it stays the same across
     * launches.
     */
    public static String getUniqueIdentifier() {
        SharedPreferences preferences = ModuleCommon._context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String identifier = preferences.getString(UNIQUE_IDENTIFIER_KEY, null);
        // The null default marks the first call: a random UUID is stored, and apply() writes it in
        // the background while the value is returned at once.
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            preferences.edit().putString(UNIQUE_IDENTIFIER_KEY, identifier).apply();
        }
        return identifier;
    }

    public static int getIdentifierFromString(String name) {
        // Resources.getIdentifier returns 0 when no string of that name exists in the app's
        // package, so callers must treat 0 as not found.
        return ModuleCommon._context.getResources().getIdentifier(name, "string", ModuleCommon._context.getPackageName());
    }

    public static int getIdentifierFromDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
