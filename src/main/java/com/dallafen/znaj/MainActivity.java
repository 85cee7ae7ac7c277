/*
 * Home screen that opens the door by phoning the cached lock number. A tap on the unlock button
 * shows a waiting image, dials through ACTION_CALL on the SIM slot held in tmp_card, and logs the
 * unlock either to the server or, when offline, to a JSON list kept in LocalCacher. A
 * PhoneCallListener waits for the call to go off-hook, brings this screen back and starts a
 * 25-second timer whose finish tries to end the call and restores the unlock button.
 * unlockInformation and localStorage share that cached list, so offline entries are sent along
 * with the next online upload. The screen also observes the SMS provider, checks for a newer app
 * version at start and finishes every registered screen on a second back press within 3 seconds.
 */
package com.dallafen.znaj;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.internal.telephony.ITelephony;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallafen.znaj.broadcast.SMSContent;
import com.dallafen.znaj.config.AtyContainer;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.establishment.EstablishmentActivity;
import com.dallafen.znaj.net.NetResource;
import com.dallafen.znaj.record.RecordActivity;
import com.dallafen.znaj.view.dialog.VersionDlalog;
import com.dallafen.znaj.view.round.UpdateManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class MainActivity extends BaseActivity {
    @BindView(R.id.main_unlock_button)
    ImageView mainUnlockButton;
    @BindView(R.id.main_record_button)
    ImageView mainRecordButton;
    @BindView(R.id.main_setup_button)
    ImageView mainSetupButton;
    @BindView(R.id.main_unlock_ing_button)
    ImageView mainUnlockIngButton;
    @BindView(R.id.main_unlock_txt)
    TextView mainUnlockTxt;
    /**
     * Observer on the SMS provider, registered in onCreate and closed through messClose in
     * onDestroy.
     */
    private SMSContent smsContent;
    private Handler handler;
    /**
     * Working copy of the offline log, rebuilt from the cache on each localStorage call.
     */
    private List<String> locaList = new ArrayList<>();
    /**
     * SIM slot counted from 1: unlock picks the call-capable account at index tmp_card - 1, so 1
     * selects the first account and 2 the second. It is reloaded from LocalCacher in onCreate and
     * onResume, so a change made on another screen applies on return.
     */
    private int tmp_card = 1;
    /**
     * Upload list of cached entries plus the newest one; emptied only when the server replies with
     * success.
     */
    private List<String> list = new ArrayList<>();
    private NetResource mNetResource;
    /**
     * 25000 ms in total with 1000 ms ticks; the ticks do nothing, so only onFinish matters.
     * PhoneCallListener starts it once the call is off-hook.
     */
    private CountDownTimer downTimer = new CountDownTimer(25000, 1000) {
        @Override
        public void onTick(long l) {

        }

        //倒计时完成 倒计时为0的时候结束挂断
        @Override
        public void onFinish() {
            try {
                // ServiceManager and ITelephony are hidden platform APIs reached by reflection. If
                // any step fails (Android 10 and later have no endCall), the call is left to the
                // user, and the unlock button comes back all the same.
                Method method = Class.forName("android.os.ServiceManager")
                        .getMethod("getService", String.class);
                IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
                ITelephony telephony = ITelephony.Stub.asInterface(binder);
                telephony.endCall();
            } catch (Exception | NoSuchMethodError e) {
                e.printStackTrace();
            }
            // Runs whether or not the hang-up worked, putting back the idle state that kaiSuo
            // replaced.
            mainUnlockButton.setVisibility(View.VISIBLE);
            mainUnlockIngButton.setVisibility(View.GONE);
            mainUnlockTxt.setText("· 点击开锁 ·");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the annotated views are looked up in the layout just
        // set.
        ButterKnife.bind(this);
        mNetResource = new NetResource(this);
        tmp_card = LocalCacher.getCodeSIM();
        smsContent = new SMSContent(handler, this);
        // true also reports changes under descendant URIs, such as single messages, not only the
        // root SMS URI.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
        versionUpdate();


    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @OnClick({R.id.main_record_button, R.id.main_setup_button, R.id.main_unlock_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.main_record_button:
                // Records open only for role "0", a passing network check and a lock number other
                // than "0", the value treated as unset; if the network check fails, this branch
                // itself shows nothing.
                if ("0".equals(LocalCacher.getRole())) {
                    if (Config.isNetWorkAvailables(MainActivity.this)) {
                        if (!"0".equals(LocalCacher.getLocknumber())) {
                            startActivity(new Intent(MainActivity.this, RecordActivity.class));
                        } else {
                            Config.setToast(MainActivity.this, "请先设置门锁号码");
                        }
                    }
                } else {
                    Config.setToast(MainActivity.this, "当前账号没有权限");
                }
                break;
            case R.id.main_setup_button:
                startActivity(new Intent(MainActivity.this, EstablishmentActivity.class));
                break;
            case R.id.main_unlock_button:
                kaiSuo();
                break;

        }

    }

    /**
     * 开锁
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void kaiSuo() {
        // "0" stands for no lock number stored.
        if ("0".equals(LocalCacher.getLocknumber())) {
            Config.setToast(MainActivity.this, "开锁号码不存在，请设置");
        } else {
            mainUnlockButton.setVisibility(View.GONE);
            mainUnlockIngButton.setVisibility(View.VISIBLE);
            mainUnlockTxt.setText("· 请耐心等待 ·");
            // The call and the log entry start back to back; uploadStorage does not wait for the
            // call's outcome, so one entry is logged for each tap that gets here.
            unlock(LocalCacher.getLocknumber());
            uploadStorage();
        }
    }

    /**
     * 拨打开锁号码，并监听通话状态
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void unlock(String phoneStr) {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + phoneStr));
        try {
            TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
            // Without READ_PHONE_STATE the account extra is skipped and the system picks the SIM.
            // If tmp_card is larger than the account count, get throws, the catch absorbs it, and
            // the call still goes out with no chosen account.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
                phoneIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(tmp_card - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // A new listener is registered on every dial; it acts on its own first off-hook and
            // then removes itself.
            this.startActivity(phoneIntent);
            PhoneCallListener phoneListener = new PhoneCallListener(telephonyManager);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (ActivityNotFoundException activityException) {
            // Only a missing call handler is caught; no listener is registered then, so the timer
            // never starts.
            Config.setToast(MainActivity.this, "呼叫失败，请稍后再试");
        }

    }

    private class PhoneCallListener extends PhoneStateListener {
        /**
         * Set false after the first off-hook so the return-and-timer step runs once per listener.
         */
        boolean flag = true;
        TelephonyManager telephonyManager;


        public PhoneCallListener(TelephonyManager telManager) {
            this.telephonyManager = telManager;
        }

        /**
         * On the first off-hook this waits 1500 ms and brings this screen back with CLEAR_TOP. It
         * starts the hang-up timer when the reported number is empty, as it is for most outgoing
         * calls, or equals the lock number. flag stops later off-hook events from repeating this,
         * and the listener is removed.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.e("----state--->", "" + state);
            // 通话接通后回到本界面
            if (TelephonyManager.CALL_STATE_OFFHOOK == state && flag) {
                try {
                    // Blocks the thread that delivers this callback for 1.5 s before the screen is
                    // brought back.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(MainActivity.this,
                        MainActivity.class);
                // CLEAR_TOP removes any activities above the existing MainActivity in its task, so
                // the dialer does not stay on top of it.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.this.startActivity(i);
                if (TextUtils.isEmpty(incomingNumber) || LocalCacher.getLocknumber().equals(incomingNumber)) {
                    downTimer.start();
                }
                flag = false;
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * 传入手机号和时间
     *
     * @param messgStr
     */
    private void unlockInformation(String messgStr) {
        // Appending "" turns a null cache into the text "null", which is the empty-cache test
        // below.
        String str = LocalCacher.getData() + "";
        Gson gson = new Gson();
        if (!"null".equals(str)) {
            // Cached offline entries are merged with the new one and the whole list is sent. Only
            // a "success" reply clears both cache and list. Any other reply, or a failed request,
            // caches the list, so its entries are sent again with the next attempt.
            list = gson.fromJson(str, new TypeToken<List<String>>() {
            }.getType());
            list.add(messgStr);
        } else {
            // With no cache the entry joins the field list, which is empty at first and after a
            // success reply has cleared it.
            list.add(messgStr);
        }


        // list.toString gives the bracketed, comma-joined form, e.g. entries {a} and {b} are sent
        // as "[{a}, {b}]"; the lock number goes through Config.getBase64 first.
        mNetResource.unlockInformation(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request keeps every entry by caching the whole list as JSON.
                LocalCacher.cacheData(gson.toJson(list));
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // Success is read from the reply's "msg" value; a missing key becomes the text
                // "null" and counts as failure.
                if ("success".equals(map.get("msg") + "")) {
                    LocalCacher.clearData();
                    list.clear();
                } else {
                    LocalCacher.cacheData(gson.toJson(list));
                }
            }
        }, LocalCacher.getUserId(), list.toString(), Config.getBase64(LocalCacher.getLocknumber()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 与上次点击返回键时刻作差
            if ((System.currentTimeMillis() - mExitTime) > 3000) {
                // 大于3000ms则认为是误操作，使用Toast进行提示
                Config.setToast(this, "再按一次退出程序");
                // 并记录下本次点击“返回键”的时刻，以便下次进行判断
                mExitTime = System.currentTimeMillis();
            } else {
                // 小于3000ms则认为是用户确实希望退出程序，关闭所有Activity
                AtyContainer.getInstance().finishAllActivity();
            }
            // Back is consumed in both branches, so the default back handling never runs from
            // here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press in ms; it starts at 0, so the first press always shows the
     * toast.
     */
    private long mExitTime;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 日志上传
     */
    private void uploadStorage() {
        // The entry is JSON built by hand, e.g. {"mtell":"<encoded number>","time":"<title>"}; the
        // values are inserted without escaping.
        String mtell = "\"mtell\":\"" + Config.getBase64(LocalCacher.getWtell()) + "\"";
        String time = "\"time\":\"" + Config.getTitle() + "\"";
        String messg = "{" + mtell + "," + time + "}";
        // Online, this entry and any cached ones go to the server; offline, it is appended to the
        // cache for the next upload.
        if (Config.isNetworkAvailable(MainActivity.this)) {
            unlockInformation(messg);
        } else {
            localStorage(messg);
        }
    }

    /**
     * 网络不可用时
     * 将数据存储到本地
     *
     * @param str
     */
    private void localStorage(String str) {
        // Same null-to-"null" test as in unlockInformation.
        String s = LocalCacher.getData() + "";
        Gson gson = new Gson();
        if (!"null".equals(s)) {
            locaList = gson.fromJson(s, new TypeToken<List<String>>() {
            }.getType());
            locaList.add(str);
        } else {
            locaList = new ArrayList<>();
            locaList.add(str);
        }
        // The full list overwrites the cache, so the stored JSON grows by one entry per offline
        // unlock.
        String gsonList = gson.toJson(locaList);
        LocalCacher.cacheData(gsonList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tmp_card = LocalCacher.getCodeSIM();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // messClose shuts the SMS observer; the registry entry is removed by
        // BaseActivity.onDestroy.
        if (smsContent != null) {
            smsContent.messClose();
        }
    }

    /**
     * 版本更新
     */
    private void versionUpdate() {
        mNetResource.getVersion(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Map<String, Object> map) {
                if ("success".equals(map.get("msg") + "")) {
                    String versionName = map.get("versionName") + "";
                    String versionCode = map.get("versionCode") + "";
                    String link = map.get("link") + "";
                    // The link is cached as soon as a success reply arrives, whether or not an
                    // update is offered.
                    LocalCacher.cacheVersion(link);
                    int cVersion = Config.getVersionCode(MainActivity.this);
                    // Compared numerically with the installed code, e.g. installed 3 and reply "4"
                    // shows the dialog; a missing key gives the text "null", which parseInt cannot
                    // read.
                    if (cVersion < Integer.parseInt(versionCode)) {
                        final VersionDlalog dlaog = new VersionDlalog(MainActivity.this);
                        dlaog.versionDlalog();
                        dlaog.setOnCallBackManager(new VersionDlalog.OnCallBackManager() {
                            @Override
                            public void onClickManager() {
                                // Runs only when the user confirms in the version dialog.
                                UpdateManager manager = new UpdateManager(MainActivity.this);
                                manager.checkUpdate();
                            }
                        });

                    }
                }


            }
        });
    }
}
