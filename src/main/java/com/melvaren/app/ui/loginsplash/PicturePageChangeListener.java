package com.melvaren.app.ui.loginsplash;

import android.support.v4.view.ViewPager;

/**
 * 图片翻页后, 文字页延时跟着翻到同一页
 */
class PicturePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final LoginSplashActivity activity;

    PicturePageChangeListener(LoginSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.textPager.getCurrentItem() != position) {
            activity.switchPage(activity.textPager, position);
        }
    }
}
