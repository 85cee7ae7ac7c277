/*
 * Screen for setting the lock's phone number. Confirming with the network up and a number that
 * passes Config.isMobileNO sends "setlocknumber:" plus the number to the inherited resetLock call,
 * caches it through cacheTypeLock and keeps it in lockStr. A local broadcast on zhi-neng-an-ju-ms
 * whose message_success extra equals "成功" then triggers unlockSettings. That call saves the number
 * on the server and, on success, caches it as the lock number, refreshes identity and closes the
 * screen. Before any valid confirm, lockStr is null and the broadcast is ignored.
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
import android.widget.Button;
import android.widget.EditText;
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

public class LockNumberActivity extends BaseActivity {

    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.lock_phone)
    EditText lockPhone;
    @BindView(R.id.lock_determine)
    Button lockDetermine;
    private NetResource mNetResource;
    /**
     * Number from the latest valid confirm. It stays null until then, which holds back the
     * broadcast handler.
     */
    private String lockStr;
    private MessageReceiverlock mMessageReceiverlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_number);
        ButterKnife.bind(this);
        titleName.setText("请设置门锁号码");
        mNetResource = new NetResource(this);
        // Prefills the currently cached lock number for editing.
        lockPhone.setText(LocalCacher.getLocknumber());
        registerMessageReceiver();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @OnClick({R.id.title_back, R.id.lock_determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.lock_determine:
                String phoneStr = lockPhone.getText().toString();
                // Without a network the tap does nothing, not even a toast.
                if (Config.isNetWorkAvailables(this)) {
                    if (Config.isMobileNO(phoneStr)) {
                        resetLock(this, "setlocknumber:" + phoneStr, phoneStr);
                        // Cached as pending before any confirmation. It is cleared when the server
                        // call fails or succeeds.
                        LocalCacher.cacheTypeLock(phoneStr);
                        lockStr = phoneStr;
                    } else {
                        Config.setToast(this, "请输入正确的门锁号码");
                    }
                }
                break;
        }
    }

    /**
     * 修改门锁号码
     */
    private void unlockSettings(final String phStr) {
        mNetResource.unlockSettings(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("---e->", e + "");
                Config.setToast(LockNumberActivity.this, "门锁设置失败");
                // The pending number is dropped, but lockStr stays set, so a later success
                // broadcast would send the same number again.
                LocalCacher.clearTypeLock();
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // msg is compared as text, so a missing msg becomes "null", goes to the else
                // branch and is shown as the toast.
                if ("success".equals(map.get("msg") + "")) {
                    LocalCacher.cacheLocknumber(phStr);
                    Config.setToast(LockNumberActivity.this, "成功");
                    Config.getIdentity(LockNumberActivity.this);
                    // finish only schedules the close, so clearTypeLock on the next line still
                    // runs.
                    finish();
                    LocalCacher.clearTypeLock();
                } else {
                    Config.setToast(LockNumberActivity.this, "" + map.get("msg"));
                }
            }
        }, LocalCacher.getUserId(), phStr, LocalCacher.getWtell());
    }

    /**
     * 注册广播
     */
    public void registerMessageReceiver() {
        mMessageReceiverlock = new MessageReceiverlock();
        IntentFilter filter = new IntentFilter();
        filter.addAction("zhi-neng-an-ju-ms");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverlock, filter);
    }

    //继承广播的类MessageReceiverlock
    public class MessageReceiverlock extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("zhi-neng-an-ju-ms")) {
                String codeStr = intent.getStringExtra("message_success");
                // Every success broadcast reuses lockStr, so repeated broadcasts resend the last
                // confirmed number.
                if ("成功".equals(codeStr) && lockStr != null) {
                    unlockSettings(lockStr);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver so no broadcasts reach a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverlock);
    }
}
