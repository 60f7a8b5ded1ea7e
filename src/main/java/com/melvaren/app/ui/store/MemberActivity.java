/*
 * Member information screen that only supplies its page name to BaseActivity.
 */
package com.melvaren.app.ui.store;

import com.melvaren.app.base.BaseActivity;

public class MemberActivity extends BaseActivity {

    @Override
    protected String getPageName() {
        return "成员信息页面";
    }
}
