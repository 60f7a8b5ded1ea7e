/*
 * Deprecated activity that gives its base class a fixed page name; its static start method has an
 * empty body.
 */
package com.melvaren.app.ui.password;

import android.content.Context;

import com.melvaren.app.base.BaseActivity;

@Deprecated
public class ProtectPasswordLauncher extends BaseActivity {

    public static void start(Context context, int requestCode) {
    }

    @Override
    protected String getPageName() {
        return "ProtectPasswordActivity";
    }
}
