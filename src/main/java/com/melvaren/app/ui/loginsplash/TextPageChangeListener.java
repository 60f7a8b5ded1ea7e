package com.melvaren.app.ui.loginsplash;

import android.support.v4.view.ViewPager;

/**
 * 文字翻页后, 图片页延时跟着翻到同一页
 */
class TextPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final LoginSplashActivity activity;

    TextPageChangeListener(LoginSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.picturePager.getCurrentItem() != position) {
            activity.switchPage(activity.picturePager, position);
        }
    }
}
