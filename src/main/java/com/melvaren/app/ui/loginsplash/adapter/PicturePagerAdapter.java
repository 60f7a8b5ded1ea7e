package com.melvaren.app.ui.loginsplash.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvaren.app.base.GuidePage;
import com.melvaren.app.cashRegister.pad.R;

/**
 * 注册/登录页上方的图片轮播, 与 TextPagerAdapter 的文字逐页对应
 */
public class PicturePagerAdapter extends FragmentPagerAdapter {

    private static final int[] PICTURES = {
            R.drawable.guide_muiti_store, R.drawable.guide_cloud_backup, R.drawable.guide_synchronized
    };

    public PicturePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return GuidePage.newInstance(PICTURES[position], 0, 0);
    }

    @Override
    public int getCount() {
        return PICTURES.length;
    }
}
