/*
 * A lazily created single instance that keeps one bound view focused, so hardware key events land
 * on it. bindView makes the view focusable, sends its key events through one shared listener, and
 * requests focus again whenever the view loses it, unless suppressFocusRestore was called first.
 * restoreFocus clears that flag and posts a new focus request. Key events go to whichever listener
 * setKeyListener stored last; when there is none, the event is reported unhandled.
 */
package com.melvaren.app.helper.scan;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class FocusManager {
    private static FocusManager instance;

    public static FocusManager getInstance() {
        if (instance == null) {
            instance = new FocusManager();
        }
        return instance;
    }

    private FocusManager() {
    }

    private boolean suppressFocus;
    /**
     * Held weakly so the manager does not keep a view alive after its screen is gone; each
     * bindView call replaces the previous view.
     */
    private WeakReference<View> focusViewRef;
    private WeakReference<View.OnKeyListener> keyListenerRef;

    public void bindView(final View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Replaces any key listener already set on the view.
        view.setOnKeyListener(keyListener);
        focusViewRef = new WeakReference<>(view);
        // Clears any pending suppression and asks focus for the new view.
        restoreFocus();

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("ehart", "onFocusChange : hasFocus:" + hasFocus + " ; isRequestFocus:" + suppressFocus);
                // The request is posted, not made at once, so it runs after the current focus
                // change has finished.
                if (!suppressFocus && !hasFocus) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            view.requestFocus();
                        }
                    });
                }
            }
        });
    }

    public void suppressFocusRestore() {
        suppressFocus = true;
    }

    /**
     * When no view is bound, or the bound one has been collected, this only clears the flag.
     */
    public void restoreFocus() {
        suppressFocus = false;
        if (focusViewRef != null && focusViewRef.get() != null) {
            // Reads the reference once into a local, so the view cannot be cleared between the
            // check and its use.
            final View view = focusViewRef.get();
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocus();
                    }
                });

            }
        }
    }

    public void setKeyListener(View.OnKeyListener listener) {
        // Held weakly, so the caller must keep its own strong reference or forwarding stops once
        // the listener is collected.
        keyListenerRef = new WeakReference<>(listener);
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyListenerRef != null && keyListenerRef.get() != null) {
                View.OnKeyListener listener = keyListenerRef.get();
                if (listener != null) {
                    return listener.onKey(v, keyCode, event);
                }
            }
            // False lets the view handle the key in its normal way.
            return false;
        }
    };
}
