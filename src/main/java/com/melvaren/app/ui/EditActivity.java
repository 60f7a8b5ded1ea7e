package com.melvaren.app.ui;

import android.app.Activity;

import com.melvaren.app.base.BaseActivity;

import java.util.ArrayList;

/**
 * 编辑Activity类，启动方法均为空实现
 */

public class EditActivity extends BaseActivity {

    @Override
    protected String getPageName() {
        return EditActivity.class.getSimpleName();
    }

    /**
     * Every overload does nothing, so no screen opens and a caller waiting on requestCode receives
     * no result.
     */
    public static void start(Activity activity, int requestCode, String extra1, String extra2, boolean extra3, ArrayList<String> allRoodIds) {
    }

    public static void start(Activity activity, int requestCode, String extra1, String extra2, boolean extra3) {
    }

    public static void start(Activity activity, int requestCode, String extra1, String extra2) {
    }
}
