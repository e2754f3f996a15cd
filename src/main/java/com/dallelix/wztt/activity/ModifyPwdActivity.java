/*
 * Runs the second step of password recovery. It takes the reset token and username passed by
 * ForgetPwdActivity, asks for the new password twice, and submits it together with the token. On
 * success it deletes all stored TGUser records inside a Realm transaction, opens LoginActivity and
 * calls App's onTerminate. On failure it shows the server message and stays on this screen.
 */
package com.dallelix.wztt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.model.TGUser;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.ValidUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends BaseActivity {

    private TextView mBack;


    private EditText mNewPwd;
    private EditText mSurePwd;
    private Button mModifyPwd;

    private String username;
    /**
     * Token forwarded from ForgetPwdActivity; it is sent to the server under the key
     * "remeber_token".
     */
    private String remebertoken;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_modify_pwd);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);

        mNewPwd = get(R.id.new_pwd);
        mSurePwd = get(R.id.sure_pwd);
        mModifyPwd = get(R.id.modify_pwd);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);

        // getExtras() must not be null, so this screen has to be started with an intent that
        // carries extras, as ForgetPwdActivity does. A missing key yields null.
        remebertoken = getIntent().getExtras().getString("remebertoken");
        username = getIntent().getExtras().getString("username");
        // username is only logged here; it is not sent with the reset request.
        Log.d("username",username);


    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPwd = mNewPwd.getText().toString().trim();
                String surepwd = mSurePwd.getText().toString().trim();

                // Both entries must pass the same-password check, otherwise no request is made.
                if (ValidUtils.isSamePwdValidate(newPwd,surepwd)) {
                    Map<String,String> param = new HashMap<>();
                    param.put("password", newPwd);
                    param.put("repassword", surepwd);
                    param.put("remeber_token", remebertoken);
                    showProgressDialog();
                    TGHttpClient.shareInstance.resetPwd(param, new TGResponseHandler<String>() {
                        @Override
                        public void onComplete(int code, String message, String data) {

                            if (code == TGGlobal.SUCCESS) {
                                // beginTransaction and commitTransaction wrap the clear because
                                // Realm writes must happen inside a transaction. The clear removes
                                // every saved TGUser record.
                                TGAppHelper.RealmDB().beginTransaction();
                                TGAppHelper.RealmDB().clear(TGUser.class);
                                TGAppHelper.RealmDB().commitTransaction();

                                Intent intent = new Intent();
                                intent.setClass(ModifyPwdActivity.this,LoginActivity.class);
                                startActivity(intent);
                                // onTerminate is called after LoginActivity has been started, so
                                // the login screen is launched first.
                                App.getInstance().onTerminate();
                                dismissProgressDialog();
                            }else{
                                TGAppHelper.showToastShort(message);
                                // The progress dialog is dismissed in both branches, so it never
                                // stays open after a reply.
                                dismissProgressDialog();
                            }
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
