/*
 * Shows the app version and wires three actions. checkVersion asks the server for the Android
 * release and, when compareVersion finds it newer, offers a download through TGAppManager. The
 * password row opens ChangePwdActivity. Logout deletes the stored TGUser rows in a Realm
 * transaction, opens LoginActivity and calls App.onTerminate to finish the registered screens.
 */
package com.dallelix.wztt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.model.TGUser;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGAppManager;
import com.dallelix.wztt.utils.TGGlobal;

import org.json.JSONObject;

/**
 * Settings: check for a newer version, change the password, log out.
 */
public class SettingActivity extends BaseActivity {

    private TextView mBack;
    private RelativeLayout mUpdate;
    private TextView mVersion;
    private RelativeLayout mChangePwd;
    private Button mLogout;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mUpdate = get(R.id.rl_update);
        mVersion = get(R.id.tv_version);
        mChangePwd = get(R.id.rl_change_pwd);
        mLogout = get(R.id.btn_logout);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        // checkVersion compares the server's version against this same appVersion() value.
        mVersion.setText("v" + TGAppHelper.appVersion());
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        mChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, ChangePwdActivity.class);
                startActivity(intent);
            }
        });

        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear must sit between begin and commit, and the user rows are gone before
                // the login screen starts.
                TGAppHelper.RealmDB().beginTransaction();
                TGAppHelper.RealmDB().clear(TGUser.class);
                TGAppHelper.RealmDB().commitTransaction();
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                // This finishes every screen registered with App, this one included.
                App.getInstance().onTerminate();
            }
        });
    }

    private void checkVersion() {
        showProgressDialog();
        // The reply must hold version and url; desc is optional and shows empty when absent.
        TGHttpClient.shareInstance.getNewVersion("android", new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                // The dialog is closed first, so every outcome below hides it.
                dismissProgressDialog();
                if (code != TGGlobal.SUCCESS) {
                    TGAppHelper.showToastShort(msg);
                    return;
                }
                // A missing version or url, bad JSON, or a non-numeric version part thrown from
                // compareVersion all end in the format-error toast.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String version = jsonObject.getString("version");
                    final String url = jsonObject.getString("url");
                    // Only a strictly newer server version opens the dialog. An equal or older one
                    // shows the up-to-date toast.
                    if (compareVersion(version, TGAppHelper.appVersion()) > 0) {
                        new AlertDialog.Builder(SettingActivity.this)
                                .setTitle("发现新版本 v" + version)
                                .setMessage(jsonObject.optString("desc"))
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TGAppManager.shareInstance.downloadApp(url, version);
                                        TGAppHelper.showToastShort("正在下载新版本");
                                    }
                                })
                                .setNegativeButton("以后再说", null)
                                .show();
                    } else {
                        TGAppHelper.showToastShort("已是最新版本");
                    }
                } catch (Exception e) {
                    TGAppHelper.showToastShort("服务器返回数据格式错误");
                }
            }
        });
    }

    /**
     * Compares dotted versions part by part as numbers: "1.0.10" is newer than "1.0.3".
     */
    private static int compareVersion(String a, String b) {
        // split takes a regex, so the dot is escaped.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0". The first differing part decides:
        // "2.1" against "1.9" returns 2 - 1 = 1, and callers use only the sign.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Each part is trimmed and parsed, and a non-numeric part throws
            // NumberFormatException.
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return p - q;
            }
        }
        return 0;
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
