package com.melvaren.app.ui.loginsplash.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvaren.app.base.GuidePage;
import com.melvaren.app.cashRegister.pad.R;

/**
 * 注册/登录页下方的文字轮播(标题和说明), 与 PicturePagerAdapter 的图片逐页对应
 */
public class TextPagerAdapter extends FragmentPagerAdapter {

    private static final int[][] TEXTS = {
            {R.string.title_multi_store, R.string.description_multi_store},
            {R.string.title_cloud_backup, R.string.description_cloud_backup},
            {R.string.title_synchronized, R.string.description_synchronized}
    };

    public TextPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return GuidePage.newInstance(0, TEXTS[position][0], TEXTS[position][1]);
    }

    @Override
    public int getCount() {
        return TEXTS.length;
    }
}
