/*
 * Lets the user enter a new nickname and sends it to the server with chageInfo. On success it
 * returns the nickname to the calling screen as a result, and a blank entry is rejected with a
 * toast before any request is made.
 */
package com.dallelix.wztt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.utils.ClearEditText;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

public class NicknameActivity extends BaseActivity {

    private TextView mBack,mSure;
    private ClearEditText mNickName;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_nickname);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mNickName = get(R.id.et_nickname);
        mSure = get(R.id.sure_tv);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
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

        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, but the value sent is the untrimmed text,
                // so surrounding spaces reach the server.
                if(mNickName.getText().toString().trim().length()==0){
                    TGAppHelper.showToastShort("请填写昵称");
                }else{
                    // Only the nickname is changed here; sex and age are sent as empty strings.
                    changeInfo(mNickName.getText().toString(),"","");
                }

            }
        });
    }

    private void changeInfo(String nickname,String sex,String age) {
        TGHttpClient.shareInstance.chageInfo(TGGlobal.uid(), TGGlobal.TOKEN(), nickname, sex, age, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                if (code == TGGlobal.SUCCESS) {
                    doFinish();
                } else {
                    // A non-SUCCESS code shows the server's message and leaves the screen open for
                    // another try.
                    TGAppHelper.showToastShort(msg);
                }
            }
        });

    }

    public void doFinish(){
        Intent i = new Intent();
        // The nickname is read again from the input field; the caller gets result code 10 with the
        // name under the extra key "nickname".
        i.putExtra("nickname", mNickName.getText().toString());
        setResult(10, i);
        finish();
    }




}
