/*
 * Takes a phone number and password, checks both with ValidUtils, and passes them to
 * TGUserCache.login while a progress dialog shows. On success it starts MainActivity and calls
 * App.onTerminate, which finishes every screen registered through addActivity, this one included.
 * The register and forgotten-password links open their own screens.
 */
package com.dallelix.wztt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.cache.TGUserCache;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.ui.activity.MainActivity;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.ValidUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with a phone number and password; on success the main screen starts afresh.
 */
public class LoginActivity extends BaseActivity {

    private TextView mBack;
    private EditText mUserName;
    private EditText mPassword;
    private Button mLogin;
    private TextView mRegister;
    private TextView mForget;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mUserName = get(R.id.username);
        mPassword = get(R.id.text_password);
        mLogin = get(R.id.login_btn);
        mRegister = get(R.id.tv_register);
        mForget = get(R.id.tv_forget);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Registering lets the App.onTerminate call made after a successful login finish this
        // screen as well.
        App.getInstance().addActivity(this);
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before they are checked and sent.
                final String phoneNum = mUserName.getText().toString().trim();
                final String password = mPassword.getText().toString().trim();
                // When either check fails, the click sends nothing and shows no message.
                if (ValidUtils.phoneValidate(phoneNum) && ValidUtils.pwdValidate(password)) {
                    // The same credentials go to login both as arguments and inside params.
                    Map<String, Object> params = new HashMap<>();
                    params.put("username", phoneNum);
                    params.put("password", password);
                    showProgressDialog();
                    TGUserCache.shareInstance.login(phoneNum, password, params, new TGResponseHandler<String>() {
                        @Override
                        public void onComplete(int code, String msg, String data) {
                            // The server's message is toasted for both outcomes.
                            TGAppHelper.showToastShort(msg);
                            if (code == TGGlobal.SUCCESS) {
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, MainActivity.class);
                                // The main screen is started before onTerminate finishes the
                                // registered screens, this one included.
                                startActivity(intent);
                                App.getInstance().onTerminate();
                            }
                            // The dialog is dismissed for both outcomes.
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        mForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics start on resume and stop on pause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
