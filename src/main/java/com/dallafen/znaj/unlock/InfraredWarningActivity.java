/*
 * Screen for switching the lock's infrared and door-magnet alarms. On create it asks the server
 * for both states and listens for local broadcasts with the action zhi-neng-an-ju-alert. A tap
 * never changes a state by itself: it puts the box back and hands an open or close command to the
 * inherited jurisdiction call. Only when a matching "... ok" broadcast arrives does the screen
 * record the change on the server through infraredWarningSettings, update redCode or
 * magnetometerCode and set the box.
 */
package com.dallafen.znaj.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallafen.znaj.BaseActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.net.NetResource;

import java.util.Map;

import rx.Subscriber;

public class InfraredWarningActivity extends BaseActivity {
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.infrared_infra_red)
    CheckBox infraredInfraRed;
    @BindView(R.id.infrared_electromagnetism)
    CheckBox infraredElectromagnetism;
    private NetResource mNetResource;
    private String redCommand = "";
    /**
     * Infrared alarm state as the screen believes it: "0" off, "1" on. It stays off until the
     * query answers.
     */
    private String redCode = "0";
    private String magnetometerCommand = "";
    /**
     * Door-magnet alarm state, with the same "0"/"1" encoding and default as redCode.
     */
    private String magnetometerCode = "0";
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infrared_warning);
        ButterKnife.bind(this);
        mNetResource = new NetResource(this);
        titleName.setText("设置红外/门磁报警");
        getData();
        // Registered here and unregistered in onDestroy, so confirmations only take effect while
        // this screen exists.
        registerMessageReceiver();
    }

    /**
     * 查询红外报警
     */
    private void getData() {
        mNetResource.infraredWarningQuery(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("---e->", e + "");
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // A reply that is not "success" leaves both boxes and codes unchanged.
                if ("success".equals(map.get("msg"))) {
                    // A success reply must carry both keys. An empty value or "0" means off, and
                    // anything else means on; for example, "2" counts as on.
                    String redallStr = map.get("redall").toString();
                    String electricStr = map.get("electric").toString();
                    if (redallStr.isEmpty() || "0".equals(redallStr)) {
                        redCode = "0";
                        infraredInfraRed.setChecked(false);
                    } else {
                        redCode = "1";
                        infraredInfraRed.setChecked(true);
                    }
                    if (electricStr.isEmpty() || "0".equals(electricStr)) {
                        magnetometerCode = "0";
                        infraredElectromagnetism.setChecked(false);
                    } else {
                        magnetometerCode = "1";
                        infraredElectromagnetism.setChecked(true);
                    }
                }
            }
        }, LocalCacher.getUserId(),LocalCacher.getLocknumber());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @OnClick({R.id.title_back, R.id.infrared_infra_red, R.id.infrared_electromagnetism})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.infrared_infra_red://是否开启红外报警
                // The click has already flipped the box, so it is set back to the recorded state.
                // The command sent is the opposite of that state; for example, redCode "0" sends
                // openred.
                if ("0".equals(redCode)) {
                    infraredInfraRed.setChecked(false);
                    jurisdiction(this, "openred");//开启红外报警
                } else {
                    infraredInfraRed.setChecked(true);
                    jurisdiction(this, "closered");//关闭红外报警
                }
                break;
            case R.id.infrared_electromagnetism://是否开启门磁报警
                // Same pattern for the door magnet, driven by magnetometerCode.
                if ("0".equals(magnetometerCode)) {
                    infraredElectromagnetism.setChecked(false);
                    jurisdiction(this, "openmagnet");//开启磁控报警
                } else {
                    infraredElectromagnetism.setChecked(true);
                    jurisdiction(this, "closemagnet");//关闭磁控报警
                }
                break;
        }
    }

    /**
     * 修改红外/门磁报警
     */
    private void infraredWarningSettings(String typeStr, String switchStr, String command) {
        // typeStr is "0" for infrared and "1" for the magnet. switchStr is the new state and
        // command is the command text. Only a failure is shown to the user; a success reply is
        // just logged.
        mNetResource.infraredWarningSettings(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("---e----》", e + "");
                Config.setToast(InfraredWarningActivity.this, "修改失败");
            }

            @Override
            public void onNext(Map<String, Object> map) {
                Log.e("-----map---->",map+"");
            }
        }, LocalCacher.getUserId(),typeStr,switchStr,command,LocalCacher.getLocknumber());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver so the receiver doesn't outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * 注册广播
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("zhi-neng-an-ju-alert");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    //继承广播的类MessageReceiver
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("zhi-neng-an-ju-alert")) {
                String codeStr = intent.getStringExtra("message_alert");
                // Switching on a String requires message_alert to be present, since a null would
                // throw. Messages that match no case are ignored.
                switch (codeStr) {
                    case "openred ok"://开启红外报警
                        // The new state and the success toast are applied as soon as the device
                        // confirms, without waiting for the server update. If that update fails,
                        // the only sign is a "修改失败" toast.
                        infraredWarningSettings("0", "1", "openred");
                        redCode = "1";
                        infraredInfraRed.setChecked(true);
                        Config.setToast(InfraredWarningActivity.this, "修改成功");
                        break;
                    case "closered ok"://关闭红外报警
                        infraredWarningSettings("0", "0", "closered");
                        redCode = "0";
                        infraredInfraRed.setChecked(false);
                        Config.setToast(InfraredWarningActivity.this, "修改成功");
                        break;
                    case "openmagnet ok"://开启磁控报警
                        infraredElectromagnetism.setChecked(true);
                        // Here the box is set before the server call, unlike the other cases; the
                        // outcome is the same.
                        infraredWarningSettings("1", "1", "openmagnet");
                        magnetometerCode = "1";
                        Config.setToast(InfraredWarningActivity.this, "修改成功");
                        break;
                    case "closemagnet ok"://关闭磁控报警
                        infraredWarningSettings("1", "0", "closemagnet");
                        magnetometerCode = "0";
                        infraredElectromagnetism.setChecked(false);
                        Config.setToast(InfraredWarningActivity.this, "修改成功");
                        break;
                }
            }
        }

    }
}
