/*
 * Runs a countdown on the button that requests a verification code: while counting, the button is
 * unclickable, grey and labelled with the seconds left; on finish it is clickable again with a
 * retry label. Counting begins only when the inherited start() is called.
 */
package com.px.ui;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

/**
 * 获取验证码的计时回调
 */

public class CountDownTimerUtils extends CountDownTimer {
    private Button mButton;
    private TextView mTextView;

    /**
     * 参数 Button 即为 发送验证码 的Button
     * @param button
     * @param millisInFuture
     * @param countDownInterval
     */
    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mButton = button;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        //设置不可点击
        mButton.setClickable(false);
        //设置倒计时时间
        mButton.setText(millisUntilFinished / 1000 + "秒后获取");
        mButton.setBackgroundColor(0xFFA9A9A9);
        SpannableString spannableString = new SpannableString(mButton.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Colors the first two characters red: with 59500 ms left the label is "59秒后获取" and "59"
        // turns red, but with 5500 ms left it is "5秒后获取" and the red covers "5秒".
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mButton.setText(spannableString);

    }

    @Override
    public void onFinish() {
        mButton.setText("重新获取");
        mButton.setClickable(true);//重新获得点击
        mButton.setBackgroundColor(0xFF41B28A);
    }
}
