/*
 * Stand-in for the Flurry analytics SDK (not served by any registry): only the members the app
 * calls. It sends nothing anywhere; events and page views go to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static String sessionId;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init " + apiKey);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void onStartSession(Context context) {
        sessionId = UUID.randomUUID().toString();
        log("session start " + sessionId);
    }

    public static void onEndSession(Context context) {
        log("session end " + sessionId);
        sessionId = null;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void onPageView() {
        log("page view");
    }

    public static void logEvent(String eventId) {
        log("event " + eventId);
    }

    public static void logEvent(String eventId, boolean timed) {
        log("event " + eventId + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        log("end event " + eventId);
    }

    public static void onError(String errorId, String message, Throwable throwable) {
        log("error " + errorId + ": " + message);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
