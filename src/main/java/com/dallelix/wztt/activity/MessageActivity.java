/*
 * Lists the user's messages in a paged RecyclerView with load-more, and lets the user clear them.
 * getData requests page number page with num items, appends the parsed messages to mDatas and
 * moves page forward on success. A COMPLETE code tells the adapter there are no more pages. The
 * load-more listener fetches again only if the last reply succeeded. Tapping a message of show
 * type 1 or 3 opens its jump URL in CommonWBActivity, and clearData empties the list once the
 * server confirms.
 */
package com.dallelix.wztt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.model.Message;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.ui.adapter.BaseRecyPRAdapter;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.UpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
    private TextView mBack;
    private TextView mClear;

    private SwipeRefreshLayout srl;
    private RecyclerView mRecycler;
    private MessageAdapter mAdapter;
    private LoadingFlashView loadingView;
    private List<Message> mDatas = new ArrayList<>();
    /**
     * Zero-based page index sent with each request. It advances once per successful reply, so the
     * first fetch asks for page 0.
     */
    private int page = 0;
    /**
     * Number of messages requested per page.
     */
    private int num = 10;
    private Handler handler = new Handler();

    private RelativeLayout rl_no_data;
    /**
     * Result code of the most recent messageList reply; it is -1 until the first reply arrives and
     * decides whether load-more fetches again.
     */
    private int lastCode = -1;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mClear = get(R.id.clear_tv);

        srl = get(R.id.srl);
        mRecycler = get(R.id.recyclerView_message);
        rl_no_data = get(R.id.rl_no_data);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        getData();

        //线性布局管理器 竖向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        mAdapter = new MessageAdapter(this, mRecycler);
        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecycler.setAdapter(mAdapter);
        // The adapter is given mDatas, the list that getData appends to and clearData empties.
        mAdapter.setData(mDatas);
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a confirmation dialog; this listener clears nothing by itself.
                UpdateDialog.baseDialog(MessageActivity.this, "是否清除");

            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does not fetch again. It only hides the spinner after 2000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        srl.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        srl.setColorSchemeResources(R.color.main_red, R.color.main_red);


        // This uses mAdapter, so processLogic must have created the adapter before this setup
        // runs.
        mAdapter.setLoadMoreDataListener(new BaseRecyPRAdapter.LoadMoreDataListener() {
            @Override
            public void loadMoreData() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After any reply that did not succeed (including COMPLETE or an error),
                        // reaching the end only ends the loading state instead of sending a new
                        // request. Before the first reply, lastCode is -1 and the same thing
                        // happens.
                        if(lastCode == TGGlobal.SUCCESS){
                            getData();
                        }else{
                            mAdapter.loadComplete();
                        }

                    }
                }, 500);

            }
        });

        mAdapter.setOnItemClickListener(new BaseRecyPRAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions past the last message, such as an extra row at the end, are ignored.
                if(position <= mDatas.size()-1){
                    Message message = mDatas.get(position);
                    // Only show types 1 and 3 react to a tap; type 2 messages do nothing.
                    if(message.show_type == 1 || message.show_type == 3){
                        Intent intent = new Intent();
                        intent.setClass(MessageActivity.this,CommonWBActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url",message.msg_jump_url);
                        bundle.putString("title",message.msg_title);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

    }

    private void getData() {
        // The loading view is shown only while the list is empty, which means only for the first
        // page.
        if(mDatas.size() == 0){
            if (loadingView == null){
                loadingView = get(R.id.loadingView);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

        Map<String ,String > params = new HashMap<>();
        params.put("uid", TGGlobal.uid());
        params.put("token",TGGlobal.TOKEN());
        params.put("page",""+page);
        params.put("num",""+num);
        TGHttpClient.shareInstance.messageList(params, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String message, String data) {
                // The loading view is hidden for every result code.
                loadingView.setVisibility(View.GONE);
                lastCode = code;
                // The empty-state view appears only when the first page does not succeed. For
                // example, page 0 with a COMPLETE code shows it, while a failure on page 2 hides
                // it and keeps the rows already shown.
                if((page == 0) && code != TGGlobal.SUCCESS){
                    rl_no_data.setVisibility(View.VISIBLE);
                }else{
                    rl_no_data.setVisibility(View.GONE);
                }
                if(code == TGGlobal.SUCCESS){
                    try {
                        // data is a JSON array of message objects. Every field is read with getInt
                        // or getString, so a missing key throws and ends the loop, and only the
                        // items added before that point remain.
                        JSONArray dataArray = new JSONArray(data);
                        for(int i = 0;i <dataArray.length();i++){
                            JSONObject jsonObject = new JSONObject(dataArray.get(i).toString());
                            Message item = new Message();
                            item.users_msg_id = jsonObject.getInt("users_msg_id");
                            item.read_status = jsonObject.getInt("read_status");
                            item.msg_title = jsonObject.getString("msg_title");
                            item.msg_content = jsonObject.getString("msg_content");
                            item.msg_jump_url = jsonObject.getString("msg_jump_url");
                            item.push_time = jsonObject.getString("push_time");

                            item.msg_type = jsonObject.getInt("msg_type");
                            item.msg_pic = jsonObject.getString("msg_pic");
                            item.variable1 = jsonObject.getString("variable1");
                            item.variable2 = jsonObject.getString("variable2");
                            item.variable3 = jsonObject.getString("variable3");

                            item.show_type = jsonObject.getInt("show_type");

                            mDatas.add(item);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // page advances even if parsing stopped early, so the next request asks for
                    // the following page.
                    page ++;
                    // Ends the load-more state so that another load can be triggered.
                    mAdapter.stopLoadMore();
                }else if(code == TGGlobal.COMPLETE){
                    // COMPLETE means there are no further pages, and page is not advanced.
                    mAdapter.loadComplete();
                }else{
                    Log.d("app", message);

                }

            }
        });
    }

    /**
     * Asks the server to delete all messages for the current uid and token. Local rows are cleared
     * and the empty view shown only on success; on failure nothing changes on screen.
     */
    public void clearData(){

        Map<String ,String > params = new HashMap<>();
        params.put("uid", TGGlobal.uid());
        params.put("token",TGGlobal.TOKEN());
        TGHttpClient.shareInstance.clearMessage(params, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String message, String data) {
                if(code == TGGlobal.SUCCESS){
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds a Message to item_message and switches labels and visibility according to msg_type and
     * show_type.
     */
    class MessageAdapter extends BaseRecyPRAdapter<Message> {

        public MessageAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_message;
        }

        @Override
        public void onBindData(BaseViewHolder holder, int position) {
            // Returns early when there is no data to bind.
            if (mDataList == null || mDataList.isEmpty()) {
                return;
            }
            Message dataEntity = mDataList.get(position);
            TextView msg_type = holder.getView(R.id.msg_type);
            // Only types 1 and 2 set a label. Any other value leaves whatever text the reused row
            // already had.
            if (dataEntity.msg_type == 1) {
                msg_type.setText("活动");
            } else if(dataEntity.msg_type == 2){
                msg_type.setText("其它");
            }

            TextView msg_title = holder.getView(R.id.msg_title);
            msg_title.setText(dataEntity.msg_title);

            TextView msg_content = holder.getView(R.id.msg_content);
            // The content is rendered as HTML, so markup in msg_content is formatted instead of
            // shown as raw text.
            msg_content.setText(Html.fromHtml(dataEntity.msg_content));

            TextView push_time = holder.getView(R.id.time);

            RelativeLayout rlcenterImg = holder.getView(R.id.rlcenterImg);
            ImageView ivcenterImg = holder.getView(R.id.ivcenterImg);

            LinearLayout ll_three = holder.getView(R.id.ll_three);
                // show_type 1 shows the text and the ll_three row with no time. Type 2 shows the
                // text only. Type 3 shows the image, the time and ll_three, and hides the text.
                // Any other value keeps the visibilities the reused row already had.
                if(dataEntity.show_type == 1){
                rlcenterImg.setVisibility(View.GONE);
                msg_content.setVisibility(View.VISIBLE);
                push_time.setVisibility(View.GONE);
                ll_three.setVisibility(View.VISIBLE);
            }else if(dataEntity.show_type == 2){
                rlcenterImg.setVisibility(View.GONE);
                msg_content.setVisibility(View.VISIBLE);
                ll_three.setVisibility(View.GONE);
                push_time.setVisibility(View.GONE);
            }else if(dataEntity.show_type == 3){
                // The image is loaded only for type 3; the other types hide its container.
                ImageLoaderUtils.displayImage(dataEntity.msg_pic, ivcenterImg);
                rlcenterImg.setVisibility(View.VISIBLE);
                msg_content.setVisibility(View.GONE);
                push_time.setVisibility(View.VISIBLE);
                ll_three.setVisibility(View.VISIBLE);
                push_time.setText(dataEntity.push_time);
            }


        }

    }
}
