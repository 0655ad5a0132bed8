/*
 * Stand-in for the Facebook SDK (sign-in service): the app-events logger; keeps each logged event and purchase.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Each event as {name, valueToSum, parameters}. */
    public final List<Object[]> loggedEvents = Collections.synchronizedList(new ArrayList<Object[]>());
    /** Each purchase as {amount, currency, parameters}. */
    public final List<Object[]> loggedPurchases = Collections.synchronizedList(new ArrayList<Object[]>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        loggedEvents.add(new Object[] {eventName, valueToSum, parameters});
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        loggedPurchases.add(new Object[] {amount, currency, parameters});
    }
}
