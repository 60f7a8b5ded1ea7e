package com.melvaren.app.listener;

/**
 * 说明: 收到操作结果(广播)后结束的界面
 */
public interface ResultCallback {
}
