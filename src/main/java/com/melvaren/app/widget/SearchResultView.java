package com.melvaren.app.widget;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.view.BaseView;

import java.util.List;

/**
 * 显示商品搜索结果的界面
 */
public interface SearchResultView extends BaseView {

    void refreshSearchResults(List<ChooseProductItem> result);
}
