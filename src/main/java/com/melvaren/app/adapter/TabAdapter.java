/*
 * Serves a fixed array of BaseFragment tabs to a FragmentPagerAdapter. The page count is the array
 * length, and each position returns that tab as its fragment, with the tab's getPageName() as the
 * page title.
 */
package com.melvaren.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvaren.app.base.BaseFragment;

public class TabAdapter extends FragmentPagerAdapter {
    private BaseFragment[] tabs;
    public TabAdapter(FragmentManager fm,BaseFragment[] tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return getTab(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position].getPageName();
    }

    public BaseFragment getTab(int position) {
        // Position must be from 0 to tabs.length - 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return tabs[position];
    }

    @Override
    public int getCount() {
        return tabs.length;
    }
}
