package com.melvaren.app.callback;

/**
 * 说明: View回调接口的基类
 */
public interface BaseView {
}
