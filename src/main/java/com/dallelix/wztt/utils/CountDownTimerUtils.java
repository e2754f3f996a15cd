/*
 * Drives a countdown shown on a TextView, such as a resend-code button. Each tick disables clicks
 * and shows the remaining whole seconds, with the leading characters colored white. When the
 * countdown finishes, the label switches to the resend prompt and clicks are allowed again.
 */
package com.dallelix.wztt.utils;

import android.os.CountDownTimer;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dallelix.wztt.R;

public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;

    /**
     * 参数 millisInFuture 倒计时总时间（如60S，120s等）
     * 参数 countDownInterval 渐变时间（每次减1s）
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division drops the fraction, so 59,400 ms left shows as 59 followed by the
        // seconds suffix.
        mTextView.setText(millisUntilFinished / 1000 + "秒");
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(TGAppHelper.getContext().getResources().getColor(R.color.white));
        // Colors characters 0 and 1 of the label; for "45秒" that is the two digits.
        spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        // Re-enables the view that each tick disabled, so the user can request a new code.
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);
    }
}
