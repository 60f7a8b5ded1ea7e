package com.melvaren.app.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时半透明, 抬起或取消时恢复, 作为触摸反馈; 不消费事件, 点击照常处理
 */
public class TouchFeedbackListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
        return false;
    }
}
