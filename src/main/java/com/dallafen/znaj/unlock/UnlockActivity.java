/*
 * Lock settings screen for one account's door lock. On creation it shows the cached SIM slot,
 * fetches the lock's state from the server and mirrors the lock number and two feature flags,
 * door-open feedback and special alarm SMS, into a text view and two checkboxes. Taps are gated on
 * role "0", network availability and a lock number other than "0", then either open a sub-screen
 * or pass a command name to jurisdiction. Results come back as local broadcasts with action
 * "zhi-neng-an-ju-initial". The receiver then updates the checkboxes and the shared
 * doorBoo/noticeBoo flags, reports the change to the server, or runs the factory reset request.
 * The receiver is registered in onCreate and unregistered in onDestroy, and onRestart refreshes
 * role and lock number from the server.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallafen.znaj.BaseActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.net.NetResource;
import com.dallafen.znaj.record.RecordActivity;

import java.util.Map;

import rx.Subscriber;

/**
 * description   ：开锁设置
 */
public class UnlockActivity extends BaseActivity{

    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.unlock_default_sim)
    LinearLayout unlockDefaultSim;
    @BindView(R.id.unlock_lock_number)
    LinearLayout unlockLockNumber;
    @BindView(R.id.unlock_name_list)
    LinearLayout unlockNameList;
    @BindView(R.id.unlock_unlock_record)
    LinearLayout unlockUnlockRecord;
    @BindView(R.id.unlock_open_reply)
    LinearLayout unlockOpenReply;
    @BindView(R.id.unlock_warning_reply)
    LinearLayout unlockWarningReply;
    @BindView(R.id.unlock_testing)
    LinearLayout unlockTesting;
    @BindView(R.id.unlock_study)
    LinearLayout unlockStudy;
    @BindView(R.id.unlock_initial)
    LinearLayout unlockInitial;
    @BindView(R.id.unlock_sim_txt)
    TextView unlockSimTxt;
    @BindView(R.id.unlock_lock_txt)
    TextView unlockLockTxt;
    @BindView(R.id.unlock_check_door)
    CheckBox unlockCheckDoor;
    @BindView(R.id.unlock_check_notice)
    CheckBox unlockCheckNotice;
    @BindView(R.id.unlock_alert)
    LinearLayout unlockAlert;
    @BindView(R.id.unlock_alert_record)
    LinearLayout unlockAlertRecord;
    private NetResource mNetResource;
    private Dialog dialog;
    private MessageReceiver mMessageReceiver;
    /**
     * Holds the server's "door" value as a string. In getData and the revert branches "0" means
     * unchecked and anything else means checked. The click handler sends the disable command only
     * for "1" and the enable command for everything else, so a server value of null (stored as
     * "null") shows a checked box yet sends "setopenanswer" on tap.
     */
    private String doorBoo = "0";/////是否开通反馈
    private String noticeBoo = "0";//////是否开通特别短信告警
    /**
     * Lock number read from the cache at creation and passed to the first getData call; later
     * refreshes pass their own value rather than this field.
     */
    private String mensuo = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        // Must run after setContentView so the @BindView fields above resolve against the inflated
        // layout; every view access below depends on it.
        ButterKnife.bind(this);
        mNetResource = new NetResource(this);
        titleName.setText("开锁设置");
        // The same "SIM卡" label is rebuilt in onRestart and after a successful factory reset, so
        // it always reflects whatever LocalCacher holds at that moment.
        unlockSimTxt.setText("SIM卡"+ LocalCacher.getCodeSIM());
        mensuo = LocalCacher.getLocknumber();
        getData(mensuo);
        registerMessageReceiver();
    }

    /**
     * Queries unlockQuery with the user id and the given lock number. Only a "success" msg changes
     * the screen; errors are just logged, and the checkboxes and flags keep their previous values.
     */
    private void getData(String mensuo) {
        mNetResource.unlockQuery(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("--e--->",""+e);
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                // Concatenating with "" turns a missing key into the string "null", so these
                // comparisons never throw on absent fields.
                if("success".equals(""+stringObjectMap.get("msg"))){
                    // A lock number of "0" means no lock is set, so the text is blanked instead of
                    // showing "0".
                    if(!"0".equals(""+stringObjectMap.get("locknumber"))){
                        unlockLockTxt.setText(""+stringObjectMap.get("locknumber"));
                    }else {
                        unlockLockTxt.setText("");
                    }
                    doorBoo = ""+stringObjectMap.get("door");
                    noticeBoo = ""+stringObjectMap.get("gaojing");
                    if("0".equals(doorBoo)){
                        unlockCheckDoor.setChecked(false);
                    }else {
                        unlockCheckDoor.setChecked(true);
                    }
                    if("0".equals(noticeBoo)){
                        unlockCheckNotice.setChecked(false);
                    }else {
                        unlockCheckNotice.setChecked(true);
                    }
                }
            }
        },LocalCacher.getUserId(),mensuo);
    }

    /**
     * Handles every bound clickable view. Most branches check three gates: role "0" is the only
     * role allowed to act, network must be available, and a cached lock number of "0" blocks the
     * action with a "set the lock number first" toast. When the network check fails, nothing
     * further happens in this method. The annotation limits the method to API 22 and up.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @OnClick({R.id.title_back, R.id.unlock_default_sim, R.id.unlock_lock_number, R.id.unlock_name_list, R.id.unlock_unlock_record, R.id
            .unlock_check_door, R.id.unlock_check_notice
            , R.id.unlock_alert, R.id
            .unlock_testing, R.id.unlock_study, R.id
            .unlock_initial, R.id.unlock_alert_record})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.unlock_default_sim:
                // SIM selection opens only on devices reported as multi-SIM; otherwise a toast
                // says dual-SIM choice is unsupported.
                if(Config.isMultiSim(this)){
                    startActivity(new Intent(this,DefaultSIMActivity.class));
                }else {
                    Config.setToast(this,"当前设备不支持双卡选择");
                }
                break;
            // Only network is required here, with no role or lock number check, so this is how a
            // lock number gets set while it is still "0".
            case R.id.unlock_lock_number:///锁号码
                if(Config.isNetWorkAvailables(this)){
                    startActivity(new Intent(this,LockNumberActivity.class));
                }
                break;
            case R.id.unlock_name_list:
                if(Config.isNetWorkAvailables(this)){
                    if(!"0".equals(LocalCacher.getLocknumber())){
                        startActivity(new Intent(this,MemberActivity.class));
                    }else {
                        Config.setToast(this,"请先设置门锁号码");
                    }
                }
                break;
            case R.id.unlock_unlock_record:
                // Role is checked first, so an account without permission gets the permission
                // toast even when offline or when no lock is set.
                if("0".equals(LocalCacher.getRole())){//////判断权限
                    if(Config.isNetWorkAvailables(this)){
                        if(!"0".equals(LocalCacher.getLocknumber())){
                            startActivity(new Intent(this, RecordActivity.class));
                        }else {
                            Config.setToast(this,"请先设置门锁号码");
                        }
                    }
                }else {
                    Config.setToast(this,"当前账号没有权限");
                }
                break;
            // A CheckBox flips its own state before this click handler runs, so each branch puts
            // the box back to its current state. For example, with doorBoo "1" a tap unchecks the
            // box, this code re-checks it and sends "clearopenanswer". The box only becomes
            // unchecked when the "clearopenanswer ok" broadcast arrives.
            case R.id.unlock_check_door:////开门反馈
                if(Config.isNetWorkAvailables(this)){
                    if("0".equals(LocalCacher.getRole())) {
                        if(!"0".equals(LocalCacher.getLocknumber())){
                            if ("1".equals(doorBoo)){////返回1已开通
                                unlockCheckDoor.setChecked(true);
                                jurisdiction(this,"clearopenanswer");////////关闭指令
                            }else {
                                unlockCheckDoor.setChecked(false);
                                jurisdiction(this,"setopenanswer");////////开启指令
                            }
                        }else {
                            // With no lock set, the box is forced unchecked whatever doorBoo says.
                            unlockCheckDoor.setChecked(false);
                            Config.setToast(this,"请先设置门锁号码");
                        }
                    }else {
                        // Reverts the tap using the same "0" means unchecked rule as getData.
                        unlockCheckDoor.setChecked(!"0".equals(doorBoo));
                        Config.setToast(this,"当前账号没有权限");
                    }
                }else {
                    unlockCheckDoor.setChecked(!"0".equals(doorBoo));
                }
                break;
            // Mirrors the door feedback branch but uses noticeBoo and the alarm SMS commands
            // "clearalarmsms" and "setalarmsms".
            case R.id.unlock_check_notice:
                if(Config.isNetWorkAvailables(this)){
                    if("0".equals(LocalCacher.getRole())) {
                        if(!"0".equals(LocalCacher.getLocknumber())){
                            if ("1".equals(noticeBoo)){////返回1已开通
                                unlockCheckNotice.setChecked(true);
                                jurisdiction(this,"clearalarmsms");
                            }else {
                                unlockCheckNotice.setChecked(false);
                                jurisdiction(this,"setalarmsms");
                            }
                        }else {
                            unlockCheckNotice.setChecked(false);
                            Config.setToast(this,"请先设置门锁号码");
                        }
                    }else {
                        unlockCheckNotice.setChecked(!"0".equals(noticeBoo));
                        Config.setToast(this,"当前账号没有权限");
                    }
                }else {
                    unlockCheckNotice.setChecked(!"0".equals(noticeBoo));
                }
                break;
            // Infrared alarm settings follow the role, then network, then lock number order; the
            // alarm record and safety test branches below use the same order.
            case R.id.unlock_alert:///红外告警
                if("0".equals(LocalCacher.getRole())) {//////判断权限
                    if(Config.isNetWorkAvailables(this)){
                        if(!"0".equals(LocalCacher.getLocknumber())){
                            startActivity(new Intent(this,InfraredWarningActivity.class));////红外告警设置
                        }else {
                            Config.setToast(this,"请先设置门锁号码");
                        }
                    }
                }else {
                    Config.setToast(this,"当前账号没有权限");
                }
                break;
            case R.id.unlock_alert_record:////告警记录
                if("0".equals(LocalCacher.getRole())) {//////判断权限
                    if(Config.isNetWorkAvailables(this)){
                        if(!"0".equals(LocalCacher.getLocknumber())){
                            startActivity(new Intent(this,AlertRecordActivity.class));////告警记录查询
                        }else {
                            Config.setToast(this,"请先设置门锁号码");
                        }
                    }
                }else {
                    Config.setToast(this,"当前账号没有权限");
                }
                break;
            case R.id.unlock_testing://安检测试
                if("0".equals(LocalCacher.getRole())) {//////判断权限
                    if(Config.isNetWorkAvailables(this)){
                        if(!"0".equals(LocalCacher.getLocknumber())){
                            startActivity(new Intent(this,SafetyInspectionActivity.class));
                        }else {
                            Config.setToast(this,"请先设置门锁号码");
                        }
                    }
                }else {
                    Config.setToast(this,"当前账号没有权限");
                }
                break;
            // Unlike its neighbours, this branch has no network check; only role and lock number
            // are tested.
            case R.id.unlock_study:
                if("0".equals(LocalCacher.getRole())) {//////判断权限
                    if(!"0".equals(LocalCacher.getLocknumber())){
                        startActivity(new Intent(this,StudyActivity.class));
                    }else {
                        Config.setToast(this,"请先设置门锁号码");
                    }
                }else {
                    Config.setToast(this,"当前账号没有权限");
                }
                break;
            // Reset does not run directly; it first asks for confirmation in a dialog.
            case R.id.unlock_initial:
                if("0".equals(LocalCacher.getRole())) {//////判断权限
                    if(Config.isNetWorkAvailables(this)){
                        if(!"0".equals(LocalCacher.getLocknumber())){
                            initialDialog();
                        }else {
                            Config.setToast(this,"请先设置门锁号码");
                        }
                    }
                }else {
                    Config.setToast(this,"当前账号没有权限");
                }
                break;
        }
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. It is kept in a field so
     * both listeners can dismiss it. Confirming passes "reset" to jurisdiction, and the actual
     * reset request is sent only after the "reset ok" broadcast reaches MessageReceiver.
     */
    private void initialDialog() {///恢复出厂设置确认Dialog
        dialog = new Dialog(this,R.style.NoDialogTitle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View iview = inflater.inflate(R.layout.initial_dialog_layout,null);
        TextView quxiao = iview.findViewById(R.id.initial_dialog_no);
        TextView queding = iview.findViewById(R.id.initial_dialog_ok);
        dialog.setContentView(iview);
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
                dialog.dismiss();
                jurisdiction(UnlockActivity.this,"reset");
            }
        });
    }

    /**
     * Sends the reset request with the user id and the lock number cached at call time, before
     * anything is cleared. On success it caches SIM slot 1, refreshes the label, caches lock
     * number "0" and re-queries with "0". The old lock number is therefore used for the request
     * and then dropped. A non-success msg or an error only shows the failure toast.
     */
    public void factorySettings() {//恢复出厂设置
        mNetResource.factorySettings(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("--e---->",""+e);
                Config.setToast(UnlockActivity.this,"恢复出厂设置失败");
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                if("success".equals(""+stringObjectMap.get("msg"))){
                    // Caching the slot before setText is what makes the label show the new value.
                    LocalCacher.cacheSIM(1);
                    Config.setToast(UnlockActivity.this,"恢复出厂设置成功");
                    unlockSimTxt.setText("SIM卡"+ LocalCacher.getCodeSIM());
                    LocalCacher.cacheLocknumber("0");
                    getData("0");
                }else {
                    Config.setToast(UnlockActivity.this,"恢复出厂设置失败");
                }
            }
        },LocalCacher.getUserId(),LocalCacher.getLocknumber());
    }

    /**
     * Called only from MessageReceiver after the device confirms a command. It reports the new
     * flag ("0" or "1"), the command name, Config.getTitle() and the cached lock number to the
     * server. Success is silent; any other msg is shown as a toast. The receiver updates doorBoo
     * regardless of this request's outcome.
     */
    private void setOpenTheDoor(String door,String commandStr) {///开门反馈
        mNetResource.commandSMSdoor(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("--e--->",""+e);
                Config.setToast(UnlockActivity.this,"修改失败");
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                if(!"success".equals(""+stringObjectMap.get("msg"))){
                    Config.setToast(UnlockActivity.this,""+stringObjectMap.get("msg"));
                }
            }
        },LocalCacher.getUserId(),commandStr,door, Config.getTitle(),LocalCacher.getLocknumber());
    }

    /**
     * Same reporting pattern as setOpenTheDoor, but through commandSMSNotice for the special alarm
     * SMS flag.
     */
    private void setNotice(String door, String commandStr) {///特别短信告警
        mNetResource.commandSMSNotice(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("--e--->",""+e);
                Config.setToast(UnlockActivity.this,"修改失败");
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                if(!"success".equals(""+stringObjectMap.get("msg"))){
                    Config.setToast(UnlockActivity.this,""+stringObjectMap.get("msg"));
                }
            }
        },LocalCacher.getUserId(),commandStr,door,Config.getTitle(),LocalCacher.getLocknumber());
    }

    /**
     * Child screens such as the SIM and lock number screens can change cached values, so returning
     * here rebuilds the SIM label and re-fetches identity, which in turn reloads the lock data.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        unlockSimTxt.setText("SIM卡"+ LocalCacher.getCodeSIM());
        getIdentity();
    }

    /**
     * Looks up the account by LocalCacher.getWtell(). On success it caches the role ("type") and
     * the lock number, then calls getData with that number, so later click gates see the fresh
     * role. Here msg is compared without string conversion, so it matches only when the value is
     * the String "success".
     */
    private void getIdentity() {///账号身份确认
        mNetResource.getIdentity(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("----e---->",""+e);
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                if("success".equals(stringObjectMap.get("msg"))){
                    LocalCacher.cacheRole(""+stringObjectMap.get("type"));
                    LocalCacher.cacheLocknumber(""+stringObjectMap.get("locknumber"));
                    getData(""+stringObjectMap.get("locknumber"));
                }
            }
        },LocalCacher.getWtell());
    }
    /**
     * 广播接收者，接收指令执行结果
     */
    public class MessageReceiver extends BroadcastReceiver {
        /**
         * Maps each "<command> ok" result to a UI and server update. Each flag case sets the
         * checkbox, reports to the server, stores the new flag and shows a success toast; "reset
         * ok" only starts factorySettings. Any other string is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the single action registered in registerMessageReceiver is handled; the check
            // keeps other intents from reaching the switch.
            if(intent.getAction().equals("zhi-neng-an-ju-initial")){
                String codeStr = intent.getStringExtra("message_initial");
                switch (codeStr) {
                    case "clearopenanswer ok"://关闭开锁反馈
                        unlockCheckDoor.setChecked(false);
                        setOpenTheDoor("0","clearopenanswer");
                        // Updating doorBoo here is what makes the next tap send the opposite
                        // command.
                        doorBoo = "0";
                        Config.setToast(UnlockActivity.this, "修改成功");
                        break;
                    case "setopenanswer ok"://开启开锁反馈
                        unlockCheckDoor.setChecked(true);
                        setOpenTheDoor("1","setopenanswer");
                        doorBoo = "1";
                        Config.setToast(UnlockActivity.this, "修改成功");
                        break;
                    case "setalarmsms ok"://开启特别短信告警
                        unlockCheckNotice.setChecked(true);
                        setNotice("1","setalarmsms");
                        noticeBoo = "1";
                        Config.setToast(UnlockActivity.this, "修改成功");
                        break;
                    case "clearalarmsms ok"://关闭特别短信告警
                        unlockCheckNotice.setChecked(false);
                        setNotice("0","clearalarmsms");
                        noticeBoo = "0";
                        Config.setToast(UnlockActivity.this, "修改成功");
                        break;
                    case "reset ok"://恢复出厂
                        factorySettings();
                        break;
                }
            }
        }
    }
    /**
     * Unregisters the receiver added in onCreate so broadcasts can no longer touch this activity's
     * views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    /**
     * 注册广播，动态接受action
     */
    public void registerMessageReceiver() {
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app's
        // process arrive. The instance is kept in a field because onDestroy needs the same object
        // to unregister it.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("zhi-neng-an-ju-initial");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }
}
