/*
 * Runs a keyword search screen: a list of saved keywords from the Realm store is shown until a
 * search is submitted, and then a paged result list inside a swipe layout takes its place.
 * Submitting from the keyboard, from the search label or from a history row resets page to 0,
 * clears mDatas and calls getData, which appends parsed News items one batch at a time. The
 * adapter's load-more callback calls getData again with the current text, but only while the last
 * response was a success, so page and lastCode together hold the paging state. saveData,
 * delHistory and delAll change the stored keywords and then rebuild wordList for the history list.
 */
package com.dallelix.wztt.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.adapter.KeywordAdapter;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.model.Keyword;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.model.News;
import com.dallelix.wztt.todaynews.ui.activity.VideoDetailActivity;
import com.dallelix.wztt.todaynews.ui.adapter.BaseRecyPRAdapter;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.todaynews.utils.SpaceItemDecoration;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.UpdateDialog;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * processLogic uses the view fields that bindViews assigns, so the views have to be bound before
 * it runs.
 */
public class SearchActivity extends BaseActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * This same list object is handed to mAdapter in processLogic and is then cleared and appended
     * to in place, so the adapter and getData always work on one list.
     */
    protected List<News> mDatas = new ArrayList<>();

    /**
     * This handler is created while the activity is constructed, so the delayed load-more
     * runnables it posts run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * page is the zero-based page index sent with each request and goes up by one after each
     * successful response; num is the batch size.
     */
    private int                   page = 0;
    private int                   num  = 5;
    /**
     * lastCode holds the code of the latest response and starts at -1. Example: page 0 succeeds,
     * so page becomes 1 and the next load-more asks for page 1. If that reply is COMPLETE, every
     * later load-more only calls loadComplete.
     */
    private int                   lastCode = -1;
    private ImageView             mBack;
    private EditText              mETSearch;
    private ImageView             mIVDel;

    private RecyclerView mResultRV;
    private LinearLayout          mLLHistory;
    private TextView              mTVSearch;
    private TextView              mTVDel;
    private ListView              mHistoryLV;
    private LinearLayout          mllContent;
    private List<Keyword>         wordList;
    private KeywordAdapter        keyAdapter;
    private SearchAdapter mAdapter;

    private InputMethodManager inputManager;

    private SwipeRefreshLayout srl;

    @Override
    protected void loadViewLayout() {
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // ADJUST_RESIZE shrinks the window while the keyboard is open, which keeps the result list
        // and the history list above it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_search);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.imageView_back);
        mLLHistory = get(R.id.ll_historyListView);
        mHistoryLV = get(R.id.history_listView);
        mResultRV = get(R.id.listView_search);
        mETSearch = get(R.id.editText_search);
        mIVDel = get(R.id.iv_del);
        mTVSearch = get(R.id.tv_search);
        mTVDel = get(R.id.tv_clear);
        mllContent = get(R.id.ll_content);
        srl = findViewById(R.id.srl);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        mResultRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new SearchAdapter(this, mResultRV);
        mResultRV.setAdapter(mAdapter);
        mResultRV.addItemDecoration(new SpaceItemDecoration(this, 6, mAdapter));
        ((SimpleItemAnimator) mResultRV.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.setData(mDatas);
        
        // Realm results are copied into a plain list because KeywordAdapter and display() work on
        // wordList, not on the live query.
        wordList = new ArrayList<Keyword>();
        RealmResults<Keyword> results = queryData();
        for (Keyword keyword : results) {// 遍历
            wordList.add(keyword);
        }
        keyAdapter = new KeywordAdapter(this, wordList);
        mHistoryLV.setAdapter(keyAdapter);
        mHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history row fills the field and starts a fresh search from page 0. It skips
                // saveData because the keyword already comes from the store.
                Keyword word = (Keyword) parent.getAdapter().getItem(position);
                mETSearch.setText(word.getKeyword());
                if(mETSearch.getText().toString().trim().length() != 0) {
                    mLLHistory.setVisibility(View.GONE);
                    srl.setVisibility(View.VISIBLE);
                    page = 0;
                    mDatas.clear();
                    getData(mETSearch.getText().toString().trim());
                }
            }
        });
        // History shows only when at least one keyword is stored. Otherwise the mllContent
        // container is shown and the other views keep their layout visibility.
        if(wordList.size() != 0){
            mLLHistory.setVisibility(View.VISIBLE);
            srl.setVisibility(View.GONE);
        }else{
            mllContent.setVisibility(View.VISIBLE);
        }
        
        // Sets the clear icon to match whatever text the field holds at start.
        isShowClearIcon(mETSearch.getText().toString());
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        mETSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. The icon follows the untrimmed text, so a field holding only
                // spaces still shows it.
                isShowClearIcon(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        mETSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(mETSearch);
            }
        });
        
        mETSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. It is consumed with true even when the
                // text is blank, and other actions return false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(mETSearch.getText().toString().trim().length() != 0) {
                        // The keyword is stored before the search starts. saveData stores each
                        // trimmed keyword at most once.
                        saveData();
                        mLLHistory.setVisibility(View.GONE);
                        mllContent.setVisibility(View.GONE);
                        srl.setVisibility(View.VISIBLE);
                        page = 0;
                        mDatas.clear();
                        // The adapter is notified before the request, so old rows disappear right
                        // away while the new page loads.
                        mAdapter.notifyDataSetChanged();
                        getData(mETSearch.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });
        
        mIVDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button acts only on non-blank text. It returns to the history view and
                // calls display(), so keywords saved during this visit show up in the list.
                if (!mETSearch.getText().toString().trim().equals("")) {
                	showSoftInputFromWindow(mETSearch);
                	mETSearch.setText("");
                    mLLHistory.setVisibility(View.VISIBLE);
                    srl.setVisibility(View.GONE);
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                    display();
                }
            }
        });
        
        mTVSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mETSearch.getText().toString().trim().length() != 0) {
                    saveData();
                    mLLHistory.setVisibility(View.GONE);
                    mllContent.setVisibility(View.GONE);
                    srl.setVisibility(View.VISIBLE);
                    page = 0;
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    getData(mETSearch.getText().toString().trim());
                }
            }
        });
        
        mTVDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler only shows the confirmation dialog; it deletes nothing.
                UpdateDialog.baseDialog(SearchActivity.this, "是否清除历史记录?");//弹出dialog提醒是否删除
            }
        });
        
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner at once; no data is reloaded.
                srl.setRefreshing(false);
            }
        });
        srl.setColorSchemeResources(R.color.main_red, R.color.main_red);

        mAdapter.setLoadMoreDataListener(new BaseRecyPRAdapter.LoadMoreDataListener() {
            @Override
            public void loadMoreData() {
                // After 500 ms, the next page is fetched only if the last response was SUCCESS.
                // Otherwise loadComplete ends the loading state.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(lastCode == TGGlobal.SUCCESS) {
                            getData(mETSearch.getText().toString().trim());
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
                // Positions at or beyond mDatas.size() are ignored. Example: with 5 results,
                // position 5 opens nothing.
                if (position <= mDatas.size() - 1) {
                    //跳转详情页
                    News news = mDatas.get(position);
                    Intent intent = new Intent();
                    // column_id "1" opens ArticleActivity and "2" opens VideoDetailActivity. The
                    // article id goes in the extras under the key "Id" either way.
                    if(news.column_id.equals("1")){
                        intent.setClass(SearchActivity.this, ArticleActivity.class);
                    }else if(news.column_id.equals("2")){
                        intent.setClass(SearchActivity.this, VideoDetailActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("Id",news.article_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }
    
    /**
     * Uses the raw, untrimmed text: the icon is hidden only for an empty string.
     */
    public void isShowClearIcon(String content) {
        if (content.length() == 0) {
            mIVDel.setVisibility(View.GONE);
        } else {
            mIVDel.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Deletes every stored keyword, hides the history section and shows both the content container
     * and the result area.
     */
    public void clearHistoryData() {
        delAll();
        mLLHistory.setVisibility(View.GONE);
        mllContent.setVisibility(View.VISIBLE);
        srl.setVisibility(View.VISIBLE);
    }
    
    private void saveData() {
        // Exact match on the trimmed text, so "abc" and "abc " map to one stored row, but "ABC" is
        // a separate row.
        if(!queryDataBykeyword(mETSearch.getText().toString().trim())){ //检查列表中是否存在该搜索词
            // Realm only allows createObject inside a write transaction, so the object is created
            // and its keyword set between begin and commit.
            TGAppHelper.RealmDB().beginTransaction();
            Keyword keyword = TGAppHelper.RealmDB().createObject(Keyword.class);
            keyword.setKeyword(mETSearch.getText().toString().trim());
            TGAppHelper.RealmDB().commitTransaction();
        }
    }

    /**
     * Returns every Keyword row; no sort is applied.
     */
    public RealmResults<Keyword> queryData(){
        return TGAppHelper.RealmDB().where(Keyword.class).
                findAll();
    }

    /**
     * Realm's equalTo is case-sensitive by default, so only an exact keyword counts as present.
     */
    public boolean queryDataBykeyword(String keyword){
        Keyword key = TGAppHelper.RealmDB().where(Keyword.class).
                equalTo("keyword",keyword).
                findFirst();
        return key != null;
    }

    /**
     * Removes the first row whose keyword matches, inside its own write transaction.
     */
    public void delKeyword(String keyword){
        Keyword key = TGAppHelper.RealmDB().where(Keyword.class).
                equalTo("keyword",keyword).
                findFirst();
        TGAppHelper.RealmDB().beginTransaction();
        key.removeFromRealm();
        TGAppHelper.RealmDB().commitTransaction();
    }

    /**
     * Reloads wordList from the store and sets a new KeywordAdapter. mllContent is shown only when
     * no keywords remain.
     */
    public void display() {
        wordList.clear();//清空
        RealmResults<Keyword> results = queryData();
        for (Keyword keyword : results) {
            wordList.add(keyword);
        }
        if(wordList.size() == 0){
            mllContent.setVisibility(View.VISIBLE);
        }else{
            mllContent.setVisibility(View.GONE);
        }
        keyAdapter = new KeywordAdapter(this, wordList);
        mHistoryLV.setAdapter(keyAdapter);
    }

    /**
     * After the delete, the existing adapter is refreshed in place. When the last keyword is gone,
     * the history section is replaced by the content container and the result area.
     */
    public void delHistory(String keyword) {
        delKeyword(keyword);
        wordList.clear();// 清空
        RealmResults<Keyword> results = queryData();
        for (Keyword n : results) {
            wordList.add(n);
        }
        keyAdapter.notifyDataSetChanged();
        if(wordList.size() == 0){
            mLLHistory.setVisibility(View.GONE);
            mllContent.setVisibility(View.VISIBLE);
            srl.setVisibility(View.VISIBLE);
        }
    }

    public void delAll() {
        TGAppHelper.RealmDB().beginTransaction();
        // clear removes all Keyword objects in one transaction. display() then rebuilds the list,
        // which is now empty.
        TGAppHelper.RealmDB().clear(Keyword.class);
        TGAppHelper.RealmDB().commitTransaction();
        display();
    }

    /**
     * showSoftInput only acts on a focused view, so focusability is turned back on and focus is
     * requested before the call.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Making the field non-focusable drops its focus. That is why tapping the field goes through
     * showSoftInputFromWindow, which restores focus. The keyboard is hidden using the decor view's
     * window token.
     */
    public void hideSoftInputFromWindow(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    private void getData(String keyword) {
        // Sends the keyword with the current page and num. lastCode is written first in the
        // callback, so the load-more check sees the result of every reply.
        TGHttpClient.shareInstance.searchBykeyword(keyword,page,num, new TGResponseHandler<String>() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onComplete(int code, String msg, String data) {
                lastCode = code;
                if(code == TGGlobal.SUCCESS) {
                	// The keyboard closes only on success, so it stays open after a failed search.
                	hideSoftInputFromWindow(mETSearch);
                    try {
                        // Each array element is parsed as an object, and all ten fields are read
                        // with getters that throw when a key is missing. Such a throw ends the
                        // loop, but the rows already added are kept and page still goes up.
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            News news = new News();
                            news.title = jsonObject.getString("title");
                            news.article_id = jsonObject.getInt("article_id");
                            news.push_date = jsonObject.getString("push_date");
                            news.hits = jsonObject.getInt("hits");
                            news.column_id = jsonObject.getString("column_id");
                            news.pit_type = jsonObject.getString("pit_type");
                            news.piturl = jsonObject.getString("piturl");
                            news.piturlone = jsonObject.getString("piturlone");
                            news.piturltwo = jsonObject.getString("piturltwo");
                            news.piturlthree = jsonObject.getString("piturlthree");
                            mDatas.add(news);
                        }
                    } catch (JSONException e) {
                    }
                    // page goes up once per successful reply, whatever number of rows it held.
                    page++;
                    mAdapter.stopLoadMore();
                }else if(code == TGGlobal.COMPLETE){
                    TGAppHelper.showToastShort(msg);
                    mAdapter.loadComplete();
                }else{
                    // Any other code only shows the message. Because lastCode is then not SUCCESS,
                    // later load-more calls stop fetching.
                    TGAppHelper.showToastShort(msg);
                }
            }
        });
    }

    /**
     * Every row uses the single item_mix_mode layout, and onBindData shows either its article part
     * or its video part based on column_id.
     */
    class SearchAdapter extends BaseRecyPRAdapter<News> {

        public SearchAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_mix_mode;
        }

        @Override
        public void onBindData(BaseViewHolder holder, int position) {
            if (mDataList == null || mDataList.isEmpty()) {
                return;
            }

            News news = mDataList.get(position);
            String columnType = mDataList.get(position).column_id;
            LinearLayout mNewsLayout = holder.getView(R.id.news_layout);
            LinearLayout mVideoLayout = holder.getView(R.id.video_layout);
            // For articles, pit_type "1" shows one image on the right and "2" shows three images
            // in a row. Any other value leaves both image containers as the recycled view had
            // them.
            if(columnType.equals("1")) {
                mNewsLayout.setVisibility(View.VISIBLE);
                mVideoLayout.setVisibility(View.GONE);
                TextView mTitle = holder.getView(R.id.tvTitle);
                TextView mHits = holder.getView(R.id.hits);
                TextView mPushDate = holder.getView(R.id.push_date);

                mTitle.setText(news.title);
                mHits.setText("" + news.hits);
                mPushDate.setText(news.push_date);

                RelativeLayout rlRightImg = holder.getView(R.id.rlRightImg);
                LinearLayout llCenterImg = holder.getView(R.id.llCenterImg);
                String pit_type = news.pit_type;
                if (pit_type.equals("1")) {
                    rlRightImg.setVisibility(View.VISIBLE);
                    llCenterImg.setVisibility(View.GONE);
                    ImageView imageView = holder.getView(R.id.ivRightImg1);
                    // URLs containing ".gif" are loaded through Glide as animated GIFs with the
                    // source data cached on disk. Other URLs go through ImageLoaderUtils.
                    if(news.piturl.contains(".gif")){
                        Glide.with(SearchActivity.this).load(news.piturl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                    }else{
                        ImageLoaderUtils.displayImage(news.piturl, imageView);
                    }
                }else if (pit_type.equals("2")) {
                    rlRightImg.setVisibility(View.GONE);
                    llCenterImg.setVisibility(View.VISIBLE);
                    ImageView oneImg = holder.getView(R.id.iv_one);
                    ImageView twoImg = holder.getView(R.id.iv_two);
                    ImageView threeImg = holder.getView(R.id.iv_three);
                    ImageLoaderUtils.displayImage(news.piturlone, oneImg);
                    ImageLoaderUtils.displayImage(news.piturltwo, twoImg);
                    ImageLoaderUtils.displayImage(news.piturlthree, threeImg);
                }
            }else if(columnType.equals("2")){
                mNewsLayout.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.VISIBLE);
                TextView mTitle = holder.getView(R.id.tvTitle2);
                ImageView mVideo = holder.getView(R.id.video);
                TextView mHits = holder.getView(R.id.hits2);
                TextView mPushDate = holder.getView(R.id.push_date2);
                if(news.piturl.contains(".gif")){
                    Glide.with(SearchActivity.this).load(news.piturl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mVideo);
                }else{
                    ImageLoaderUtils.displayImage(news.piturl, mVideo);
                }
                mTitle.setText(""+news.title);
                mHits.setText(""+news.hits);
                mPushDate.setText(news.push_date);
            }
        }
    }
}
