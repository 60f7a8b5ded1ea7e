/*
 * View contract that displays one string of text.
 */
package com.melvaren.app.view;

/**
 * 显示一般的文本
 */

public interface TextView2 extends BaseView {

    void showText(String text);
}
