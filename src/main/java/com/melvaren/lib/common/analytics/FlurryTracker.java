/*
 * Wraps the Flurry Agent SDK in static calls that share one key held in a class field. Callers
 * bind the key first, then call initFlurry, then start sessions and log events, page views and
 * errors. Every session and logging method checks that a key was bound; if it is null or empty,
 * the call only writes a debug line and never reaches the SDK. Each forwarded call is followed by
 * a debug log under the same tag, usually with the current session id.
 */
package com.melvaren.lib.common.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Date;

/**
 * flurry 追踪统计
 * <p/>
 * Publish the core Flurry Agent SDK methods corresponding to the {@code FlurryAgent} class and methods
 */
public class FlurryTracker {

    /**
     * Null until bindFlurry runs; TextUtils.isEmpty treats null and "" alike, so either value
     * turns the gated methods into log-only calls.
     */
    private static String flurryKey = null;


    /**
     * Enables or disables debug logging from the Flurry Agent SDK.
     * </br>
     * </br>
     *
     * @method setLogEnabled
     * @param isDebugLogEnabled Set to true to enable debug logging and false to disable.
     */
    public static void setLogEnabled(boolean isDebugLogEnabled) {
        // No key check here, so this may be called before bindFlurry and initFlurry.
        FlurryAgent.setLogEnabled(isDebugLogEnabled);
        Log.d("MMRTrace", "FlurryAgent.setLogEnabled");
    }


    public static void bindFlurry(String apiKey) {
        // Only stores the key, and a later call replaces it; nothing reaches the SDK until
        // initFlurry is called.
        flurryKey = apiKey;
        Log.d("MMRTrace", "FlurryAgent.bindFlurry");
    }


    /**
     * Initializes the Flurry Agent SDK with the bound key.
     * </br>
     * </br>
     *
     * @param context The current Context.
     * @method init
     */
    public static synchronized void initFlurry(Context context) {
        // Passes whatever flurryKey holds, null included, so bindFlurry must come first. The
        // method is synchronized on the class, so two init calls never overlap.
        FlurryAgent.init(context, flurryKey);
        // Switched on again on every init call, after the SDK has been initialized.
        FlurryAgent.setCaptureUncaughtExceptions(true);
        Log.d("MMRTrace", "FlurryAgent.init");
    }


    /**
     * Starts a session.
     * </br>
     * </br>
     *
     * @param context The current Context.
     * @method onStartSession
     */
    public static void onStartSession(Context context) {
        // Without a key, no session is started and only a log line is written.
        if (TextUtils.isEmpty(flurryKey)) {
            Log.d("MMRTrace", "FlurryAgent.onStartSession#flurryKey is empty. invoke bindFlurry");
        } else {
            FlurryAgent.onStartSession(context);
            // The session id is read after the start call, so the log shows the id the SDK reports
            // once the session has begun.
            Log.d("MMRTrace", "FlurryAgent.onStartSession" + FlurryAgent.getSessionId());
        }
    }


    /**
     * Terminates the current session.
     * </br>
     * </br>
     *
     * @param context The current Context.
     * @method onEndSession
     */
    public static void onEndSession(Context context) {
        if (TextUtils.isEmpty(flurryKey)) {
            Log.d("MMRTrace", "FlurryAgent.onEndSession#flurryKey is empty. invoke bindFlurry");
        } else {
            FlurryAgent.onEndSession(context);
            Log.d("MMRTrace", "FlurryAgent.onEndSession" + FlurryAgent.getSessionId());
        }
    }


    /**
     * Records an application event.
     * </br>
     * </br>
     *
     * @param eventId      The event name that distinguishes events you'd like to track.
     * @param isTimedEvent Whether the event is timed; a timed event is ended by {@code endTimedEvent()}.
     * @method logEvent
     */
    public static void logEvent(String eventId, boolean isTimedEvent) {
        if (TextUtils.isEmpty(flurryKey)) {
            Log.d("MMRTrace", "FlurryAgent.logEvent#flurryKey is empty. invoke bindFlurry");
        } else {
            FlurryAgent.logEvent(eventId, isTimedEvent);
            Date currentTime = new Date();
            // The local time is used only in the log line; untimed events log an empty start time.
            String startTime = isTimedEvent ? currentTime.toString() : "";
            Log.d("MMRTrace", "FlurryAgent.logEvent : " + FlurryAgent.getSessionId() + " event:" + eventId + " starttime:" + startTime);
        }
    }


    /**
     * Ends a timed application event.
     * </br>
     * </br>
     *
     * @param eventId The event name used in an earlier {@code logEvent()} call with <code>isTimedEvent = true</code>.
     * @method endTimedEvent
     */
    public static void endTimedEvent(String eventId) {
        if (TextUtils.isEmpty(flurryKey)) {
            Log.d("MMRTrace", "FlurryAgent.endTimedEvent#flurryKey is empty. invoke bindFlurry");
        } else {
            // Pairs with a logEvent call for the same eventId made with isTimedEvent set to true.
            FlurryAgent.endTimedEvent(eventId);
            Date currentTime = new Date();
            String endTime = currentTime.toString();
            Log.d("MMRTrace", "FlurryAgent.endTimedEvent : " + FlurryAgent.getSessionId() + " event:" + eventId + " endtime:" + endTime);
        }
    }


    /**
     * Records a page view and logs the page name as an event.
     * </br>
     * </br>
     *
     * @method onPageView
     */
    public static void onPageView(String pageName) {
        if (TextUtils.isEmpty(flurryKey)) {
            Log.d("MMRTrace", "FlurryAgent.onStartSession#flurryKey is empty. invoke bindFlurry");
        } else {
            // Each call makes two SDK records: a page view and an untimed event named after the
            // page.
            FlurryAgent.onPageView();
            FlurryAgent.logEvent(pageName);
            Log.d("MMRTrace", "FlurryAgent.onPageView : " + FlurryAgent.getSessionId() + " page:" + pageName);
        }
    }


    /**
     * Records a user exception in an application as an error.
     * </br>
     * </br>
     *
     * @param errorId        The name used to identify distinct types of errors.
     * @param errorMessage   A string description of the error.
     * @param throwable      The {@link java.lang.Throwable} that triggered this error event.
     * @method onError
     */
    public static void logError(String errorId, String errorMessage, Throwable throwable) {
        if (TextUtils.isEmpty(flurryKey)) {
            Log.d("MMRTrace", "FlurryAgent.onError#flurryKey is empty. invoke bindFlurry");
        } else {
            FlurryAgent.onError(errorId, errorMessage, throwable);
            String exceptionText;
            // The throwable goes to the SDK as given, null included; this check only keeps the log
            // line from calling toString on null.
            if (throwable != null)
                exceptionText = throwable.toString();
            else
                exceptionText = "";
            Log.d("MMRTrace", "FlurryAgent.onError : " + FlurryAgent.getSessionId() + " error:" + errorId + " message:" + errorMessage + "exception:" + exceptionText);
        }
    }
}
