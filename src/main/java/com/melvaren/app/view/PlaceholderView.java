package com.melvaren.app.view;

/**
 * 无数据占位页
 */

public interface PlaceholderView extends BaseView {

}
