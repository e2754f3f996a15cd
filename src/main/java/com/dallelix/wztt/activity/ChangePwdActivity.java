/*
 * Password change screen. Three TextWatchers each keep one flag per field, and the submit button
 * is enabled with the red_btn_selector background only while all three fields are non-empty. On
 * tap, ValidUtils checks the old password and that the new password matches its confirmation, and
 * network availability is checked. Only then is changePwd sent with uid, token, oldpwd and both
 * new-password copies. On success, stored TGUser records are cleared from Realm, LoginActivity is
 * started and App.onTerminate is called.
 */
package com.dallelix.wztt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class ChangePwdActivity extends BaseActivity {

    private TextView mBack;
    private EditText mOldPwd;
    private EditText mNewPwd;
    private EditText mSurePwd;
    private Button mModifyPwd;
    /**
     * Each flag is true while its field holds text; the button needs all three.
     */
    private boolean oldFlag = false;
    private boolean newFlag = false;
    private boolean sureFlag = false;
    private String username;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_change_pwd);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mOldPwd = get(R.id.old_pwd);
        mNewPwd = get(R.id.new_pwd);
        mSurePwd = get(R.id.sure_pwd);
        mModifyPwd = get(R.id.modify_pwd);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        // The three watchers below repeat one rule: each updates only its own flag, then
        // re-evaluates all three, so clearing any field later disables the button again.
        mOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() != 0) {
                    oldFlag = true;
                } else {
                    oldFlag = false;
                }
                // Example: old and new filled but confirm empty gives true, true, false, so the
                // button stays disabled with the account_selector background.
                if (oldFlag && newFlag && sureFlag) {
                    mModifyPwd.setEnabled(true);
                    mModifyPwd.setBackgroundResource(R.drawable.red_btn_selector);
                } else {
                    mModifyPwd.setEnabled(false);
                    mModifyPwd.setBackgroundResource(R.drawable.account_selector);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() != 0) {
                    newFlag = true;
                } else {
                    newFlag = false;
                }
                if (oldFlag && newFlag && sureFlag) {
                    mModifyPwd.setEnabled(true);
                    mModifyPwd.setBackgroundResource(R.drawable.red_btn_selector);
                } else {
                    mModifyPwd.setEnabled(false);
                    mModifyPwd.setBackgroundResource(R.drawable.account_selector);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSurePwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only length is checked while typing; content rules are applied on tap by
                // ValidUtils.
                if (s.toString().length() != 0) {
                    sureFlag = true;
                } else {
                    sureFlag = false;
                }
                if (oldFlag && newFlag && sureFlag) {
                    mModifyPwd.setEnabled(true);
                    mModifyPwd.setBackgroundResource(R.drawable.red_btn_selector);
                } else {
                    mModifyPwd.setEnabled(false);
                    mModifyPwd.setBackgroundResource(R.drawable.account_selector);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = mOldPwd.getText().toString().trim();
                // A false result aborts the tap; this handler shows no message of its own on
                // failure.
                if (!ValidUtils.oldPwdValidate(oldPassword)) {
                    return;
                }
                String newPassword = mNewPwd.getText().toString().trim();
                String surepwd = mSurePwd.getText().toString().trim();
                // The new and confirmation passwords must pass isSamePwdValidate before any
                // request is built.
                if (!ValidUtils.isSamePwdValidate(newPassword, surepwd)) {
                    return;
                }

                // Without a network the tap returns with no request and no dialog.
                if (!TGAppHelper.isNetworkAvailable()) {
                    return;
                }
                Map map = new HashMap();
                map.put("uid", TGGlobal.uid());
                map.put("oldpwd", TGGlobal.PWD());
                map.put("newpwd", newPassword);
                map.put("renewpwd", surepwd);
                map.put("token", TGGlobal.TOKEN());
                // This dialog is dismissed in the callback whatever the status.
                showProgressDialog();

                TGHttpClient.shareInstance.changePwd(map, new TGResponseHandler<String>() {
                    @Override
                    public void onComplete(int statusCode, String msg, String result) {
                        // The server message is shown for success and failure alike.
                        TGAppHelper.showToastShort(msg);
                        if (statusCode == TGGlobal.SUCCESS) {
                            // Clears every TGUser row inside one Realm transaction, so no stored
                            // user remains before the login screen opens.
                            TGAppHelper.RealmDB().beginTransaction();
                            TGAppHelper.RealmDB().clear(TGUser.class);
                            TGAppHelper.RealmDB().commitTransaction();
                            Intent intent = new Intent();
                            intent.setClass(ChangePwdActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // Runs after startActivity, so the login screen is already requested
                            // when App.onTerminate is called.
                            App.getInstance().onTerminate();
                        }
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu Mobile Stat page tracking, paired with StatService.onPause below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
