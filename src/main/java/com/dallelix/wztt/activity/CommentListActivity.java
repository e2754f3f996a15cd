package com.dallelix.wztt.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.model.Comment;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.ui.adapter.BaseRecyPRAdapter;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the comments for one article id, "aid", taken from the intent. Pull-to-refresh restarts
 * from page 0, and load-more appends the next page.
 */
public class CommentListActivity extends BaseActivity {

    private TextView mBack,mTextComment;
    private Button mBtSend;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout srl;
    private LinearLayout mLLEdit;
    private EditText mETComment;
    private ImageView mBackIV;
    private RelativeLayout rl_no_data;

    protected List<Comment> mDatas = new ArrayList<Comment>();
    private InputMethodManager inputManager;

    private Handler handler = new Handler();
    private LoadingFlashView loadingView;

    /**
     * Zero-based page index sent to the server. It advances only after a 1001 response, so any
     * other result makes the next request ask for the same page again.
     */
    private int page = 0;
    /**
     * Page size sent as "num", so each request asks for 5 comments.
     */
    private int num = 5;
    /**
     * Status code of the last commentList response, or -1 before any has arrived. Load-more
     * fetches only while this is 1001.
     */
    private int lastCode = -1;

    private String aid = "";
    private MyRecyViewAdapter mAdapter;

    @Override
    protected void loadViewLayout() {
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Resizes the window when the keyboard opens, so the comment input bar stays visible above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_comment_list);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        srl = get(R.id.srl);
        recyclerView = get(R.id.listView_comment);
        mTextComment = get(R.id.and_text_comment);
        mLLEdit = get(R.id.and_lin_edt);
        mETComment = get(R.id.and_edt_comment);
        mBtSend = get(R.id.and_btn_send);
        mBackIV = get(R.id.acomment_img_back);
        rl_no_data = get(R.id.rl_no_data);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);

        aid = getIntent().getStringExtra("aid");

        //设置LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new MyRecyViewAdapter(this,recyclerView);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setData(mDatas);

        getData(aid);

    }

    @Override
    protected void setListener() {

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLLEdit.setVisibility(View.VISIBLE);
                showSoftInputFromWindow(mETComment);
            }
        });

        mBtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty or only whitespace just closes the bar and the keyboard, and
                // sends nothing.
                if (mETComment.getText().toString().trim().length() == 0) {
                    mLLEdit.setVisibility(View.GONE);
                    hideSoftInputFromWindow(mETComment);
                } else {
                    mLLEdit.setVisibility(View.GONE);
                    hideSoftInputFromWindow(mETComment);

                    addComment(mETComment.getText().toString().trim(),aid+"");
                }
            }
        });

        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        page = 0;
                        mDatas.clear();
                        getData(aid);

                        mAdapter.notifyDataSetChanged();
                        //刷新完成
                        srl.setRefreshing(false);
                        //处理完数据后再把尾巴去掉
                        mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                    }
                },2000);
            }
        });

        srl.setColorSchemeResources(R.color.main_red,R.color.main_red);

        mAdapter.setLoadMoreDataListener(new BaseRecyPRAdapter.LoadMoreDataListener() {
            @Override
            public void loadMoreData() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms after load-more. It fetches only if the previous response
                        // was 1001; otherwise the adapter is told loading is complete.
                        if(lastCode == TGGlobal.SUCCESS){
                            //增加数据
                            getData(aid);
                            mAdapter.stopLoadMore();
                        }else{
                            //恢复成正常显示
                            mAdapter.loadComplete();
                        }
                    }
                },500);
            }
        });
    }

    public void addComment(String content, String aid){

        // Sends nothing unless TGGlobal.userJump() returns true.
        if(TGGlobal.userJump()) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", TGGlobal.uid());
            map.put("token", TGGlobal.TOKEN());
            map.put("content", content);
            map.put("aid", aid);

            TGHttpClient.shareInstance.addComment(map, new TGResponseHandler<String>() {
                @Override
                public void onComplete(int statusCode, String message, String response) {
                    TGAppHelper.showToastShort(message);
                    // The input is cleared after any response, whatever its status code. The list
                    // is not reloaded here.
                    mETComment.setText("");
                }
            });
        }
    }


    /**
     * Focusability is turned back on first, because hideSoftInputFromWindow turns it off and a
     * view that can't take focus ignores requestFocus.
     */
    public void showSoftInputFromWindow(EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        inputManager.showSoftInput(editText, 0);
    }

    public void hideSoftInputFromWindow(EditText editText){
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus.
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    private void getData(String aid) {

        // The loading view appears only while the list is empty, which is the first load or right
        // after a refresh. It is looked up once and then reused.
        if (mDatas.size() == 0) {
            if (loadingView == null) {
                loadingView = get(R.id.loadingView);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

        Map<String, String> map = new HashMap<>();

        map.put("aid", aid);
        map.put("page", page+"");
        map.put("num", num+"");

        TGHttpClient.shareInstance.commentList(map, new TGResponseHandler<String>() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onComplete(int statusCode, String message, String response) {
                loadingView.setVisibility(View.GONE);

                lastCode = statusCode;
                // The no-data placeholder shows only when the first page fails to return 1001. On
                // later pages, a non-1001 result leaves the existing list visible.
                if(page==0 && statusCode != TGGlobal.SUCCESS){
                    rl_no_data.setVisibility(View.VISIBLE);
                }else{
                    rl_no_data.setVisibility(View.GONE);
                }

                if(statusCode == TGGlobal.SUCCESS) {
                    Comment model = null;
                    try {
                        // Expects a JSON array of objects, each with headimgurl, nickname, content
                        // and created. A missing key throws and stops the loop, but rows parsed
                        // before it stay in mDatas.
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            model = new Comment();
                            model.headimgurl = jsonObject.getString("headimgurl");
                            model.nickname = jsonObject.getString("nickname");
                            model.content = jsonObject.getString("content");
                            model.created = jsonObject.getString("created");
                            mDatas.add(model);
                        }
                    } catch (JSONException e) {
                    }

                    // The page advances even when parsing stopped part way through.
                    page++;
                    mAdapter.notifyDataSetChanged();

                    //刷新完成
                    srl.setRefreshing(false);
                    //处理完数据后再把尾巴去掉
                    mAdapter.notifyItemRemoved(mAdapter.getItemCount());

                } else if (statusCode == TGGlobal.COMPLETE) {
                    // 1003 only ends the load-more state; the list and page are left unchanged.
                    mAdapter.loadComplete();
                } else {
                    Log.d("app", message);
                }
                // Runs for every status code, so the loading animation always stops.
                loadingView.hideLoading();
            }
        });
    }


    class MyRecyViewAdapter extends BaseRecyPRAdapter<Comment> {

        public MyRecyViewAdapter(Context context, RecyclerView listView) {
            super(context, listView);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_comment;
        }

        @Override
        public void onBindData(BaseViewHolder holder, int position) {

            if (mDataList == null || mDataList.isEmpty()) {
                return;
            }

            CircleImageView mheadIV = holder.getView(R.id.ivAvatar);
            TextView mNickname = holder.getView(R.id.nickname);
            TextView mContent = holder.getView(R.id.content);
            TextView mTime = holder.getView(R.id.time);

            // An empty headimgurl skips the image load for that row.
            if(!mDataList.get(position).headimgurl.equals(""))
                ImageLoaderUtils.displayAvatar(mDataList.get(position).headimgurl, mheadIV);

            mNickname.setText(mDataList.get(position).nickname);
            mContent.setText(mDataList.get(position).content);
            mTime.setText(mDataList.get(position).created);

        }
    }
}
