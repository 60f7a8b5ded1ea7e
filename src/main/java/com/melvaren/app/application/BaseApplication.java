/*
 * Empty Application subclass that MMRApplication extends.
 */
package com.melvaren.app.application;

import android.app.Application;

public class BaseApplication extends Application {
}
