/*
 * Shows each whitelist entry's phone number in a list row, with an optional staff button and check
 * box whose visibility and checked state come from static flags shared by every adapter instance
 * and every row. Taps go to the host: the staff button reports the shown phone, entry id and
 * position through OnCallBack, and the check box reports its new state and entry id through
 * OnDeleteCallBack.
 */
package com.dallafen.znaj.unlock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallafen.znaj.R;
import com.dallafen.znaj.entity.WhiteList;

import java.util.List;

/**
 * 成员列表
 */
public class MemberAdapter extends BaseAdapter {

    private OnCallBack onCallBack;

    private OnDeleteCallBack onDeleteCallBack;

    /**
     * 多选按钮
     */
    public static boolean memberCheck = false;
    /**
     * When true every row's check box is redrawn checked and when false unchecked, so a check made
     * by tapping lasts only until that row is bound again.
     */
    public static boolean selectBoo = false;

    /**
     * 是否为管理员
     * 是否显示添加成员按钮
     */
    public static boolean guanliBoo = false;


    public interface OnCallBack {
        void onClick(String phone, String smlockid, int position);
    }

    public void setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
    }

    public interface OnDeleteCallBack {
        void onDeleteClick(boolean checkboo, String smlockid);
    }

    public void setOnDeleteCallBack(OnDeleteCallBack onDeleteCallBack) {
        this.onDeleteCallBack = onDeleteCallBack;
    }

    private Context mContext;
    private List<WhiteList> mList;

    /**
     * The list is kept by reference, so after changing it the caller must call
     * notifyDataSetChanged for the row count and rows to follow.
     */
    public MemberAdapter(Context context, List<WhiteList> whiteLists) {
        this.mContext = context;
        this.mList = whiteLists;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_member_add, null);
        }
        final TextView phoneTV = convertView.findViewById(R.id.item_member_staff_phone);
        TextView staffBt = convertView.findViewById(R.id.item_member_staff_button);
        final CheckBox member_check = convertView.findViewById(R.id.item_member_check);


        //多选按钮
        if (memberCheck) {
            member_check.setVisibility(View.VISIBLE);
        } else {
            member_check.setVisibility(View.GONE);
        }

        // Each bind sets visibility and checked state, so a recycled row never keeps another
        // entry's state.
        if (selectBoo) {
            member_check.setChecked(true);
        } else {
            member_check.setChecked(false);
        }

        //是否为管理员
        if (guanliBoo) {
            staffBt.setVisibility(View.VISIBLE);
        } else {
            staffBt.setVisibility(View.GONE);
        }

        phoneTV.setText(mList.get(position).getWtell());
        // Listeners are replaced on each bind, so a recycled row reports the position it now
        // shows; setOnCallBack must be called before any staff button is tapped.
        staffBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallBack.onClick(phoneTV.getText().toString(), mList.get(position).getId(), position);
            }
        });

        member_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked is read after the tap has toggled the box, so it gives the new state;
                // setOnDeleteCallBack must be called before any box is tapped.
                onDeleteCallBack.onDeleteClick(member_check.isChecked(), mList.get(position).getId());
            }
        });

        return convertView;
    }
}
