package com.melvaren.app.view;

/**
 * 说明: 收到操作结果(广播)后带结果结束的界面
 */
public interface ResultCallback {
}
