/*
 * A drag layout that always springs back: on release it animates closed whatever the offset, so
 * pulling only shows the first child for a moment. Animation steps are 1.3 times larger than the
 * base layout's, and setHeadOffset shifts every child down by a dp value converted to pixels.
 */
package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.app.util.DensityUtil;

public class HeadRelativeLayout extends DraggableRelativeLayout {

    public HeadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadRelativeLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    /**
     * 是否开启拖动阻尼效果, 这里初始状态为false, 默认不启用阻尼效果
     *
     * @param open 是否开启
     */
    public void setDampingEffect(boolean open) {
        this.dampingEffect = open;
    }

    public void setHeadOffset(float offset) {
        this.headOffset = DensityUtil.dpToPx(getContext(), offset);
    }

    @Override
    protected void settle() {
        animateClose();
    }

    @Override
    protected float calculateDamping(float startOffset, float targetOffset, float dragOffset) {
        return (float) (super.calculateDamping(startOffset, targetOffset, dragOffset) * 1.3);
    }
}
