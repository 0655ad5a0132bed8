/*
 * Stand-in for the Facebook SDK (sign-in service): the SDK's settings.
 */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {
    private static boolean isDebugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void setIsDebugEnabled(boolean enabled) {
        isDebugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
