/*
 * Builds text from hardware key events, such as those a keyboard-style barcode scanner sends, and
 * hands the finished string to a listener. Each key-down is mapped to a character and appended to
 * a buffer. Enter commits on the handler's next turn. Any other key except Back restarts a 700 ms
 * timer, so a pause in input also commits. Shift key events are tracked to choose capitals and
 * alternate symbols. The listener is held weakly, and the buffer is emptied after every commit,
 * whether or not a listener received it.
 */
package com.melvaren.app.helper.scan;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

public class KeyScanner {

    private WeakReference<ScanListener> listenerRef;

    /**
     * Filled by onKeyEvent and read and emptied by commitScan.
     */
    private StringBuffer buffer = new StringBuffer();

    public void setListener(ScanListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * The no-argument Handler binds to the Looper of the creating thread, so this object must be
     * built on a thread that has a Looper.
     */
    private final Handler handler = new Handler();

    private final Runnable commitRunnable = new Runnable() {
        @Override
        public void run() {
            commitScan();
        }
    };

    private void commitScan() {
        // Enter adds no character, so Enter on an empty buffer delivers an empty string.
        String result = buffer.toString();
        Log.d("ehart", "onScanSuccess : " + result);
        if (listenerRef != null && listenerRef.get() != null) {
            ScanListener listener = listenerRef.get();
            if (listener != null) {
                listener.onScanned(result);
            }
        }
        // Cleared after the listener runs, so the listener sees the full string and the next scan
        // starts empty.
        buffer.setLength(0);
    }

    public boolean onKeyEvent(KeyEvent event) {
        boolean handled = false;
        int keyCode = event.getKeyCode();
        // Runs for both down and up events, so releasing Shift is seen even though only down
        // events add characters.
        updateShiftState(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            char c = toChar(event);
            // Zero marks an unmapped key; it adds nothing but still reaches the switch, so a Shift
            // press also restarts the timer and returns true.
            if (c != 0) {
                buffer.append(c);
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    // Cancels any pending timed commit so the scan is delivered only once.
                    handler.removeCallbacks(commitRunnable);
                    handler.post(commitRunnable);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back is left unhandled so the system still acts on it.
                    break;
                default:
                    // 输入停顿后提交扫码结果
                    handler.removeCallbacks(commitRunnable);
                    // 10 × 70 = 700 ms of silence before the buffer is committed.
                    handler.postDelayed(commitRunnable, 10 * 70);
                    handled = true;
                    break;
            }
        }
        // Up events always return false.
        return handled;
    }

    private boolean shiftPressed;

    /**
     * Only Shift keys change the state; any Shift event other than a key-down clears it.
     */
    private void updateShiftState(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT ) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                shiftPressed = true;
            } else {
                shiftPressed = false;
            }
        }
    }

    private char toChar(KeyEvent event) {
        char c = 0;
        int keyCode = event.getKeyCode();
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // Relies on KEYCODE_A to KEYCODE_Z being contiguous: KEYCODE_C with Shift gives 'A' +
            // 2 = 'C', and 'c' without Shift.
            c = (char) ((shiftPressed ? 'A' : 'a') + keyCode - KeyEvent.KEYCODE_A);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digits ignore Shift, so Shift with 1 still gives '1'.
            c = (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        } else {
            // Any key not listed here stays 0 and is dropped.
            switch (keyCode) {
                case KeyEvent.KEYCODE_PERIOD:
                    c = '.';
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    c = shiftPressed ? '_' : '-';
                    break;
                case KeyEvent.KEYCODE_BACKSLASH:
                    c = shiftPressed ? '|' : '\\';
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    c = '/';
                    break;
            }
        }
        return c;
    }

    public interface ScanListener {
        void onScanned(String result);
    }
}
