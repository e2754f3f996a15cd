/*
 * Screen for viewing and editing the Alipay account and name used for withdrawal. On start it
 * fetches the saved info with getData; if both values come back empty the inputs stay editable,
 * otherwise they are locked. The submit button's text serves as the mode: under the '修改' label a
 * tap unlocks the fields, otherwise it calls modifyData. modifyData validates, sends the edit, and
 * on success stores a flag in preferences and closes.
 */
package com.dallelix.wztt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dallelix.wztt.App;
import com.dallelix.wztt.AppConfig;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayActivity extends BaseActivity {

    private TextView mBack;
    private EditText mAliAccount;
    private EditText mAliName;
    private Button mSubmit;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_alipay);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mAliAccount = get(R.id.alipay_account);
        mAliName = get(R.id.alipay_name);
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
                finish();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label is the only record of mode: '修改' means the fields are locked,
                // so the first tap only unlocks them and relabels to '提交'; the next tap submits.
                if (mSubmit.getText().toString().equals("修改")) {
                    mAliAccount.setEnabled(true);
                    mAliName.setEnabled(true);
                    mSubmit.setText("提交");
                } else {
                    modifyData();
                }
            }
        });
    }

    /**
     * Requests the stored alipay withdraw info for the current uid and token, fills both fields,
     * and picks the locked or editable mode from the result.
     */
    private void getData() {
        Map map = new HashMap();
        map.put("uid", TGGlobal.uid());
        map.put("token", TGGlobal.TOKEN());
        map.put("type", "alipay");
        showProgressDialog();

        TGHttpClient.shareInstance.getWithdrawInfo(map, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int statusCode, String msg, String result) {
                if (statusCode == TGGlobal.SUCCESS) {
                    try {
                        // Start empty so a missing key counts as blank in the mode check below.
                        String account = "";
                        String name = "";
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("account")) {
                            account = jsonObject.getString("account");
                            mAliAccount.setText(account);
                        }
                        if (jsonObject.has("name")) {
                            name = jsonObject.getString("name");
                            mAliName.setText(name);
                        }

                        // Example: a result of {} or {"account":"","name":""} leaves both empty,
                        // so the fields open for first entry; any non-empty value locks them
                        // behind '修改'.
                        if (account.equals("") && name.equals("")) {
                            mAliAccount.setEnabled(true);
                            mAliName.setEnabled(true);
                            mSubmit.setText("提交");
                        } else {
                            mAliAccount.setEnabled(false);
                            mAliName.setEnabled(false);
                            mSubmit.setText("修改");
                        }
                    } catch (Exception e) {
                    }
                } else {
                    TGAppHelper.showToastShort(msg);
                }
                // Reached on success, on an error status and after a parsing exception, so the
                // dialog shown above is dismissed in every case.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the trimmed account and name as an alipay withdraw edit; blank input stops with a
     * toast before any request, e.g. a field of only spaces trims to length 0.
     */
    private void modifyData() {
        String aliAccount = mAliAccount.getText().toString().trim();
        String aliName = mAliName.getText().toString().trim();

        if (aliAccount.length() == 0) {
            TGAppHelper.showToastShort("请输入支付宝账号");
            return;
        }
        if (aliName.length() == 0) {
            TGAppHelper.showToastShort("请输入支付宝姓名");
            return;
        }

        Map map = new HashMap();
        map.put("uid", TGGlobal.uid());
        map.put("token", TGGlobal.TOKEN());
        map.put("type", "alipay");
        map.put("account", aliAccount);
        map.put("name", aliName);

        TGHttpClient.shareInstance.editWithdrawInfo(map, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int statusCode, String msg, String result) {
                // The server message is toasted for any status.
                TGAppHelper.showToastShort(msg);
                if (statusCode == TGGlobal.SUCCESS) {
                    // Records in preferences that a withdraw account now exists, then closes; on
                    // failure the screen stays open for another try.
                    TGAppHelper.putIntConfig(AppConfig.PREF_KEY.PREF_KEY_ACCOUNT, 1);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu Mobile Stat page tracking; each onResume call is paired with the onPause call
        // below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
