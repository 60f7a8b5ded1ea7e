/*
 * Drives a three-step progress strip. Step one pulses from construction, showStepTwo moves the
 * highlight and pulse to step two, showResult marks step three as success or failure, and
 * resetSteps returns to step one. Only one CircleAnimator is kept, and each start stops the
 * previous one. The step-three label holds successText, except after a failed result, when
 * failText and the failure icon replace it until resetSteps.
 */
package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.helper.CircleAnimator;
import com.melvaren.app.res.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:对应微信扫码界面
 */

public class WeixinScanView extends FrameLayout {

    private ImageView stepOneIcon;
    private ImageView stepOneArrow;
    private ImageView stepTwoIcon;
    private ImageView stepTwoArrow;
    private ImageView stepThreeIcon;

    private TextView stepOneText;
    private TextView stepTwoText;
    private TextView stepThreeText;

    /**
     * Kept so resetSteps can restore the success label after a failure overwrote it. Empty until
     * setStepThreeSuccessText is called.
     */
    private String successText = "";
    private String failText = "";

    private View stepOneFrameOne;
    private View stepOneFrameTwo;
    private View stepTwoFrameOne;
    private View stepTwoFrameTwo;

    private CircleAnimator animator;
    private ImageView failedIcon;

    public WeixinScanView(Context context) {
        this(context, null);
    }

    public WeixinScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeixinScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated against this view to get layout params, but attached by the next call instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_weixin_scan,
                this, false);
        addView(view);

        stepOneIcon = (ImageView) view.findViewById(R.id.pay_step_one);
        stepOneArrow = (ImageView) view.findViewById(R.id.pay_step_one_arrow);
        stepTwoIcon = (ImageView) view.findViewById(R.id.pay_step_two);
        stepTwoArrow = (ImageView) view.findViewById(R.id.pay_step_two_arrow);
        stepThreeIcon = (ImageView) view.findViewById(R.id.pay_step_three);

        stepOneText = (TextView) view.findViewById(R.id.pay_step_one_tv);
        stepTwoText = (TextView) view.findViewById(R.id.pay_step_two_tv);
        stepThreeText = (TextView) view.findViewById(R.id.pay_step_three_tv);
        failedIcon = (ImageView) view.findViewById(R.id.pay_failed);
        stepOneFrameOne = view.findViewById(R.id.pay_step_one_frame_one);
        stepOneFrameTwo = view.findViewById(R.id.pay_step_one_frame_two);
        stepTwoFrameOne = view.findViewById(R.id.pay_step_two_frame_one);
        stepTwoFrameTwo = view.findViewById(R.id.pay_step_two_frame_two);

        // Runs from the constructor, so animator is non-null from then on; resetSteps and
        // showResult depend on that when they call stop directly.
        selectStepOne();
    }

    private void selectStepOne() {
        stepOneText.setSelected(true);

        startStepOneAnimation();
    }

    public void setStepOneText(String text) {
        stepOneText.setText(text);
    }

    public void setStepTwoText(String text) {
        stepTwoText.setText(text);
    }

    public void setStepThreeSuccessText(String text) {
        stepThreeText.setText(text);
        successText = text;
    }

    public void setStepThreeFailText(String text) {
        // Only stored here; the label shows this text when showResult(false) runs.
        failText = text;
    }

    private void startStepOneAnimation() {
        if (animator != null) {
            animator.stop();
        }

        List<View> views = new ArrayList<>();
        stepOneFrameOne.setVisibility(VISIBLE);
        stepOneFrameTwo.setVisibility(VISIBLE);
        views.add(stepOneFrameOne);
        views.add(stepOneFrameTwo);

        // These settings are shared with step two: 1000 ms duration, 100 ms start delay, and scale
        // from 0.95 to 1.2.
        animator = new CircleAnimator(views);
        animator.setDuration(1000);
        animator.setStartDelay(100);
        animator.setEndScale(1.2F);
        animator.setStartScale(0.95F);
        animator.start();
    }

    private void startStepTwoAnimation() {
        if (animator != null) {
            animator.stop();
        }

        stepTwoFrameOne.setVisibility(VISIBLE);
        stepTwoFrameTwo.setVisibility(VISIBLE);
        List<View> views = new ArrayList<>();
        views.add(stepTwoFrameOne);
        views.add(stepTwoFrameTwo);

        animator = new CircleAnimator(views);
        animator.setDuration(1000);
        animator.setStartDelay(100);
        animator.setEndScale(1.2F);
        animator.setStartScale(0.95F);
        animator.start();

    }

    public void resetSteps() {
        stepOneArrow.setSelected(false);
        stepTwoIcon.setSelected(false);
        stepTwoArrow.setSelected(false);
        stepThreeText.setSelected(false);
        // Restores the success text, since a failed result leaves failText in this label.
        stepThreeText.setText(successText);

        animator.stop();
        stepTwoFrameOne.setVisibility(GONE);
        stepTwoFrameTwo.setVisibility(GONE);

        // Undoes the icon swap made by showResult(false); after a success the icons are already in
        // this state.
        stepThreeIcon.setVisibility(VISIBLE);
        failedIcon.setVisibility(GONE);

        startStepOneAnimation();
    }

    public void showStepTwo() {
        stepOneArrow.setSelected(true);
        stepTwoIcon.setSelected(true);
        stepTwoText.setSelected(true);

        // The step-two pulse starts before the step-one frames are hidden; startStepTwoAnimation
        // stops the step-one animator first.
        startStepTwoAnimation();
        stepOneFrameOne.setVisibility(GONE);
        stepOneFrameTwo.setVisibility(GONE);
    }

    public void showResult(boolean isOk) {

        if (isOk) {
            stepThreeIcon.setSelected(true);
        } else {
            stepThreeText.setText(failText);
            failedIcon.setVisibility(VISIBLE);
            stepThreeIcon.setVisibility(GONE);
        }
        stepThreeText.setSelected(true);
        stepTwoFrameOne.setVisibility(GONE);
        stepTwoFrameTwo.setVisibility(GONE);
        stepTwoArrow.setSelected(true);
        // Ends the pulse without starting another, so no step animates until resetSteps starts
        // step one again.
        animator.stop();
    }

    /**
     * Stops the current pulse and changes no step state.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.stop();
        }
    }
}
