package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvaren.app.util.DensityUtil;

/**
 * 贴在另一个 View 角上的圆形数字角标. 创建时把目标 View 换成一个 FrameLayout, 里面放目标和角标;
 * 刚创建时不显示.
 */
public class BadgeTextView extends TextView {

    private boolean badgeShown;

    public BadgeTextView(Context context, View target) {
        super(context);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int padding = DensityUtil.dpToPx(context, 4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(DensityUtil.dpToPx(context, 18));
        setBadgeColor(0xFFFF0000);
        setBadgePosition(2);
        setVisibility(GONE);
        wrapTarget(target);
    }

    private void wrapTarget(View target) {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        group.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        group.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    public void setBadgeColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dpToPx(getContext(), 9));
        background.setColor(color);
        setBackground(background);
    }

    /**
     * @param position 1 左上, 2 右上, 3 左下, 4 右下, 其他 居中
     */
    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case 1:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 3:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 4:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                gravity = Gravity.CENTER;
                break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.dpToPx(getContext(), 18), gravity);
        setLayoutParams(params);
    }

    public void show() {
        badgeShown = true;
        setVisibility(VISIBLE);
    }

    public void hide() {
        badgeShown = false;
        setVisibility(GONE);
    }

    /**
     * 角标是否在显示(show 之后、hide 之前), 与目标 View 是否在屏幕上无关
     */
    @Override
    public boolean isShown() {
        return badgeShown;
    }
}
