/*
 * Runs the first step of password recovery: the user enters a phone number, asks for an SMS code,
 * then sends the number and code to get a reset token. The send-code listener starts a countdown
 * on the code view only after the server accepts the request. The next-step listener passes the
 * token and number to ModifyPwdActivity as intent extras. Both requests go through the shared
 * TGHttpClient instance, and each reports back through onComplete with a result code, a message
 * and a data string.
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
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.utils.CountDownTimerUtils;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.ValidUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {
    private static final String TAG = ForgetPwdActivity.class.getSimpleName();
    private TextView mBack;
    private EditText mUserName;
    private TextView mSendCode;

    private EditText mSmsCode;
    private Button mNext;
    /**
     * Holds the token from the last successful findPwdToken reply. If a reply lacks the key, the
     * value from an earlier reply (or null) is what gets forwarded.
     */
    private String remebertoken;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);

        mUserName = get(R.id.username);
        mSendCode = get(R.id.bound_tv_count);
        mSmsCode = get(R.id.text_reward);
        mNext = get(R.id.next);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is trimmed before validation, so surrounding spaces never reach the
                // server. An invalid number makes this click do nothing here.
                final String phoneNum = mUserName.getText().toString().trim();
                if (ValidUtils.phoneValidate(phoneNum)) {
                    // The view is disabled while the request is in flight, so repeated taps cannot
                    // send several SMS requests. It is re-enabled only on failure; on success the
                    // countdown controls it.
                    mSendCode.setClickable(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", phoneNum);
                    params.put("agentid", ValidUtils.UUID());
                    TGHttpClient.shareInstance.sendSms_forget(params, new TGResponseHandler<String>() {
                        @Override
                        public void onComplete(int code, String message, String data) {
                            // The server message is shown whether or not the request succeeded.
                            TGAppHelper.showToastShort(message);
                            if (code == TGGlobal.SUCCESS) {

                                // Counts down 60000 ms in 1000 ms ticks, which is sixty one-second
                                // steps shown on mSendCode.
                                new CountDownTimerUtils(mSendCode, 60000L, 1000L).start();
                            } else {
                                mSendCode.setClickable(true);
                            }
                        }
                    });
                }
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phoneNum = mUserName.getText().toString().trim();
                String smscode = mSmsCode.getText().toString().trim();


                // Both fields must pass validation. Otherwise no request is sent and no progress
                // dialog appears.
                if (ValidUtils.phoneValidate(phoneNum) && ValidUtils.smscodeValidate(smscode) ) {
                    Map<String , String > parms = new HashMap<>();
                    parms.put("username",phoneNum);
                    parms.put("smscode",smscode);
                    // The dialog is dismissed at the end of onComplete, whatever the result code.
                    showProgressDialog();
                    TGHttpClient.shareInstance.findPwdToken(parms, new TGResponseHandler<String>() {
                        @Override
                        public void onComplete(int code, String message, String data) {
                            if (code == TGGlobal.SUCCESS) {
                                try {
                                    // data is expected to be a JSON object. If parsing fails, the
                                    // exception is caught, no navigation happens and the dialog is
                                    // still dismissed below.
                                    JSONObject dataObj = new JSONObject(data);
                                    if (dataObj.has("remebertoken")) {
                                        remebertoken = dataObj.getString("remebertoken");
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(ForgetPwdActivity.this,ModifyPwdActivity.class);
                                    intent.putExtra("remebertoken",remebertoken);
                                    // ModifyPwdActivity reads both extras back by these exact
                                    // keys.
                                    intent.putExtra("username",phoneNum);
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            } else {
                                // On failure only the message is shown, and the user stays on this
                                // screen to retry.
                                TGAppHelper.showToastShort(message);
                            }
                            dismissProgressDialog();
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 页面统计Resume()使用
         */
        StatService.onResume(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 页面统计Pause()使用
         */
        StatService.onPause(this);

    }

}
