/*
 * Passes one horizontal fade-in resource for the enter and pop-enter slots and one fade-out
 * resource for the exit and pop-exit slots to AnimationConfig.
 */
package com.melvaren.app.widget.fragment;

import com.melvaren.app.resource.base.R;

/**
 * 水平渐显渐入动画配置
 */
public class HorizontalFadeAnimation extends AnimationConfig {

    /**
     * 构造函数
     */
    public HorizontalFadeAnimation () {
        super(
                R.anim.tanslate_horizontal_and_fade_in,
                R.anim.translate_horizontal_and_fade_out,
                R.anim.tanslate_horizontal_and_fade_in,
                R.anim.translate_horizontal_and_fade_out
        );
    }

}
