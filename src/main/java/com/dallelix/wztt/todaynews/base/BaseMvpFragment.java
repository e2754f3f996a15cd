package com.dallelix.wztt.todaynews.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dallelix.wztt.R;
import com.dallelix.wztt.todaynews.presenter.NewsListPresenter;

/**
 * Page with a presenter: made in onCreate, and cut off from its view in onDestroyView.
 */
public abstract class BaseMvpFragment<P extends NewsListPresenter> extends BaseFragment {

    protected P mvpPresenter;

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpPresenter = createPresenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }

    /**
     * Sets up the page's R.id.recyclerView as a vertical list of adapter's rows.
     */
    protected void initCommonRecyclerView(RecyclerView.Adapter adapter, RecyclerView.ItemDecoration itemDecoration) {
        RecyclerView recyclerView = get(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setAdapter(adapter);
    }
}
