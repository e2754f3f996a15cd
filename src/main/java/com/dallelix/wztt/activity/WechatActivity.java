/*
 * Shows and edits the current user's WeChat withdrawal account and name. On start, getData fetches
 * the stored values. If both are empty, the fields stay editable and the button shows the submit
 * label; if not, the fields are locked and the button shows the modify label. In modify mode, a
 * tap unlocks the fields. In submit mode, a tap runs modifyData, which checks both fields, sends
 * them, sets pref_key_account to 1 on success and closes the screen. onResume and onPause are
 * passed on to StatService.
 */
package com.dallelix.wztt.activity;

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
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WechatActivity extends BaseActivity {

    private TextView mBack;
    private EditText mWeAccount;
    private EditText mWeName;
    private Button mSubmit;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_wechat);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mWeAccount = get(R.id.wechat_account);
        mWeName = get(R.id.wechat_name);
        mSubmit = get(R.id.submit);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        getData();
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatActivity.this.finish();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label serves as the mode flag: the modify label unlocks the
                // fields, and any other label submits.
                if(mSubmit.getText().toString().equals("修改")){
                    mWeAccount.setEnabled(true);
                    mWeName.setEnabled(true);
                    mSubmit.setText("提交");
                }else{
                    modifyData();
                }

            }
        });
    }

    private void getData(){
        Map<String, String> params = new HashMap<>();
        // uid, token and type "weixin" select this user's WeChat withdrawal record, for both the
        // read and the edit.
        params.put("uid", TGGlobal.uid());
        params.put("token", TGGlobal.TOKEN());
        params.put("type","weixin");
        // The progress dialog is dismissed at the end of onComplete, on both the success and the
        // error path.
        showProgressDialog();
        TGHttpClient.shareInstance.getWithdrawInfo(params,new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                if (code == TGGlobal.SUCCESS) {
                    try {
                        // Both strings start empty, so a missing key counts as empty. Example: if
                        // only "account" is returned, the fields lock and the button shows the
                        // modify label.
                        String accountStr = "";
                        String nameStr = "";
                        JSONObject jsonObject = new JSONObject(data);
                        if(jsonObject.has("account")){
                            accountStr = jsonObject.getString("account");
                            mWeAccount.setText(accountStr);
                        }
                        if(jsonObject.has("name")){
                            nameStr = jsonObject.getString("name");
                            mWeName.setText(nameStr);
                        }

                        if(accountStr.equals("") && nameStr.equals("")){
                            mWeAccount.setEnabled(true);
                            mWeName.setEnabled(true);
                            mSubmit.setText("提交");
                        }else{
                            mWeAccount.setEnabled(false);
                            mWeName.setEnabled(false);
                            mSubmit.setText("修改");
                        }
                    } catch (Exception e) {
                    }
                } else {
                    TGAppHelper.showToastShort(msg);
                }
                dismissProgressDialog();
            }
        });
    }

    private void modifyData(){
        String account = mWeAccount.getText().toString().trim();
        String name = mWeName.getText().toString().trim();
        // Both trimmed values must be non-empty. The account is checked first, so only one error
        // toast appears at a time.
        if(account.length() == 0){
            TGAppHelper.showToastShort("请输入微信账号");
            return;
        }
        if(name.length() == 0){
            TGAppHelper.showToastShort("请输入微信姓名");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", TGGlobal.uid());
        params.put("token", TGGlobal.TOKEN());
        params.put("type","weixin");
        params.put("account",account);
        params.put("name",name);
        TGHttpClient.shareInstance.editWithdrawInfo(params,new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                // The server message is shown whether or not the edit worked.
                TGAppHelper.showToastShort(msg);
                if (code == TGGlobal.SUCCESS) {
                    // On success, pref_key_account is set to 1 before the screen closes.
                    TGAppHelper.putIntConfig("pref_key_account", 1);
                    WechatActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
