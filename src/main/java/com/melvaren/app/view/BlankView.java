package com.melvaren.app.view;

/**
 * 空白页
 */

public interface BlankView extends BaseView {

}
