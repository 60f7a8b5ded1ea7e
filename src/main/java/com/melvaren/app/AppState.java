/*
 * Holds one process-wide static flag, which MMRApplication.onCreate resets to false.
 */
package com.melvaren.app;

public class AppState {

    public static boolean initialized = false;
}
