/*
 * Shows and edits a lock's whitelist, which holds one administrator phone and a list of member
 * phones, fetched from the server and displayed according to the cached user role. Adding or
 * changing a number goes through a phone-entry dialog. Its confirm button stores the request in
 * CODE, PHOSTR, TYPE and PHONEID and passes a setphone command to jurisdiction. Only when a local
 * broadcast reports success does update send those stored values to the server; getIdentity then
 * re-reads the role and getData reloads the list. guanCode carries the slot number between the
 * dialog, the command and the error messages.
 */
package com.dallafen.znaj.unlock;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallafen.znaj.BaseActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.entity.WhiteList;
import com.dallafen.znaj.net.NetResource;
import com.dallafen.znaj.unlock.adapter.MemberAdapter;
import com.dallafen.znaj.view.CustomListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class MemberActivity extends BaseActivity {

    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.title_right)
    TextView titleRight;
    @BindView(R.id.member_administrators)
    TextView memberAdministrators;
    @BindView(R.id.member_administrators_add)
    TextView memberAdministratorsAdd;
    @BindView(R.id.member_staff_view_layout)
    View memberStaffViewLayout;
    @BindView(R.id.member_add_list)
    CustomListView memberAddList;
    @BindView(R.id.member_edit)
    TextView memberEdit;
    @BindView(R.id.member_select)
    CheckBox memberSelect;
    @BindView(R.id.member_delete)
    Button memberDelete;
    @BindView(R.id.member_src)
    LinearLayout memberSrc;
    @BindView(R.id.member_staff_title)
    LinearLayout memberStaffTitle;
    @BindView(R.id.member_add_staff)
    LinearLayout memberAddStaff;
    @BindView(R.id.member_guanli_layout)
    RelativeLayout memberGuanliLayout;
    @BindView(R.id.member_scroll)
    ScrollView memberScroll;

    private NetResource mNetResource;
    /**
     * True while the list is in normal mode; the edit button flips it on each click, so the next
     * click knows whether to enter or leave check-box mode.
     */
    private boolean editBoo = true;
    private boolean selectBoo = false;
    private String valueStr = "";
    /**
     * Slot number put into the setphone command: "1" for the administrator and row index plus two
     * for members. update resets it to an empty string once the server answers.
     */
    private String guanCode = "1";
    private Dialog dialog;
    private MemberAdapter adapter;
    /**
     * getData clears and refills this same instance rather than replacing it, then notifies the
     * adapter that was built with it.
     */
    private List<WhiteList> mList;
    private String typeAdm = "0";
    /**
     * Table ids of rows whose delete check box is ticked; the adapter callback fills it and
     * onDestroy empties it.
     */
    private ArrayList<String> deleteList;
    /**
     * Values from the last confirmed dialog, kept so the broadcast receiver can pass them to
     * update after the command succeeds; they must be set before that broadcast arrives.
     */
    private String CODE, PHOSTR, TYPE, PHONEID;

    /**
     * Administrator phone from the latest query. Empty means no administrator is known, so the
     * add-administrator button opens a create dialog (code "0") instead of a modify dialog.
     */
    private String guanliStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        // Binding must come before any use of the bound views, such as titleName just below.
        ButterKnife.bind(this);
        mNetResource = new NetResource(this);
        titleName.setText("设置白名单");
        titleRight.setVisibility(View.VISIBLE);
        // init must run before getData, because the query callback clears mList and notifies the
        // adapter that init creates.
        init();        //适配器
        // A cached lock flag of "0" hides member rows and the add button; quanxian repeats this
        // check for administrators after the data loads.
        if ("0".equals(LocalCacher.getLock())) {
            memberAddList.setVisibility(View.GONE);
            memberAddStaff.setVisibility(View.GONE);
        }
        getData(LocalCacher.getRole());
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerMessageReceiver();      //广播
    }

    private void init() {
        mList = new ArrayList<>();
        deleteList = new ArrayList<>();
        adapter = new MemberAdapter(this, mList);
        memberAddList.setAdapter(adapter);

        setAdapterOnClick();
    }

    private void setAdapterOnClick() {
        //修改
        adapter.setOnCallBack(new MemberAdapter.OnCallBack() {
            @Override
            public void onClick(String wtell, String id, int index) {             //id:表id
                //弹框
                guanCode = (index + 2) + "";
                // Opens in modify mode (code "1") with the row's number pre-filled, passing its
                // table id as phoneId and an empty type.
                updateDialog("1", wtell, "", id);
            }
        });

        //选择删除
        adapter.setOnDeleteCallBack(new MemberAdapter.OnDeleteCallBack() {
            @Override
            public void onDeleteClick(boolean clickBoo, String id) {
                if (clickBoo) {
                    // Ticking adds the id and unticking removes one matching occurrence, so each
                    // untick undoes one earlier tick.
                    deleteList.add(id);
                } else {
                    deleteList.remove(id);
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @OnClick({R.id.title_back, R.id.member_edit, R.id.member_add_staff, R.id.member_administrators_add,
            R.id.member_delete, R.id.member_select, R.id.title_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                // Re-queries with the cached role and acts as a refresh.
                getData(LocalCacher.getRole());
                break;

            // 添加管理员
            case R.id.member_administrators_add:
                Log.e("--管理员是否存在--?", guanliStr);
                // guanliStr is filled by getData, so this choice depends on the last query having
                // returned an administrator.
                if (!guanliStr.isEmpty()) {
                    // Modify mode reuses the administrator table id that getData cached.
                    updateDialog("1", memberAdministrators.getText().toString(), "0", LocalCacher.getModify());
                } else {
                    updateDialog("0", memberAdministrators.getText().toString(), "0", "");
                }
                // The dialog reads guanCode only when confirm is pressed, so setting it after
                // opening still applies to this dialog.
                guanCode = "1";
                break;

            //编辑
            case R.id.member_edit:
                // The toast appears on every click, but the toggle below still runs. Entering edit
                // mode shows check boxes through adapter.memberCheck and hides the add button, and
                // leaving restores both.
                Config.setToast(this, "暂时不支持编辑");
                if (editBoo) {
                    memberEdit.setText("取消");
                    adapter.memberCheck = true;
                    adapter.notifyDataSetChanged();
                    memberAddStaff.setVisibility(View.GONE);
                    editBoo = false;
                } else {
                    memberEdit.setText("编辑");
                    adapter.memberCheck = false;
                    adapter.notifyDataSetChanged();
                    memberAddStaff.setVisibility(View.VISIBLE);
                    editBoo = true;
                }
                break;

            // 添加成员
            case R.id.member_add_staff:
                // A new member takes the slot after the last one: with 3 members in slots 2 to 4
                // it gets "5".
                guanCode = (mList.size() + 2) + "";
                updateDialog("0", "", "1", "");
                break;
            default:
                break;
        }
    }

    //弹框
    private void updateDialog(String code, String phone, String type, String phoneId) {
        // Builds a fresh dialog on each call and keeps it in the field so both listeners can
        // dismiss it; code, type and phoneId only pass through to the stored fields.
        dialog = new Dialog(this, R.style.NoDialogTitle);
        View view = LayoutInflater.from(this).inflate(R.layout.information_dialog_layout, null);
        TextView quxiao = view.findViewById(R.id.info_dialog_no);
        TextView queding = view.findViewById(R.id.info_dialog_ok);
        final EditText phoneStr = view.findViewById(R.id.information_phone);
        phoneStr.setText(phone);

        dialog.setContentView(view);
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.show();

        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
            @Override
            public void onClick(View v) {
                String phoStr = phoneStr.getText().toString();

                // Empty or invalid input leaves the dialog open with a toast so the number can be
                // corrected.
                if (!phoStr.isEmpty() && Config.isMobileNO(phoStr)) {
                    dialog.dismiss();        //关闭弹框
                    // Stored before the command goes out, since the receiver's later call to
                    // update reads these fields.
                    CODE = code;
                    PHOSTR = phoStr;
                    TYPE = type;
                    PHONEID = phoneId;

                    // Both branches build the same "setphone:<slot>,<phone>" command; slot 2 with
                    // 13812345678 gives "setphone:2,13812345678".
                    if ("1".equals(guanCode)) {
                        String mess = "setphone:" + guanCode + "," + phoStr;
                        jurisdiction(MemberActivity.this, mess);
                    } else {
                        String mess = "setphone:" + guanCode + "," + phoStr;
                        jurisdiction(MemberActivity.this, mess);
                    }

                } else {
                    Config.setToast(MemberActivity.this, "号码格式不正确");
                }
            }
        });
    }

    //修改
    private void update(String typeStr, String wtellStr, String type, String idStr) {
        Log.e("---白名单修改-->", "typeStr:" + typeStr + "  管理员Str:" + wtellStr + "  type:" + type + "  idStr:" + idStr);
        mNetResource.whiteModify(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("--e--->", "" + e);
                // guanCode still holds the slot here because only onNext clears it, so slot "1"
                // reports an administrator failure and any other slot a member failure.
                Config.setToast(MemberActivity.this, "1".equals(guanCode) ? "管理员更新失败" : "成员更新失败");
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
            @Override
            public void onNext(Map<String, Object> map) {
                Log.e("--修改成员-->", "" + map);
                // A ret of "1" means the change was saved; the role is then re-read and the list
                // reloaded through getIdentity.
                if ("1".equals(map.get("ret"))) {
                    getIdentity();
                } else {
                    Config.setToast(MemberActivity.this, "" + map.get("msg"));
                }
                // Cleared after any answer, so a later error toast reports a member failure unless
                // a new dialog sets the slot again.
                guanCode = "";
            }
        }, LocalCacher.getUserId(), LocalCacher.getLocknumber(), typeStr, wtellStr, type, idStr);
    }

    //查询
    private void getData(String role) {
        mNetResource.whiteQuery(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("---e--->", "" + e);
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // Cleared before msg is checked, so a failed query also empties the list.
                mList.clear();
                Log.e("---mapdata--->", "" + map);
                // Success here is judged by msg being "success", unlike update, which checks ret.
                if ("success".equals("" + map.get("msg"))) {
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) map.get("data");
                    if (dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            WhiteList whiteList = new WhiteList();
                            whiteList.setWtell(dataList.get(i).get("wtell") + "");
                            // The table id is kept with each row so the modify callback can hand
                            // it back to updateDialog.
                            whiteList.setId(dataList.get(i).get("id") + "");        //得到表id
                            mList.add(whiteList);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    List<Map<String, Object>> adminList = (List<Map<String, Object>>) map.get("admin");
                    String adminStr = "";
                    // With several admin entries, each pass overwrites adminStr, guanliStr and the
                    // cached id, so the last entry wins; with none, guanliStr keeps its earlier
                    // value.
                    if (adminList.size() > 0) {
                        for (int i = 0; i < adminList.size(); i++) {
                            adminStr = adminList.get(i).get("wtell") + "";
                            // Cached so a later modify-administrator dialog can send this id as
                            // phoneId.
                            LocalCacher.cacheModify(adminList.get(i).get("id") + "");
                            guanliStr = adminStr;
                            switch (role) {
                                case "0":
                                    memberAdministrators.setText(adminStr);
                                    break;
                                case "1":
                                    // Role "1" sees 11 consecutive digits masked in the middle:
                                    // 13812345678 becomes 138****5678, while shorter numbers stay
                                    // unchanged.
                                    memberAdministrators.setText(adminStr.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                                    break;
                                case "2":
                                    memberAdministrators.setText("");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // Runs even when no admin entry came back, so the role's layout is applied
                    // after every successful query.
                    quanxian(adminStr, role);

                } else {
                    Config.setToast(MemberActivity.this, "" + map.get("msg"));
                }
            }
        }, LocalCacher.getUserId(), LocalCacher.getLocknumber(), LocalCacher.getWtell(), role);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the adapter's edit and select flags and unregisters the receiver added in
        // onCreate, so no broadcast reaches this activity after it is gone.
        deleteList.clear();
        adapter.memberCheck = false;
        adapter.selectBoo = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    //广播
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("zhi-neng-an-ju");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both success messages run the same update with the values the dialog stored. Both
            // failure messages only show a toast, and any other message is ignored.
            if (intent.getAction().equals("zhi-neng-an-ju")) {
                String message = intent.getStringExtra("message");
                switch (message) {
                    case "set admin number ok":
                        update(CODE, PHOSTR, TYPE, PHONEID);
                        break;
                    case "setphone fail":
                        Config.setToast(MemberActivity.this, "成员更新失败");
                        break;
                    case "set member number ok":
                        update(CODE, PHOSTR, TYPE, PHONEID);
                        break;
                    case "set admin number fail":
                        Config.setToast(MemberActivity.this, "管理员更新失败");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets visibility and the adapter's guanliBoo per role. "0" can add members unless the lock
     * flag is "0" and keeps refresh; "2" sees the admin row without add or refresh; "1" also hides
     * the member section and shows the add-administrator button. Other roles change nothing.
     */
    private void quanxian(String adminStr, String role) {
        switch (role) {
            case "0":        //管理员
                memberGuanliLayout.setVisibility(View.VISIBLE);          //设置管理员
                if ("0".equals(LocalCacher.getLock())) {          //不能添加
                    memberAddList.setVisibility(View.GONE);
                    memberAddStaff.setVisibility(View.GONE);
                } else {
                    memberAddStaff.setVisibility(View.VISIBLE);    //添加
                }
                titleRight.setVisibility(View.VISIBLE);
                adapter.guanliBoo = true;
                adapter.notifyDataSetChanged();
                break;
            case "2":       //普通用户
                memberAddStaff.setVisibility(View.GONE);
                memberGuanliLayout.setVisibility(View.VISIBLE);
                titleRight.setVisibility(View.GONE);
                adapter.guanliBoo = false;
                adapter.notifyDataSetChanged();
                break;
            case "1":        //未定义
                memberGuanliLayout.setVisibility(View.VISIBLE);          //设置管理员
                memberAddStaff.setVisibility(View.GONE);
                memberStaffViewLayout.setVisibility(View.GONE);
                titleRight.setVisibility(View.GONE);
                memberAdministratorsAdd.setVisibility(View.VISIBLE);
                adapter.guanliBoo = false;
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    //获取身份
    private void getIdentity() {
        // Asks the server for this phone's role, caches it and reloads the whitelist with it.
        mNetResource.getIdentity(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("----e---->", "" + e);
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // A reply whose msg is not "success" is ignored, leaving the role and list as they
                // were.
                if ("success".equals(map.get("msg"))) {
                    LocalCacher.cacheRole("" + map.get("type"));
                    getData("" + map.get("type"));        //获取白名单人员
                }
            }
        }, LocalCacher.getWtell());
    }
}
