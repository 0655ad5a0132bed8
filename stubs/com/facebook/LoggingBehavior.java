/*
 * Stand-in for the Facebook SDK (sign-in service).
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
