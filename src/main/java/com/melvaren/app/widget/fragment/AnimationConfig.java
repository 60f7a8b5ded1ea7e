package com.melvaren.app.widget.fragment;

/**
 * Fragment切换动画配置: 打开时进入/退出, 返回时进入/退出的动画资源, 0表示无动画
 */
public class AnimationConfig {

    protected int enterAnim;
    protected int exitAnim;
    protected int popEnterAnim;
    protected int popExitAnim;

    public AnimationConfig() {
    }

    public AnimationConfig(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.popEnterAnim = popEnterAnim;
        this.popExitAnim = popExitAnim;
    }

    public int getOpenEnterAnim() {
        return enterAnim;
    }

    public int getOpenExitAnim() {
        return exitAnim;
    }

    public int getCloseEnterAnim() {
        return popEnterAnim;
    }

    public int getCloseExitAnim() {
        return popExitAnim;
    }
}
