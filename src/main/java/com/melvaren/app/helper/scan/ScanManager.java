/*
 * A single shared instance that connects FocusManager's key events to one KeyScanner and routes
 * each scan to the registered listener with the highest priority. Listeners are held weakly in a
 * map keyed by priority, and the scanner's listener is recomputed after every change. Because it
 * is fixed at that moment, a higher-priority listener that is collected later is not noticed until
 * the next change.
 */
package com.melvaren.app.helper.scan;

import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ScanManager {
    private static ScanManager instance;

    public static ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    /**
     * One listener per priority: registering at a priority already in use replaces the earlier
     * listener.
     */
    private Map<Integer, WeakReference<KeyScanner.ScanListener>> listeners = new HashMap<>();

    private KeyScanner scanner;

    private ScanManager() {
        scanner = new KeyScanner();
        // keyListener is a field initializer, so it is already set when the constructor body runs.
        FocusManager.getInstance().setKeyListener(keyListener);
    }

    public void register(KeyScanner.ScanListener listener) {
        registerWithPriority(listener, 0);
    }

    public void registerWithPriority(KeyScanner.ScanListener listener, int priority) {
        WeakReference<KeyScanner.ScanListener> listenerRef = new WeakReference<>(listener);
        listeners.put(priority, listenerRef);
        // Installs this manager's listener in FocusManager again at every registration, so key
        // events reach the scanner.
        FocusManager.getInstance().setKeyListener(keyListener);
        scanner.setListener(getTopListener());
    }

    public void unregister() {
        unregisterPriority(0);
    }

    /**
     * Removing a priority that is not present only recomputes the listener.
     */
    public void unregisterPriority(int id) {
        listeners.remove(id);
        scanner.setListener(getTopListener());
    }

    public void clearAll() {
        listeners.clear();
        scanner.setListener(null);
    }

    /**
     * Takes the highest key. If its listener has been collected, removes that entry and tries
     * again. For example, with keys {0, 5} and 5 collected, it removes 5 and returns the listener
     * at 0. An empty map gives null.
     */
    private KeyScanner.ScanListener getTopListener() {
        KeyScanner.ScanListener listenerRef = null;
        if (!listeners.isEmpty()) {
            Set<Integer> keySet = listeners.keySet();
            if (!keySet.isEmpty()) {
                int topId = Collections.max(keySet);
                if (listeners.get(topId).get() == null) {
                    listeners.remove(topId);
                    listenerRef = getTopListener();
                } else {
                    listenerRef = listeners.get(topId).get();
                }
            }
        }
        return listenerRef;
    }


    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return scanner.onKeyEvent(event);
        }
    };
}
