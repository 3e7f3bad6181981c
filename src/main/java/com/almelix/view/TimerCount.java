package com.almelix.view;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Count-down on a "get code" button: while it runs the button is disabled and shows the seconds
 * left; at the end the button gets its text back and is enabled again.
 */
public class TimerCount extends CountDownTimer {

    private Button button;
    private CharSequence text;

    public TimerCount(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
