/*
 * Lists search-history keywords, each row with a delete icon. Tapping the icon asks the hosting
 * SearchActivity to drop that word, and the adapter never changes its own list. When the context
 * is any other kind of activity, the tap does nothing.
 */
package com.dallelix.wztt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelix.wztt.R;
import com.dallelix.wztt.activity.SearchActivity;
import com.dallelix.wztt.model.Keyword;

import java.util.List;

/**
 * Search history rows: the keyword and a delete mark that removes it through
 * SearchActivity.delHistory.
 */
public class KeywordAdapter extends BaseAdapter {

    private Context mContext;
    private List<Keyword> mList;

    public KeywordAdapter(Context context, List<Keyword> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is no ViewHolder here, so both views are looked up again on every bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_keyword, parent, false);
        }
        // The keyword is captured per bind, so the listener deletes the word this row currently
        // shows.
        final String keyword = mList.get(position).getKeyword();
        ((TextView) convertView.findViewById(R.id.tv_keyword)).setText(keyword);
        ImageView delete = convertView.findViewById(R.id.iv_delete);
        // A new listener replaces the old one on each bind, so a recycled row never deletes the
        // word it showed before.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof SearchActivity) {
                    ((SearchActivity) mContext).delHistory(keyword);
                }
            }
        });
        return convertView;
    }
}
