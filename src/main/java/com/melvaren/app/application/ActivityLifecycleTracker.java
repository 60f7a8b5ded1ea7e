/*
 * Follows each activity's life once it is registered with the application. A created activity is
 * pushed onto ActivityStack and registers the one shared ActionReceiver; a destroyed activity is
 * removed and unregisters it. A received action only sets pendingPrompt, and the next activity to
 * resume clears that flag and starts ProtectPasswordLauncher.
 */
package com.melvaren.app.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melvaren.app.receiver.ActionReceiver;
import com.melvaren.app.ui.password.ProtectPasswordLauncher;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private boolean pendingPrompt = false;

    private ActionReceiver actionReceiver = new ActionReceiver() {
        @Override
        public void onAction() {
            super.onAction();
            pendingPrompt = true;
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().push(activity);
        activity.registerReceiver(actionReceiver, ActionReceiver.filter);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (pendingPrompt) {
            pendingPrompt = false;
            // The flag is cleared even when the resumed activity is a ProtectPasswordLauncher, so
            // in that case no second launcher is started on top of it.
            if (!(activity instanceof ProtectPasswordLauncher)) {
                ProtectPasswordLauncher.start(activity, 4);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().remove(activity);
        activity.unregisterReceiver(actionReceiver);
    }
}
