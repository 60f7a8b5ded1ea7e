/*
 * Pages a fixed list of prebuilt views in a ViewPager. The page object for each position is the
 * view itself. It is added to the container when instantiated and removed when destroyed, which is
 * why isViewFromObject compares by identity.
 */
package com.melvaren.app.ui.secondscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<View> pageViews;
    private LayoutInflater inflater;

    public BannerPagerAdapter(Context context, List<View> list) {
        this.pageViews = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The page count follows the list passed to the constructor, which is stored as given
        // rather than copied.
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
