package com.melvaren.app.base;

/**
 * 说明: 动画Fragment的扩展基类
 */
public abstract class ShowHideFragment extends AnimatedFragment {

    /**
     * 供子类重写的回调
     */
    public void unregisterReceiver() {

    }

    /**
     * 供子类重写的回调
     */
    public void onHide() {

    }
}
