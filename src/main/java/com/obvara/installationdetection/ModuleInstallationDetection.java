/*
 * Answers queries about whether other Android packages are installed on the device, and can launch
 * one of them. initialize takes the shared activity from ModuleCommon and registers this object
 * with AndroidNDKHelper under a receiver name. It must run first, because every query reads
 * activity. Each triple-underscore method reads package names from its JSON parameter, checks each
 * one through isPackageInstalled, and replies by sending a named message with a JSON result
 * through CommonModuleUtils. A missing key makes the JSONObject getters throw JSONException, which
 * these methods pass on to their caller.
 */
package com.obvara.installationdetection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.easyndk.classes.AndroidNDKHelper;
import com.obvara.common.CommonModuleUtils;
import com.obvara.common.LogWrapper;
import com.obvara.common.ModuleCommon;
import com.safedk.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInstallationDetection {
    private static final String TAG = ModuleInstallationDetection.class.getSimpleName();
    private Activity activity = null;

    public void initialize() {
        LogWrapper.d(TAG, "initialize");

        this.activity = ModuleCommon._context;

        String receiverName = "ndk-receiver-installationdetection-module";
        AndroidNDKHelper.AddNDKReceiver(this, receiverName);
    }

    /**
     * Looks the name up in PackageManager, where getPackageInfo throws NameNotFoundException when
     * no package has that name, so catching the exception is what yields the not-installed answer.
     * The returned info is discarded.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The comparison ignores case, so "Com.Example.Game" matches an app whose package name is
     * "com.example.game".
     */
    private boolean isCurrentGame(String packagename) {
        return activity.getPackageName().equalsIgnoreCase(packagename);
    }

    public void ___isGameInstalled___(JSONObject parameterObj) throws JSONException {
        String packageName = parameterObj.getString("packageName");
        boolean isInstalled = isPackageInstalled(packageName);
        JSONObject returnObj = new JSONObject();
        returnObj.put("isInstalled", isInstalled);
        returnObj.put("packageName", packageName);
        CommonModuleUtils.SendMessageWithParametersInGLThread("isGameInstalledStatus", returnObj);
    }

    /**
     * Replies with one boolean per name, keyed by the name itself. For example, ["a","b"] with
     * only a installed gives {"a":true,"b":false}, and a repeated name just overwrites its own
     * key.
     */
    public void ___checkListOfGameInstalled___(JSONObject parameterObj) throws JSONException {
        JSONArray packageList = parameterObj.getJSONArray("packageNames");
        JSONObject returnObj = new JSONObject();
        for (int i = 0; i < packageList.length(); i++) {
            String packageName = packageList.getString(i);
            boolean isInstalled = isPackageInstalled(packageName);
            returnObj.put(packageName, isInstalled);
        }
        CommonModuleUtils.SendMessageWithParametersInGLThread("checkListOfGameInstalledStatus", returnObj);
    }

    /**
     * A repeated name is checked and counted again, so ["a","a","b"] with only a installed gives
     * 2, and an empty array gives 0.
     */
    public void ___checkNumerOfGameInstalled___(JSONObject parameterObj) throws JSONException {
        JSONArray packageList = parameterObj.getJSONArray("packageNames");
        int numberOfGamesInstalled = 0;
        for (int i = 0; i < packageList.length(); i++) {
            String packageName = packageList.getString(i);
            boolean isInstalled = isPackageInstalled(packageName);
            if (isInstalled) {
                numberOfGamesInstalled += 1;
            }
        }
        JSONObject returnObj = new JSONObject();
        returnObj.put("numberOfGamesInstalled", numberOfGamesInstalled);
        CommonModuleUtils.SendMessageWithParametersInGLThread("numberOfGameInstalledStatus", returnObj);
    }

    /**
     * Each name maps to an object holding kIsInstalled and kIsCurrentGame, which lets the caller
     * pick this game out of the list.
     */
    public void ___checkAllGamesInstalled___(JSONObject parameterObj) throws JSONException {
        JSONArray packageList = parameterObj.getJSONArray("packageNames");
        JSONObject returnObj = new JSONObject();

        for (int i = 0; i < packageList.length(); i++) {
            String packageName = packageList.getString(i);
            boolean isInstalled = isPackageInstalled(packageName);
            boolean isCurrent = isCurrentGame(packageName);

            JSONObject obj = new JSONObject();
            obj.put("kIsInstalled", isInstalled);
            obj.put("kIsCurrentGame", isCurrent);

            returnObj.put(packageName, obj);
        }
        CommonModuleUtils.SendMessageWithParametersInGLThread("checkAllGamesInstalledStatus", returnObj);
    }

    public void ___launchApp___(JSONObject parameterObj) throws JSONException {
        PackageManager packageManager = activity.getPackageManager();
        // getLaunchIntentForPackage yields null when the package is not installed or has no
        // launcher activity; startActivity then does nothing and no reply is sent.
        final Intent intent = packageManager.getLaunchIntentForPackage(parameterObj.getString("packageName"));
        startActivity(activity, intent);
    }

    /**
     * Returns silently on a null intent, so an attempt to launch an app that cannot be started
     * raises no error.
     */
    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
