package com.melvaren.app.ui.product.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.ui.product.ProductListFragment;
import com.melvaren.app.ui.product.SearchResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 选商品界面的分类页. 页的顺序与分类标签一致, 即分类表键顺序的倒序.
 */
public class ProductPagerAdapter extends FragmentPagerAdapter {

    private List<ArrayList<ChooseProductItem>> pages;
    private int manifestType;
    private SearchResultListener resultListener;

    public ProductPagerAdapter(FragmentManager fm, Map<String, ArrayList<ChooseProductItem>> categories,
                               int manifestType, SearchResultListener resultListener) {
        super(fm);
        this.pages = new ArrayList<>(categories.values());
        Collections.reverse(this.pages);
        this.manifestType = manifestType;
        this.resultListener = resultListener;

        // 全部商品先交出去作为搜索范围, 不需要结果
        if (resultListener != null) {
            List<ChooseProductItem> all = new ArrayList<>();
            for (List<ChooseProductItem> page : pages) {
                all.addAll(page);
            }
            resultListener.onSearch(all, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        ProductListFragment fragment = ProductListFragment.newInstance(pages.get(position), manifestType);
        fragment.setResultListener(resultListener);
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
