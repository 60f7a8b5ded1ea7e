package com.melvaren.app.ui.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvaren.app.base.GuidePage;
import com.melvaren.app.cashRegister.pad.R;

/**
 * 引导页的三页(多店铺、云端备份、多设备同步), 同时交给 GuideActivity.pages
 */
class GuidePagerAdapter extends FragmentPagerAdapter {

    private final GuidePage[] pages;

    GuidePagerAdapter(GuideActivity activity, FragmentManager fm) {
        super(fm);
        pages = new GuidePage[]{
                GuidePage.newInstance(R.drawable.guide_muiti_store, R.string.title_multi_store, R.string.description_multi_store),
                GuidePage.newInstance(R.drawable.guide_cloud_backup, R.string.title_cloud_backup, R.string.description_cloud_backup),
                GuidePage.newInstance(R.drawable.guide_synchronized, R.string.title_synchronized, R.string.description_synchronized)
        };
        activity.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}
