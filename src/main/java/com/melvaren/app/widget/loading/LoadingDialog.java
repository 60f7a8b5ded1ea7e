/*
 * A loading dialog that shows an icon and a message from an inflated layout, with the icon
 * rotating while it is shown. The constructor inflates the view, loads the rotation animation once
 * and sizes the window to 130 × 82 dp; setLargeLayout resizes it to 195 × 123 dp. show() starts
 * the animation before the dialog appears and onStop() clears it, so each showing restarts the
 * rotation. Touches outside the dialog do not cancel it.
 */
package com.melvaren.app.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.DensityUtil;

/**
 * Description:加载框
 */
public class LoadingDialog extends Dialog {
    private ImageView iconView;

    private TextView messageView;

    /**
     * Kept so setLargeLayout can convert dp sizes after construction.
     */
    private Context context;

    private Animation rotateAnimation;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        iconView = (ImageView) view.findViewById(R.id.dialog_loading_icon);
        messageView = (TextView) view.findViewById(R.id.dialog_loading_tv);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotating_clockwise);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setLayout(DensityUtil.dpToPx(context, 130), DensityUtil.dpToPx(context, 82));
    }

    /**
     * 大尺寸加载框
     */
    public void setLargeLayout() {
        Window window = getWindow();
        window.setLayout(DensityUtil.dpToPx(context, 195), DensityUtil.dpToPx(context, 123));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        iconView.startAnimation(rotateAnimation);
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        iconView.clearAnimation();
    }
}
