/*
 * Serves as the settings hub of the lock app, sending each button to its screen after checks on
 * network, account role and the cached lock number. On creation, init reads the cached lock
 * number, starts an SMS content observer, asks the server whether the alarm is enabled, checks for
 * a newer app version and registers a local broadcast receiver. A factory reset takes two steps.
 * The confirm dialog sends a "reset" command through jurisdiction, and only a later local
 * broadcast carrying "reset ok" triggers the server-side reset, which then marks the lock number
 * as unset in the cache.
 */
package com.dallafen.znaj;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallafen.znaj.broadcast.SMSContent;
import com.dallafen.znaj.config.AtyContainer;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.establishment.AboutActivity;
import com.dallafen.znaj.establishment.InformationEntryActivity;
import com.dallafen.znaj.establishment.ModifyPasswordActivity;
import com.dallafen.znaj.initial.CarouselsActivity;
import com.dallafen.znaj.initial.LogInActivity;
import com.dallafen.znaj.net.NetResource;
import com.dallafen.znaj.unlock.AlertActivity;
import com.dallafen.znaj.unlock.AlertRecordActivity;
import com.dallafen.znaj.unlock.DefaultSIMActivity;
import com.dallafen.znaj.unlock.InfraredWarningActivity;
import com.dallafen.znaj.unlock.LockNumberActivity;
import com.dallafen.znaj.unlock.MemberActivity;
import com.dallafen.znaj.unlock.SafetyInspectionActivity;
import com.dallafen.znaj.unlock.StudyActivity;
import com.dallafen.znaj.view.dialog.VersionDlalog;
import com.dallafen.znaj.view.round.UpdateManager;

import java.util.Map;

import rx.Subscriber;

/**
 * Back presses use a two-press exit, and signing out clears the cached session. The class relies
 * on LocalCacher's convention that role "0" marks the account allowed to use alarm and reset
 * features, and lock number "0" marks no lock set.
 */
public class SetMainActivity extends BaseActivity
{
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.title_right)
    TextView titleRight;

    /**
     * Holds the reset confirmation dialog so the button listeners created in initialDialog can
     * dismiss it.
     */
    private Dialog dialog;
    // 记录门锁号码
    private String mensuo = "";
    // 记录报警是否开启
    private String noticeBoo = "0";

    /**
     * Never assigned here, so it is handed to SMSContent as it stands.
     */
    private Handler handler;
    /**
     * Also serves as the flag in onDestroy for whether cleanup should run.
     */
    private SMSContent smsContent;
    // 记录一次点击退出时间判断
    private long mExitTime;

    /**
     * Built once in init; getData, versionUpdate and factorySettings all issue their requests
     * through it.
     */
    private NetResource mNetResource;

    // 接收门锁重置结果的广播
    private MessageReceiver mMessageReceiver;

    /**
     * ButterKnife.bind must follow setContentView so the title views exist before init writes to
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_main);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Order matters: mNetResource is created first because getData and versionUpdate use it right
     * away, and mensuo is read from the cache before getData sends it.
     */
    private void init()
    {
        mNetResource = new NetResource(this);

        titleName.setText("设置");
        titleRight.setText("信息录入");
        titleRight.setVisibility(View.VISIBLE);
        titleBack.setVisibility(View.GONE);

        // Reads the cached value only once, so a lock number changed on another screen does not
        // reach getData until this activity is created again.
        mensuo = LocalCacher.getLocknumber();

        // Registered with notifyForDescendants set to true, so changes under any child URI of the
        // SMS provider also reach the observer.
        smsContent = new SMSContent(handler, this);
        getContentResolver().registerContentObserver(Uri.parse
                ("content://sms/"), true, smsContent);
        // 获取报警指令是否开启
        getData();
        // 版本更新提示
        versionUpdate();

        // Registered last, but it must be in place before the user can confirm a reset, or the
        // "reset ok" broadcast would be missed.
        registerMessageReceiver();
    }

    // 获取报警指令是否开启
    private void getData()
    {
        // Runs asynchronously, so noticeBoo keeps its default "0" until onNext arrives, and the
        // alarm screen opened before that gets "0".
        mNetResource.unlockQuery(new Subscriber<Map<String, Object>>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                Log.e("--e--->", e + "");
            }

            @Override
            public void onNext(Map<String, Object> map)
            {
                // Concatenating with "" turns a missing key into the string "null", so a response
                // with no msg is ignored here instead of throwing.
                if ("success".equals(map.get("msg") + ""))
                {
                    // If the server omits gaojing, noticeBoo becomes the string "null", not "0".
                    noticeBoo = map.get("gaojing") + "";
                }
            }
        }, LocalCacher.getUserId(), mensuo);
    }

    /**
     * One handler for every settings button, dispatched by view id.
     */
    @OnClick({R.id.title_right, R.id.set_equipment_but, R
            .id.set_administration_but, R.id.set_notice_but, R
            .id.set_red_but, R.id.set_record_but, R.id
            .set_testing_but, R.id.set_study_but, R.id
            .set_initial_but, R.id.set_about_but, R.id
            .set_modify_but, R.id.set_welcome_but, R.id
            .set_sim_but, R.id.set_signout_but})
    public void onViewClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.title_right:  // 信息录入
                startActivity(new Intent(this, InformationEntryActivity.class));
                break;
            case R.id.set_equipment_but:    // 门锁号码
                // Config.isNetWorkAvailables gates each network-dependent screen. If it returns
                // false, nothing is started here.
                if (Config.isNetWorkAvailables(this))
                {
                    startActivity(new Intent(this, LockNumberActivity.class));
                }
                break;
            case R.id.set_administration_but:   // 成员管理
                if (Config.isNetWorkAvailables(this))
                {
                    // The lock number is re-read from the cache at each click instead of using
                    // mensuo, so a number set on LockNumberActivity counts as soon as this screen
                    // is reached again.
                    if (!"0".equals(LocalCacher.getLocknumber()))
                    {
                        startActivity(new Intent(this, MemberActivity.class));
                    } else
                    {
                        Config.setToast(this, "请先设置门锁号码");
                    }
                }
                break;
            case R.id.set_notice_but:   // 移动报警
                // Role "0" is checked first. Other roles see the no-permission toast without the
                // network or lock checks.
                if ("0".equals(LocalCacher.getRole()))
                {
                    if (Config.isNetWorkAvailables(this))
                    {
                        if (!"0".equals(LocalCacher.getLocknumber()))
                        {
                            startActivity(new Intent(this, AlertActivity.class).putExtra
                                    ("alert", noticeBoo));
                        } else
                        {
                            Config.setToast(this, "请先设置门锁号码");
                        }
                    }
                } else
                {
                    Config.setToast(this, "当前账号没有权限");
                }
                break;
            case R.id.set_red_but:  // 红外预警
                if ("0".equals(LocalCacher.getRole()))
                {
                    if (Config.isNetWorkAvailables(this))
                    {
                        if (!"0".equals(LocalCacher.getLocknumber()))
                        {
                            startActivity(new Intent(this, InfraredWarningActivity.class));
                        } else
                        {
                            Config.setToast(this, "请先设置门锁号码");
                        }
                    }
                } else
                {
                    Config.setToast(this, "当前账号没有权限");
                }
                break;
            case R.id.set_record_but:   // 报警记录
                if ("0".equals(LocalCacher.getRole()))
                {
                    if (Config.isNetWorkAvailables(this))
                    {
                        if (!"0".equals(LocalCacher.getLocknumber()))
                        {
                            startActivity(new Intent(this, AlertRecordActivity.class));
                        } else
                        {
                            Config.setToast(this, "请先设置门锁号码");
                        }
                    }
                } else
                {
                    Config.setToast(this, "当前账号没有权限");
                }
                break;
            case R.id.set_testing_but:  // 安全检测
                if ("0".equals(LocalCacher.getRole()))
                {
                    if (Config.isNetWorkAvailables(this))
                    {
                        if (!"0".equals(LocalCacher.getLocknumber()))
                        {
                            startActivity(new Intent(this, SafetyInspectionActivity.class));
                        } else
                        {
                            Config.setToast(this, "请先设置门锁号码");
                        }
                    }
                } else
                {
                    Config.setToast(this, "当前账号没有权限");
                }
                break;
            // Unlike the other admin features, instruction learning skips the network check and
            // needs only the role and a lock number.
            case R.id.set_study_but:    // 指令学习
                if ("0".equals(LocalCacher.getRole()))
                {
                    if (!"0".equals(LocalCacher.getLocknumber()))
                    {
                        startActivity(new Intent(this, StudyActivity.class));
                    } else
                    {
                        Config.setToast(this, "请先设置门锁号码");
                    }
                } else
                {
                    Config.setToast(this, "当前账号没有权限");
                }
                break;
            case R.id.set_initial_but:  // 恢复出厂设置
                if ("0".equals(LocalCacher.getRole()))
                {
                    if (Config.isNetWorkAvailables(this))
                    {
                        if (!"0".equals(LocalCacher.getLocknumber()))
                        {
                            initialDialog();
                        } else
                        {
                            Config.setToast(this, "请先设置门锁号码");
                        }
                    }
                } else
                {
                    Config.setToast(this, "当前账号没有权限");
                }
                break;
            case R.id.set_about_but:    // 关于我们
                if (Config.isNetWorkAvailables(this))
                {
                    startActivity(new Intent(this, AboutActivity.class));
                }
                break;
            case R.id.set_modify_but:   // 修改密码
                if (Config.isNetWorkAvailables(this))
                {
                    startActivity(new Intent(this, ModifyPasswordActivity.class));
                }
                break;
            case R.id.set_welcome_but:   // 宣传页
                if (Config.isNetWorkAvailables(this))
                {
                    startActivity(new Intent(this, CarouselsActivity.class).putExtra("type", "1"));
                }
                break;
            case R.id.set_sim_but:
                // The SIM choice screen opens only when Config.isMultiSim reports more than one
                // SIM. Otherwise a toast says the device does not support it.
                if(Config.isMultiSim(this))
                {
                    startActivity(new Intent(this, DefaultSIMActivity.class));
                }
                else
                {
                    Config.setToast(this,"当前设备不支持双卡选择");
                }
                break;
            case R.id.set_signout_but:  // 退出登录
                // finish() only marks the activity to close, so the cache is still cleared and the
                // login screen still launched in the lines after it.
                finish();
                eliminateData();
                startActivity(new Intent(SetMainActivity.this, LogInActivity.class));
                break;
        }
    }

    private void initialDialog()
    {
        // A new Dialog is built on each reset click and stored in the field, so the listeners
        // always dismiss the one currently shown.
        dialog = new Dialog(SetMainActivity.this, R.style.NoDialogTitle);
        View view = LayoutInflater.from(SetMainActivity.this).inflate(R.layout
                .initial_dialog_layout, null);
        TextView quxiao = view.findViewById(R.id.initial_dialog_no);
        TextView queding = view.findViewById(R.id.initial_dialog_ok);
        dialog.setContentView(view);
        // With cancelable off, the back key and outside touches cannot close the dialog, which
        // leaves the two buttons as the only way out.
        dialog.setCancelable(false);
        dialog.show();
        quxiao.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        // Confirming only sends the command. The server reset waits for MessageReceiver to get
        // "reset ok", so a lock that never answers leaves the server state unchanged.
        queding.setOnClickListener(new View.OnClickListener()
        {
            // Build.VERSION_CODES.LOLLIPOP_MR1 is API level 22, so lint treats this handler as
            // needing at least that level.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
            @Override
            public void onClick(View view)
            {

                dialog.dismiss();
                // 向门锁发送重置指令
                jurisdiction(SetMainActivity.this, "reset");
            }
        });
    }

    // 重写onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // mExitTime starts at 0, so the first back press always shows the toast. For
                // example, after a press at 10000 ms, a second press at 12000 ms (2000 ≤ 3000)
                // exits, but one at 13500 ms (3500 > 3000) shows the toast again and resets the
                // timer.
                if ((System.currentTimeMillis() - mExitTime) > 3000)
                {
                    Config.setToast(this, "再按一次退出程序");
                    mExitTime = System.currentTimeMillis();
                } else
                {
                    // Closes every activity tracked by AtyContainer, not just this one.
                    AtyContainer.getInstance().finishAllActivity();
                }
                // Back is always consumed, so the default back behaviour never closes this
                // activity directly.
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // 清理数据
    private void eliminateData()
    {
        // Clears every session value, including the lock number and role that the button checks
        // depend on.
        LocalCacher.clearToken();
        LocalCacher.clearRole();
        LocalCacher.clearWtell();
        LocalCacher.clearLocknumber();
        LocalCacher.clearId();
        LocalCacher.clearUserId();
        LocalCacher.clearLoginStatus();
        LocalCacher.clearModify();
        LocalCacher.clearVersion();
        LocalCacher.clearLock();
    }

    /**
     * Completes the reset flow that starts in initialDialog. Any broadcast payload other than
     * exactly "reset ok" is ignored, so the server is never reset on a failed or garbled reply.
     */
    public class MessageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter already limits delivery to this action. The check keeps the handler
            // correct if more actions are added to the filter later.
            if (intent.getAction().equals("zhi-neng-an-ju-initial"))
            {
                String codeStr = intent.getStringExtra("message_initial");
                if ("reset ok".equals(codeStr))
                {
                    factorySettings();
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The receiver is unregistered inside this check, so both removals rely on init having
        // run.
        if (smsContent != null)
        {
            // 消除监听
            smsContent.messClose();
            // LocalBroadcastManager delivers only in-process broadcasts, so the matching
            // unregister here keeps the destroyed activity from receiving later reset results.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
    }

    private void versionUpdate()
    {
        // Errors are silently dropped, so a failed version check shows nothing to the user.
        mNetResource.getVersion(new Subscriber<Map<String, Object>>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void onNext(Map<String, Object> map)
            {
                // Each value goes through + "", so missing fields become the string "null".
                if ("success".equals(map.get("msg") + ""))
                {
                    String versionName = map.get("versionName") + "";
                    String versionCodeStr = map.get("versionCode") + "";
                    String versionUrl = map.get("link") + "";
                    // The download link is cached whether or not an update is offered, so later
                    // screens can read it.
                    LocalCacher.cacheVersion(versionUrl);
                    // Integer.parseInt needs a numeric versionCode. For example, installed code 3
                    // against server code 5 shows the dialog, while 5 against 5 shows nothing.
                    if (Config.getVersionCode(SetMainActivity.this) < Integer.parseInt
                            (versionCodeStr))
                    {
                        VersionDlalog dlaog = new VersionDlalog(SetMainActivity.this);
                        dlaog.versionDlalog();
                        dlaog.setOnCallBackManager(new VersionDlalog.OnCallBackManager()
                        {
                            @Override
                            public void onClickManager()
                            {
                                UpdateManager manager = new UpdateManager
                                        (SetMainActivity.this);
                                // 检测软件更新
                                manager.checkUpdate();
                            }
                        });
                    }
                }
            }
        });
    }

    // 注册门锁重置结果的广播接收
    public void registerMessageReceiver()
    {
        // Called once from init. Calling it again would replace mMessageReceiver without
        // unregistering the earlier receiver.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("zhi-neng-an-ju-initial");
        // Listens only for the reset-result action, which MessageReceiver then filters on.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    // 恢复出厂设置
    public void factorySettings()
    {
        // Sends the user id and the lock number read from the cache now, and both must still be
        // set when the reset result arrives.
        mNetResource.factorySettings(new Subscriber<Map<String, Object>>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                Log.e("--e---->", e + "");
                Config.setToast(SetMainActivity.this, "恢复出厂设置失败");
            }

            @Override
            public void onNext(Map<String, Object> map)
            {
                // A reply without "success" gets the same failure toast as a network error, so the
                // user cannot tell the two apart.
                if ("success".equals(map.get("msg") + ""))
                {
                    // Restores the default SIM choice to 1 after a successful reset.
                    LocalCacher.cacheSIM(1);
                    Config.setToast(SetMainActivity.this, "恢复出厂设置成功");
                    // Setting "0" marks the lock as unset, which makes the member, alarm,
                    // infrared, record, testing, study and reset buttons show the prompt to set a
                    // lock number first.
                    LocalCacher.cacheLocknumber("0");
                } else
                {
                    Config.setToast(SetMainActivity.this, "恢复出厂设置失败");
                }
            }
        }, LocalCacher.getUserId(), LocalCacher.getLocknumber());
    }

}
