/*
 * Screen for ledger information, opened through start with no extras; it defines only its launcher
 * and its page name.
 */
package com.melvaren.app.ui.user;

import android.content.Context;
import android.content.Intent;

import com.melvaren.app.base.BaseActivity;

/**
 * 显示账本信息
 */
public class BookInfoActivity extends BaseActivity {


    public static void start(Context context) {
        Intent intent = new Intent(context, BookInfoActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected String getPageName() {
        return "基本信息";
    }
}
