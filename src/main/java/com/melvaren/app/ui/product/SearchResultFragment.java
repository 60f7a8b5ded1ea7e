package com.melvaren.app.ui.product;

import com.melvaren.app.bean.ChooseProductItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选商品界面的搜索结果: 起初是全部商品, 之后显示 setResults 交来的结果; 点商品同分类页
 */
public class SearchResultFragment extends ProductListFragment {

    public static SearchResultFragment newInstance(ArrayList<ChooseProductItem> items, int manifestType) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(buildArguments(items, manifestType));
        return fragment;
    }

    public void setResults(List<ChooseProductItem> result) {
        showItems(result);
    }
}
