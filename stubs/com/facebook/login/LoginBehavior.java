/*
 * Stand-in for the Facebook SDK (sign-in service).
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
