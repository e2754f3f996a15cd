/*
 * Feeds a RecyclerView from a caller-supplied list plus one footer row after it, and watches that
 * RecyclerView's scrolling itself. When a downward scroll brings the footer into view, the adapter
 * marks itself loading, rebinds the footer to show a spinner and calls the load-more listener
 * once. No further call comes until the caller answers with stopLoadMore or loadComplete, which
 * clear the loading flag and redraw. Subclasses supply a layout and bind each data row; the footer
 * layout and the click wiring stay here.
 */
package com.dallelix.wztt.todaynews.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallelix.wztt.R;

import java.util.List;

/**
 * RecyclerView adapter over mDataList with a load-more footer after the last row (no footer while
 * the list is empty). Reaching the footer asks the LoadMoreDataListener for more; stopLoadMore
 * shows what has arrived, loadComplete says there is nothing more.
 */
public abstract class BaseRecyPRAdapter<T> extends RecyclerView.Adapter<BaseRecyPRAdapter.BaseViewHolder> {

    /**
     * getItemViewType returns only these two types, so getLayoutId is called with TYPE_ITEM for
     * every data row.
     */
    private static final int TYPE_FOOTER = -1;
    private static final int TYPE_ITEM = 0;

    protected Context mContext;
    protected List<T> mDataList;
    private LayoutInflater mInflater;
    private LoadMoreDataListener mLoadMoreDataListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Set when a load-more call goes out and cleared only by stopLoadMore or loadComplete; while
     * it is set, scrolling asks for nothing more.
     */
    private boolean mIsLoading = false;
    /**
     * Set by loadComplete. The listener is still called on reaching the footer, but the footer
     * keeps its no-more text and shows no spinner.
     */
    private boolean mIsComplete = false;

    public BaseRecyPRAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // The footer goes with the last row, which callers report as one row removed.
                if (mDataList != null && mDataList.isEmpty()) {
                    notifyDataSetChanged();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Scrolling up never asks for more; the list may be shared with an older adapter.
                if (dy < 0 || rv.getAdapter() != BaseRecyPRAdapter.this || mLoadMoreDataListener == null
                        || mIsLoading || getItemCount() == 0
                        || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                // Fires only when the footer, the last position, is visible. Example: 10 rows give
                // 11 items, so the check waits for position 10.
                if (manager.findLastVisibleItemPosition() == getItemCount() - 1) {
                    mIsLoading = true;
                    if (!mIsComplete) {
                        // The footer is rebound on a posted runnable, so the change is not made
                        // while the RecyclerView may still be scrolling or laying out.
                        // getItemCount is checked again because the list may have been emptied by
                        // then.
                        rv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getItemCount() > 0) {
                                    notifyItemChanged(getItemCount() - 1);
                                }
                            }
                        });
                    }
                    mLoadMoreDataListener.loadMoreData();
                }
            }
        });
    }

    public abstract int getLayoutId(int viewType);

    public abstract void onBindData(BaseViewHolder holder, int position);

    /**
     * Keeps the caller's list itself, not a copy, so changes the caller makes to it appear after
     * the next notify.
     */
    public void setData(List<T> data) {
        mDataList = data;
        notifyDataSetChanged();
    }

    /** A page has arrived and more may follow. */
    public void stopLoadMore() {
        // Clearing the flag lets the next scroll onto the footer ask for another page.
        mIsLoading = false;
        mIsComplete = false;
        notifyDataSetChanged();
    }

    /** Nothing more to load: the footer says so. */
    public void loadComplete() {
        mIsLoading = false;
        mIsComplete = true;
        notifyDataSetChanged();
    }

    public void setLoadMoreDataListener(LoadMoreDataListener listener) {
        mLoadMoreDataListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (mDataList == null || mDataList.isEmpty()) {
            return 0;
        }
        return mDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached with positions below getItemCount, so mDataList is non-null and non-empty
        // here.
        return position == mDataList.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new BaseViewHolder(mInflater.inflate(R.layout.item_load_more, parent, false));
        }
        final BaseViewHolder holder = new BaseViewHolder(mInflater.inflate(getLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because a holder is rebound to other rows.
                // NO_POSITION (a row being removed or not yet laid out) is ignored.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemLongClick(v, position);
                    // The long press is consumed only when a listener took it; otherwise false
                    // lets it go on.
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            ProgressBar progress = holder.getView(R.id.pb_load_more);
            TextView text = holder.getView(R.id.tv_load_more);
            // The spinner shows only while a load is under way and more may come. The text checks
            // complete first, then loading, then the idle prompt.
            progress.setVisibility(mIsLoading && !mIsComplete ? View.VISIBLE : View.GONE);
            text.setText(mIsComplete ? "没有更多了" : mIsLoading ? "正在加载..." : "上拉加载更多");
        } else {
            onBindData(holder, position);
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> mViews = new SparseArray<View>();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }
    }

    public interface LoadMoreDataListener {
        void loadMoreData();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
