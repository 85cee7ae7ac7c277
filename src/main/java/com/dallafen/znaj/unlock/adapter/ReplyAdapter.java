/*
 * Binds a list of maps to reply rows in a RecyclerView, showing each map's "time" value as the
 * title and its "mtell" value as the content. Views are inflated and looked up once per holder, so
 * binding only sets text.
 */
package com.dallafen.znaj.unlock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallafen.znaj.R;

import java.util.List;
import java.util.Map;

/**
 * 回复
 */
public class ReplyAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Map<String, Object>> mList;

    public ReplyAdapter(Context context, List<Map<String, Object>> mapList) {
        this.mContext = context;
        this.mList = mapList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the row layout's parameters apply while
        // RecyclerView does the attaching itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_reply_layout, parent, false));
    }

    /**
     * String concatenation turns whatever object each map holds into text for the view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).titleText.setText("" + mList.get(position).get("time"));
        ((ViewHolder) holder).contText.setText("" + mList.get(position).get("mtell"));

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the two text views so each bind avoids a findViewById lookup.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, contText;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.reply_title);
            contText = itemView.findViewById(R.id.reply_content);
        }
    }
}
