/*
 * Main cocos2d-x activity that starts the game's Java modules and forwards lifecycle events to
 * them. onCreate publishes itself as the static _context, initialises the modules, and then opens
 * the engine message channel. Facebook results, memory warnings and teardown are passed on to
 * their modules.
 */
package com.obvara.common;

import android.content.Intent;
import android.os.Bundle;

import com.easyndk.classes.AndroidNDKHelper;
import com.obvara.analytics.ModuleAnalytics;
import com.obvara.configurationstorage.ModuleConfigurationStorage;
import com.obvara.facebook.ModuleFacebook;
import com.obvara.inapppurchase.InAppPurchaseHandler;
import com.obvara.installationdetection.ModuleInstallationDetection;
import com.obvara.localnotification.ModuleLocalNotification;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class ModuleCommon extends Cocos2dxActivity {
    private static final String TAG = ModuleCommon.class.getSimpleName();

    public static ModuleCommon _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CommonModuleUtils reads this static, so it must be set before anything below can reach
        // those helpers.
        _context = this;

        new ModuleConfigurationStorage().initialize();
        ModuleAnalytics.initialize();
        ModuleFacebook.initialize();
        new ModuleInstallationDetection().initialize();
        ModuleLocalNotification.initialize();

        // Engine messages reach this activity only from here on, after every module above has been
        // initialised.
        AndroidNDKHelper.AddNDKReceiver(this, "ndk-receiver-common-module");
        ModuleFacebook.resumeSession();
    }

    /**
     * The engine sends this once the configuration is loaded; it starts what reads the
     * configuration.
     */
    public void ___initializeModules___(JSONObject params) {
        LogWrapper.d(TAG, "initializeModules");
        InAppPurchaseHandler.initialize();
        ModuleAnalytics.initializeAnalytics();
    }

    @Override
    protected void onDestroy() {
        // The purchase handler is torn down before super.onDestroy, while the activity is still
        // intact.
        InAppPurchaseHandler.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ModuleFacebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ModuleAnalytics.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ModuleAnalytics.onTrimMemory(level);
    }
}
