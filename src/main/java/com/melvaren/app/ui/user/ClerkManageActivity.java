/*
 * A clerk-management page that only supplies its page name to BaseActivity and a start helper that
 * launches it from any Context.
 */
package com.melvaren.app.ui.user;

import android.content.Context;
import android.content.Intent;

import com.melvaren.app.base.BaseActivity;

public class ClerkManageActivity extends BaseActivity {

    @Override protected String getPageName() {
        return "店员管理";
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ClerkManageActivity.class);
        context.startActivity(intent);
    }

}
