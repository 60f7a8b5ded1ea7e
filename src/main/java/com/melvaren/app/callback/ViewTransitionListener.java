package com.melvaren.app.callback;

import android.view.View;

/**
 * 说明: 布局切换监听接口
 */
public interface ViewTransitionListener {
    /**
     * 显示过渡动画
     */
    void onShowTransition(View source, View target);

    /**
     * 隐藏过渡动画
     */
    void onHideTransition(View source, View target);

    /**
     * 交换过渡动画
     */
    void onSwapTransition(View source, View target);
}
