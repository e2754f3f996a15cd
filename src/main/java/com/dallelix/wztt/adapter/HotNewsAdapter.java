/*
 * Feeds a sticky-header list from one list of HotNews. Each row shows its time and title. The list
 * library asks getHeaderId for each position, and adjacent rows with equal ids sit under one
 * header. That header's view is bound from the date of the row at the position it is asked for.
 */
package com.dallelix.wztt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelix.wztt.R;
import com.dallelix.wztt.model.HotNews;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Hot news rows (time and title) under sticky headers: rows with the same flagId share one header
 * showing their date.
 */
public class HotNewsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list is held by reference, with no copy, so later changes to it appear after
     * notifyDataSetChanged.
     */
    private List<HotNews> mList;

    public HotNewsAdapter(Context context, List<HotNews> list) {
        mInflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two TextViews are looked up once; recycled rows get them
        // back from the ViewHolder stored as the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hot_news, parent, false);
            holder = new ViewHolder();
            holder.mTime = convertView.findViewById(R.id.tv_time);
            holder.mTitle = convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HotNews hotNews = mList.get(position);
        holder.mTime.setText(hotNews.time);
        holder.mTitle.setText(hotNews.title);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views are recycled too, but without a holder, so tv_date is looked up on every
        // bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hot_news_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(mList.get(position).date);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // flagId must be a decimal integer string. For example, "20" gives header id 20, while a
        // null or non-numeric flagId throws NumberFormatException.
        return Long.parseLong(mList.get(position).flagId);
    }

    static class ViewHolder {
        TextView mTime;
        TextView mTitle;
    }
}
