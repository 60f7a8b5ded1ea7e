/*
 * Keeps one lazily created list of live activities, newest first, so other code can ask whether
 * any activity is still alive.
 */
package com.melvaren.app.application;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityStack {

    private static ActivityStack instance;

    private LinkedList<Activity> activities = new LinkedList<>();

    private ActivityStack() {
    }

    public synchronized static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    public void push(Activity activity) {
        // Adds at the front; remove drops only the first matching entry.
        activities.addFirst(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public boolean isEmpty() {
        return activities.isEmpty();
    }
}
