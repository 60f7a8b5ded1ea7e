/*
 * Holds a process-wide printer mode as a static int: 0 means none (the default), 1 USB and 2
 * Bluetooth. Any other value makes isModeSet true while none of the three checks match.
 */
package com.melvaren.app.helper;

public class PrinterMode {
    private static int mode = 0;

    public static void setMode(int m) {
        mode = m;
    }

    public static boolean isUsbMode() {
        return mode == 1;
    }

    public static boolean isBluetoothMode() {
        return mode == 2;
    }

    public static boolean isNoneMode() {
        return mode == 0;
    }


    public static boolean isModeSet() {
        return mode != 0;
    }
}
