/*
 * Stand-in for Firebase Crashlytics (crash reporting): keeps log lines, custom keys (last value)
 * and recorded exceptions.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    public final List<String> logs = new ArrayList<>();
    public final Map<String, String> customKeys = new HashMap<>();
    public final List<Throwable> recordedExceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
        logs.add(message);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    /**
     * A null throwable is added to the list here, whereas Crashlytics logs a warning and ignores
     * it.
     */
    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }
}
