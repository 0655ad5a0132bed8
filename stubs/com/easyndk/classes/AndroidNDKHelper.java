/*
 * Stand-in for the game engine's native bridge (the C++ side is not part of this project).
 * The engine calls a module by receiver name and method name; what the modules send back is
 * kept in order for the host to read, as the engine would take it.
 */
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidNDKHelper {
    private static final String TAG = "AndroidNDKHelper";

    private static final Map<String, Object> receivers = new HashMap<>();

    /** Messages sent to the engine, oldest first: each {"name": ..., "params": ...}. */
    public static final List<JSONObject> sentMessages = new ArrayList<>();

    public static void AddNDKReceiver(Object receiver, String name) {
        receivers.put(name, receiver);
    }

    public static Object getReceiver(String name) {
        return receivers.get(name);
    }

    public static void SendMessageWithParameters(String name, JSONObject params) {
        JSONObject message = new JSONObject();
        try {
            message.put("name", name);
            message.put("params", params == null ? JSONObject.NULL : params);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        sentMessages.add(message);
    }

    /** The engine's entry: calls the public method of that name on the receiver registered under receiverName. */
    public static void receiveEngineMessage(String receiverName, String methodName, JSONObject params) {
        Object receiver = receivers.get(receiverName);
        if (receiver == null) {
            Log.e(TAG, "no receiver named " + receiverName);
            return;
        }
        try {
            Method method = receiver.getClass().getMethod(methodName, JSONObject.class);
            method.invoke(receiver, params);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            Log.e(TAG, "no method " + methodName + " on " + receiverName);
        } catch (InvocationTargetException e) {
            Log.e(TAG, methodName + " failed: " + e.getCause());
        }
    }
}
