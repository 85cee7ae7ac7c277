/*
 * Shows alert records as rows of item_record_layout, one row per map: the alarmmode value, the
 * mtell value after Config.getFromBase64, and the time value. The adapter works on the caller's
 * own list, so the owner edits that list and then calls a notify method for the rows to follow.
 */
package com.dallafen.znaj.record;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallafen.znaj.R;
import com.dallafen.znaj.config.Config;

import java.util.List;
import java.util.Map;

public class AlertRecordsAdapter extends RecyclerView.Adapter {


    private Context mContext;

    private List<Map<String,Object>> mList;



    /**
     * The list is kept by reference, not copied; a null list would fail later in getItemCount.
     */
    public AlertRecordsAdapter(Context context,List<Map<String,Object>> list){
        mContext = context;
        mList = list;

    }


    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView item_record_order;
        private TextView item_record_phone;
        private TextView item_record_date;
        public ViewHolder(View itemView) {
            super(itemView);
            item_record_order      = itemView.findViewById(R.id.item_record_order);
            item_record_phone      = itemView.findViewById(R.id.item_record_phone);
            item_record_date       = itemView.findViewById(R.id.item_record_date);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself; parent is
        // still passed so the layout params from the XML apply.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_record_layout, parent,false);
        return new ViewHolder(v);
    }

    /**
     * Each value becomes text by string concatenation, so a missing key shows as the text null
     * instead of throwing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final  int position) {
        ((ViewHolder)holder).item_record_order.setText(mList.get(position).get("alarmmode")+"");
        ((ViewHolder)holder).item_record_phone.setText(Config.getFromBase64(""+mList.get(position).get("mtell")));
        ((ViewHolder)holder).item_record_date.setText(mList.get(position).get("time")+"");

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

}
