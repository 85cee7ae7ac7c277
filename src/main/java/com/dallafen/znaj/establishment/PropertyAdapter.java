/*
 * Feeds a spinner-style widget from a list of maps, showing each map's "pname" value in the
 * platform's simple spinner layouts.
 */
package com.dallafen.znaj.establishment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 物业下拉列表，显示 pname
 */
public class PropertyAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mDatas = new ArrayList<>();

    public PropertyAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 保存列表引用，调用方往列表里添加后 notifyDataSetChanged 即可刷新
     */
    public void setDatas(List<Map<String, Object>> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, possible after setDatas(null), shows as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view and the open drop-down use different built-in layouts but share
        // createView for binding.
        return createView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View createView(int position, View convertView, ViewGroup parent, int layoutId) {
        // Recycled views are reused and only rebound, so both layouts must expose
        // android.R.id.text1.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        // "" + turns a missing pname into the text "null".
        textView.setText("" + mDatas.get(position).get("pname"));
        return convertView;
    }
}
