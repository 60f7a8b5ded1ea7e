package com.melvaren.app.ui.store;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 二维码有效期倒计时: 每秒在文本上显示剩余秒数, 到期显示"已过期"; 再次 start 会重新计时
 */
class CountdownTimer {

    private final TextView timerView;

    private CountDownTimer timer;

    CountdownTimer(TextView timerView) {
        this.timerView = timerView;
    }

    void start(int seconds) {
        if (timer != null) {
            timer.cancel();
        }
        timerView.setText(seconds + "s");
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerView.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                timerView.setText("已过期");
            }
        };
        timer.start();
    }
}
