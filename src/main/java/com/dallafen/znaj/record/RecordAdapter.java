/*
 * Shows unlock records as rows of item_record_layout, one row per map in the list it shares with
 * its owner: the xuliehao value, the mtell value after Config.getFromBase64, and the time value.
 * Rows change only after the owner edits that list and calls a notify method.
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

public class RecordAdapter extends RecyclerView.Adapter {

    public  interface CallBack{
        void onClick(String mac);
    }
    private Context mContext;

    private List<Map<String,Object>> mList;

    private CallBack mCallBack;

    public RecordAdapter(Context context, List<Map<String,Object>> list){
        mContext = context;
        mList = list;

    }

    /**
     * Stores the listener and replaces any listener set earlier; passing null clears it.
     */
    public void setOnCallBack(CallBack callBack){
        mCallBack = callBack;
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
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_record_layout, parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final  int position) {
        // Built by concatenation, so a missing xuliehao shows as the text null instead of
        // throwing.
        String xlh = ""+mList.get(position).get("xuliehao");
        ((ViewHolder)holder).item_record_order.setText(xlh);
        ((ViewHolder)holder).item_record_phone.setText(Config.getFromBase64(""+mList.get(position).get("mtell")));
        ((ViewHolder)holder).item_record_date.setText(mList.get(position).get("time")+"");

    }


    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the count follows whatever the owner has added or
        // cleared.
        return mList.size();
    }

}
