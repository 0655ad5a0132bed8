/*
 * Stand-in for the game engine's helper: the engine's saved key-values, kept in
 * SharedPreferences; writes are held until flush().
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    static void init(Context context) {
        preferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public static void flush() {
        editor.commit();
    }
}
