package com.melvaren.app.view;

/**
 * 加载数据遇到错误, 空布局
 */

public interface EmptyView extends BaseView {

}
