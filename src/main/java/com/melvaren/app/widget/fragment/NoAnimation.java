/*
 * Runs the no-argument AnimationConfig constructor, then sets all four animation ids to 0.
 */
package com.melvaren.app.widget.fragment;

/**
 * 没有动画配置
 */
public class NoAnimation extends AnimationConfig {

    /**
     * 构造函数
     */
    public NoAnimation() {
        super();
        enterAnim = 0;
        exitAnim = 0;
        popEnterAnim = 0;
        popExitAnim = 0;
    }

}
