/*
 * Shows the signed-in user's account page and routes its rows to other screens. When the fragment
 * becomes visible and the token is non-empty, getData requests the user center record. Its
 * callback fills the name, coin, cash and avatar views, keeps the raw JSON in extraData for the
 * profile taps, and saves the withdraw-account flag that the points row reads. A separate activity
 * list is fetched only when DateUtils.getCurrentTime differs from the saved pref_key_date value,
 * then shown in an AdManager pager dialog. Returning from any screen started with reCode, or
 * pulling to refresh, runs getData again.
 */
package com.dallelix.wztt.todaynews.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.wztt.R;
import com.dallelix.wztt.activity.AlipayActivity;
import com.dallelix.wztt.activity.CommonWBActivity;
import com.dallelix.wztt.activity.MessageActivity;
import com.dallelix.wztt.activity.MyCommentActivity;
import com.dallelix.wztt.activity.MyFavActivity;
import com.dallelix.wztt.activity.PersonInfoActivity;
import com.dallelix.wztt.activity.ReadRecordActivity;
import com.dallelix.wztt.activity.SettingActivity;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.model.TGUserCenter;
import com.dallelix.wztt.todaynews.base.BaseFragment;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.utils.DateUtils;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.TGUtils;
import com.uuch.adlibrary.AdManager;
import com.uuch.adlibrary.bean.AdInfo;
import com.uuch.adlibrary.transformer.RotateDownPageTransformer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment {

    private LinearLayout mPersonInfo;
    private RelativeLayout mRLSetting;
    private RelativeLayout mRLInvite;
    private RelativeLayout mRLTask;
    private RelativeLayout mRLIncome;
    private RelativeLayout mRLJifen;
    private RelativeLayout mRLJFMingxi;
    private RelativeLayout mRLLQMingxi;
    private RelativeLayout mRLMyfav;
    private RelativeLayout mRlComNews;
    private RelativeLayout mRlReadRecord;
    private RelativeLayout mRlOnline;
    private RelativeLayout mRLHand;
    private RelativeLayout mRLCoin;
    private RelativeLayout mRLCash;
    private RelativeLayout mMessage;

    private TextView mName;
    private TextView mIntegral;
    private TextView mMoney;
    private CircleImageView mHeadImage;
    /**
     * Request code for every startActivityForResult here. It is a compile-time constant so it can
     * serve as the case label in onActivityResult, where only this code triggers a reload.
     */
    public static final int reCode = 0;

    private SwipeRefreshLayout swipeLayout;

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // No parent is passed, so root layout attributes in fragment_me that need a parent are not
        // resolved against container.
        return inflater.inflate(R.layout.fragment_me, null);
    }
    /**
     * Raw JSON string from the last successful user center response. It stays empty until then,
     * and both profile tap handlers do nothing while it is empty.
     */
    public String extraData = "";

    @Override
    protected void bindViews(View view) {
        mPersonInfo = get(R.id.layout);
        mRLSetting = get(R.id.rl_setting);
        mName = get(R.id.tv_name);
        mIntegral = get(R.id.integral_tv);
        mMoney = get(R.id.money_tv);
        mMessage = get(R.id.rl_message);
        mHeadImage = get(R.id.imageView_header);
        mRLInvite = get(R.id.rl_invite);
        mRLTask = get(R.id.rl_task);
        mRLIncome = get(R.id.rl_income);
        mRLJifen = get(R.id.rl_jifen);
        mRLJFMingxi = get(R.id.rl_jifen_mingxin);
        mRLLQMingxi = get(R.id.rl_linqian_mingxin);
        mRLMyfav = get(R.id.rl_my_fav);
        mRlComNews = get(R.id.rl_com_news);
        mRlReadRecord = get(R.id.rl_read_record);
        mRlOnline = get(R.id.rl_online);
        mRLHand = get(R.id.rl_hand);
        mRLCoin = get(R.id.rl_coin);
        mRLCash = get(R.id.rl_cash);
        // setListener calls methods on every one of these fields, so each must be bound here
        // first.
        swipeLayout = get(R.id.swipe_container);
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void onVisible() {
        // While the token is empty nothing is requested, and the views keep the values they
        // already show.
        if (!TGGlobal.TOKEN().equals("")) {
            getData();
            // fetch the activity popup at most once a day
            if (!DateUtils.getCurrentTime().equals(TGAppHelper.getStringConfig("pref_key_date"))) {
                // The date is saved before the request is made, so a failed or empty fetch still
                // uses up the slot, and it is not retried until getCurrentTime returns a different
                // value.
                TGAppHelper.putStringConfig("pref_key_date", DateUtils.getCurrentTime());
                getLiveActivity();
            }
        }
        super.onVisible();

    }

    @Override
    protected void setListener() {

        mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until getData has succeeded at least once. After that the
                // cached response is passed on under the "extra" key.
                if(!extraData.equals("")) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), PersonInfoActivity.class);
                    i.putExtra("extra", extraData);
                    // Started with reCode, so coming back from the profile screen reloads the user
                    // data through onActivityResult.
                    startActivityForResult(i,reCode);
                }
            }
        });

        mPersonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour as the avatar tap, so the whole info block opens the profile.
                if(!extraData.equals("")) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), PersonInfoActivity.class);
                    i.putExtra("extra", extraData);
                    startActivityForResult(i,reCode);
                }
            }
        });

        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MessageActivity.class);
                // Uses plain startActivity, so returning from messages does not trigger a reload.
                startActivity(intent);

            }
        });

        mRLSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);

            }
        });

        mRLInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommonWBActivity.class);
                Bundle bundle = new Bundle();
                // CommonWBActivity receives a "url" and a "title" extra. Each web row below passes
                // one of the TGHttpClient link constants with its own title.
                bundle.putString("url", TGHttpClient.invite_friend);
                bundle.putString("title", "邀请好友");
                intent.putExtras(bundle);
                startActivityForResult(intent, reCode);

            }
        });

        mRLTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommonWBActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TGHttpClient.sign_in);
                bundle.putString("title", "任务系统");
                intent.putExtras(bundle);
                // Unlike the invite row, the task page uses plain startActivity, so returning from
                // it does not refresh the balances.
                startActivity(intent);
            }
        });

        mRLIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommonWBActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TGHttpClient.shai);
                bundle.putString("title", "晒晒收入");
                intent.putExtras(bundle);
                startActivityForResult(intent, reCode);

            }
        });

        mRLJifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is written by getData from has_withdraw_account. A value of 0 opens
                // AlipayActivity, 1 opens the points exchange page, and any other value makes the
                // tap do nothing.
                if (TGAppHelper.getIntConfig("pref_key_account") == 0) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), AlipayActivity.class);
                    startActivity(i);

                } else if (TGAppHelper.getIntConfig("pref_key_account") == 1) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CommonWBActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", TGHttpClient.jfdh);
                    bundle.putString("title", "积分兑换");
                    intent.putExtras(bundle);
                    // Started with reCode so the coin and cash figures reload after an exchange
                    // page closes.
                    startActivityForResult(intent, reCode);

                }
            }
        });

        mRLJFMingxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommonWBActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TGHttpClient.score_mingxi);
                bundle.putString("title", "积分明细");
                intent.putExtras(bundle);
                startActivityForResult(intent, reCode);

            }
        });

        mRLLQMingxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), CommonWBActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TGHttpClient.cash_mingxi);
                bundle.putString("title", "零钱明细");
                intent.putExtras(bundle);
                startActivityForResult(intent, reCode);
            }
        });

        mRLMyfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyFavActivity.class);
                startActivity(intent);
            }
        });

        mRlComNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyCommentActivity.class);
                startActivity(intent);

            }
        });

        mRlReadRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ReadRecordActivity.class);
                startActivity(intent);
            }
        });

        mRlOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the support dialog instead of another screen.
                online();

            }
        });

        mRLHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommonWBActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TGHttpClient.rookie_help);
                bundle.putString("title", "新手课堂");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        mRLCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommonWBActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TGHttpClient.jf_balance);
                bundle.putString("title", "积分余额");
                intent.putExtras(bundle);
                startActivityForResult(intent, reCode);

            }
        });

        mRLCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommonWBActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TGHttpClient.cash_balance);
                bundle.putString("title", "零钱余额");
                intent.putExtras(bundle);
                startActivityForResult(intent, reCode);

            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This runs getData without the token check that onVisible applies.
                getData();
                // The indicator is cleared right after getData returns, not in the response
                // callback, so it can stop before the new values arrive.
                swipeLayout.setRefreshing(false);
            }
        });

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.main_red));

    }

    /**
     * Sends uid and token to the user center endpoint. Only a response whose code equals
     * TGGlobal.SUCCESS updates the fields and the cached data.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", TGGlobal.uid());
        map.put("token", TGGlobal.TOKEN());
        TGHttpClient.shareInstance.userCenter(map, new TGResponseHandler<String>(
        ) {
            @Override
            public void onComplete(int code, String msg, String data) {
                if (code == TGGlobal.SUCCESS) {
                    // The raw string is cached before it is parsed, so the profile taps can pass
                    // it on even if parsing below throws.
                    extraData = data;
                    // Any exception thrown while parsing or filling the views is swallowed. Views
                    // set before the failing step keep their new values, and later ones keep their
                    // old ones.
                    try {
                        TGUserCenter userCenter = TGUtils.defaultGson().fromJson(data, TGUserCenter.class);
                        // An empty nickname falls back to the user id, so uid 42 is shown as
                        // "ID:42".
                        if(userCenter.getNickname().equals("")){
                            mName.setText("ID:" + userCenter.getUid());
                        }else{
                            mName.setText("昵称:" + userCenter.getNickname());
                        }

                        mIntegral.setText(String.valueOf(userCenter.getCoin()));
                        mMoney.setText(userCenter.getCash());

                        // The avatar is only replaced when a URL is given. An empty URL leaves the
                        // current image in place.
                        if (!userCenter.getHeadimgurl().equals("")) {
                            ImageLoaderUtils.displayAvatar(userCenter.getHeadimgurl(), mHeadImage);
                        }

                        // Saved so the points row can choose between the account setup screen and
                        // the exchange page without another request.
                        TGAppHelper.putIntConfig("pref_key_account", userCenter.getHas_withdraw_account());

                    } catch (Exception e) {

                    }
                } else {
                    // A failed response only logs the server message, and the views and extraData
                    // are left unchanged.
                    Log.d("app", msg);
                }
            }
        });


    }

    /**
     * Builds a support dialog from the dialog_online layout, which must contain the content and
     * cancel ids used below.
     */
    private void online() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The window is set up after show(), because AlertDialog installs its own content when
        // shown; setting the layout afterwards replaces that content.
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing this flag lets the dialog window interact with the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // A transparent window background lets the custom layout supply the whole visible frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_online);
        window.setGravity(Gravity.CENTER);
        TextView content = window.findViewById(R.id.content);
        // The leading spaces indent the first line of the message.
        content.setText("        尊敬的用户您好，如果您在使用速头条产品过程中有疑问，请添加速头条官方客服QQ群（123456789）进行详细咨询，进群时请填写自己的账户ID信息，方便客服审核通过，给您带来不便，敬请谅解！");
        TextView cancel = window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is the only handler set here for closing the dialog.
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows the activity list in an AdManager dialog with a rotating page transition. Tapping any
     * page opens a web screen and then closes the dialog.
     */
    public void showHongdong(List<AdInfo> advList) {
        final AdManager adManager = new AdManager(getActivity(), advList);
        adManager.setOnImageClickListener(new AdManager.OnImageClickListener() {
            @Override
            public void onImageClick(View view, AdInfo advInfo) {
                // Kind 1 opens the same task page as the task row. Every other kind opens the
                // entry's own jump_url with an empty title.
                if (advInfo.getKind() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CommonWBActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", TGHttpClient.sign_in);
                    bundle.putString("title", "任务系统");
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CommonWBActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "");
                    bundle.putString("url", advInfo.getJump_url());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                // The dialog is dismissed after either branch has started its activity.
                adManager.dismissAdDialog();
            }
        });
        adManager.setPageTransformer(new RotateDownPageTransformer());
        adManager.showAdDialog(-11);
    }

    /**
     * Requests the current activity list, turns each element into an AdInfo and hands the whole
     * list to showHongdong. An empty array still reaches showHongdong with an empty list.
     */
    public void getLiveActivity() {
        TGHttpClient.shareInstance.getActivity(TGGlobal.uid(), TGGlobal.TOKEN(), new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                // Any response code other than SUCCESS is ignored, and nothing is shown or logged.
                if (code == TGGlobal.SUCCESS) {

                    try {
                        List<AdInfo> advList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is rebuilt from its string form. If an element is not a
                            // JSON object this throws, and the catch drops the whole list so no
                            // dialog is shown.
                            JSONObject object = new JSONObject(jsonArray.get(i).toString());
                            AdInfo adInfo = new AdInfo();
                            // Each key is optional. A missing key leaves that AdInfo field at
                            // whatever value the AdInfo constructor gives it.
                            if (object.has("activity_id")) {
                                adInfo.setActivity_id(object.getInt("activity_id"));
                            }
                            if (object.has("kind")) {
                                adInfo.setKind(object.getInt("kind"));
                            }
                            if (object.has("jump_url")) {
                                adInfo.setJump_url(object.getString("jump_url"));
                            }
                            if (object.has("image_url")) {
                                adInfo.setImage_url(object.getString("image_url"));
                            }

                            advList.add(adInfo);
                        }
                        showHongdong(advList);

                    } catch (JSONException e) {
                    }
                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only reCode is handled. resultCode and data are not read, so the reload happens whether
        // the started screen returned OK or was cancelled.
        switch (requestCode) {
            case reCode:
                // The same token check as onVisible, so nothing is requested while the token is
                // empty.
                if (!TGGlobal.TOKEN().equals("")) {
                    getData();
                }
                break;

        }
    }
}
