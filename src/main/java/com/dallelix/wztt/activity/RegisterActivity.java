/*
 * Registration screen where the user enters a phone number, an SMS code and a password. The
 * send-code button validates the phone and disables itself before requesting an SMS; success
 * starts a 60-second countdown on the button, and failure re-enables it. The register button
 * validates all three fields, shows a progress dialog and registers through TGUserCache; success
 * opens MainActivity. A text watcher keeps the username clear icon in step with the field's text,
 * and Baidu statistics are told when the page resumes and pauses.
 */
package com.dallelix.wztt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.cache.TGUserCache;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.ui.activity.MainActivity;
import com.dallelix.wztt.utils.CountDownTimerUtils;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.ValidUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

    private TextView mMsg;
    private Button   mRegister;
    private TextView mSendCode;
    private ImageView mBack,mUser_del;
    private EditText mUserName;
    private EditText mSmsCode;
    private EditText mPassword;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void bindViews() {
        mBack     = get(R.id.text_back);
        mMsg      = get(R.id.text_msg);
        mUserName = get(R.id.username);
        mSmsCode   = get(R.id.text_reward);
        mPassword = get(R.id.text_password);
        mSendCode    = get(R.id.bound_tv_count);
        mRegister = get(R.id.login_regist);
        mUser_del = get(R.id.user_del);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        // 末尾四个字（用户协议）高亮显示
        String msg = "点击注册，即表示您已阅读并同意用户协议";
        SpannableStringBuilder msgBuilder = new SpannableStringBuilder(msg);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_light_green));
        // msg has 19 characters, so the span covers indexes 15 to 19, the four characters of "user
        // agreement"; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
        msgBuilder.setSpan(foregroundColorSpan, msg.length()-4, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMsg.setText(msgBuilder);

        // Sets the clear icon for whatever text the field starts with, since the watcher only
        // reacts to later edits.
        isShowClearIcon(mUserName.getText().toString());

    }

    @Override
    protected void setListener() {

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The whole message is clickable, not only the highlighted part; it opens the agreement
        // page with its URL and title.
        mMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this,CommonWBActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",TGHttpClient.user_agree);
                bundle.putString("title","用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNum = mUserName.getText().toString().trim();
                // An invalid number sends nothing and leaves the button enabled.
                if(ValidUtils.phoneValidate(phoneNum)){
                    // Disabled before the request so repeated taps cannot send several SMS
                    // requests while one is pending.
                    mSendCode.setClickable(false);
                    Map<String , Object> params = new HashMap<>();
                    params.put("phone", phoneNum);
                    params.put("agentid", ValidUtils.UUID());
                    TGHttpClient.shareInstance.sendSms(params, new TGResponseHandler(){

                        @Override
                        public void onComplete(int code, String msg, Object data) {
                            if(code == TGGlobal.SUCCESS){
                                // Counts down 60000 ms in 1000 ms ticks on the button; the button
                                // is not re-enabled in this callback on success.
                                new CountDownTimerUtils(mSendCode,60000,1000).start();
                            } else {
                                // Failure re-enables the button so the user can retry; the server
                                // message is shown as a toast in both cases.
                                mSendCode.setClickable(true);
                            }
                            TGAppHelper.showToastShort(msg);
                        }
                    });
                }
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNum = mUserName.getText().toString().trim();
                final String smscode  = mSmsCode.getText().toString().trim();
                final String password = mPassword.getText().toString().trim();
                // All three checks must pass, evaluated in order with short-circuiting; the values
                // are trimmed, so leading and trailing spaces in the password are dropped.
                if (ValidUtils.phoneValidate(phoneNum) && ValidUtils.smscodeValidate(smscode) && ValidUtils.pwdValidate(password)){
                    Map<String , Object> params = new HashMap<>();
                    params.put("username", phoneNum);
                    params.put("smscode",smscode);
                    params.put("password", password);
                    params.put("register_ip", "");
                    params.put("agents", "android");
                    // The dialog is dismissed in the callback whether registration succeeds or
                    // fails.
                    showProgressDialog();
                    TGUserCache.shareInstance.register(phoneNum, password, params, new TGResponseHandler<String>() {
                        @Override
                        public void onComplete(int code, String msg, String data) {
                            TGAppHelper.showToastShort(msg);
                            if (code == TGGlobal.SUCCESS) {
                                Intent intent = new Intent();
                                intent.setClass(RegisterActivity.this,MainActivity.class);
                                startActivity(intent);
                                App.getInstance().onTerminate();
                            }
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });

        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the icon hides as soon as the field becomes empty.
                isShowClearIcon(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mUser_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher, which hides the icon.
                mUserName.setText("");
            }
        });
    }

    /**
     * Hides the clear icon for empty text and shows it otherwise.
     */
    private void isShowClearIcon(String text) {
        if (text.length()==0) {
            mUser_del.setVisibility(View.GONE);
        } else{
            mUser_del.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the statistics service can track time spent on
        // this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
