/*
 * Login screen that checks that the phone and password fields are not empty and sends them through
 * NetResource.getSignin. On a "success" reply it stores the returned account fields through
 * LocalCacher, opens one of two main screens and finishes itself. A progress dialog is shown
 * before the request and dismissed in both onError and onNext. The register and forget links open
 * separate activities. The back key needs two presses within three seconds to close all
 * activities.
 */
package com.dallafen.znaj.initial;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallafen.znaj.BaseActivity;
import com.dallafen.znaj.MainActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.SetMainActivity;
import com.dallafen.znaj.config.AtyContainer;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.net.NetResource;
import com.dallafen.znaj.tools.jurisdiction.ProgressDialogUtils;

import java.util.Map;

import rx.Subscriber;

public class LogInActivity extends BaseActivity {

    @BindView(R.id.user_phone)
    EditText userPhone;
    @BindView(R.id.user_password)
    EditText userPassword;
    @BindView(R.id.user_sign)
    Button userSign;
    @BindView(R.id.user_register)
    TextView userRegister;
    @BindView(R.id.user_forget)
    TextView userForget;
    /**
     * Time of the last back press that showed the exit prompt; it starts at 0, so the first press
     * always shows the prompt.
     */
    private long mExitTime;
    private NetResource mNetResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        ButterKnife.bind(this);
        // Created after binding because the login request in sign depends on it.
        mNetResource = new NetResource(this);
    }

    @OnClick({R.id.user_sign, R.id.user_register, R.id.user_forget})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.user_sign:
                String str_phone = userPhone.getText().toString();
                String str_password = userPassword.getText().toString();
                // The phone is checked before the password, so with both empty only the account
                // prompt appears; nothing is trimmed, so an entry of only spaces passes.
                if (str_phone.length() <= 0) {
                    Config.setToast(LogInActivity.this, "请输入账号");
                } else if (str_password.length() <= 0) {
                    Config.setToast(LogInActivity.this, "请输入密码");
                } else {
                    // The request is sent only when the network check returns true; otherwise this
                    // branch does nothing more.
                    if (Config.isNetWorkAvailables(this)) {
                        sign(str_phone, str_password);
                    }
                }
                break;
            case R.id.user_register:
                startActivity(new Intent(LogInActivity.this, RegisterActivity.class));
                break;
            case R.id.user_forget:
                startActivity(new Intent(LogInActivity.this, ForgetPasswordActivity.class));
                break;
        }
    }

    /**
     * 登录
     *
     * @param str_phone    str_phone
     * @param str_password str_password
     */
    private void sign(String str_phone, String str_password) {
        ProgressDialogUtils.showProgress(dialogLoad);
        mNetResource.getSignin(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtils.dismissProgress(dialogLoad);
                Log.e("----e-->", e + "");
                Config.setToast(LogInActivity.this, "登录失败，请稍后再试");
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                ProgressDialogUtils.dismissProgress(dialogLoad);
                Log.e("--map-->", stringObjectMap.get("msg") + "");
                // Only the exact reply "success" logs the user in; any other msg text is shown to
                // the user as a toast.
                switch (stringObjectMap.get("msg").toString()) {
                    case "success":
                        // Prefixing with "" turns a missing key into the text "null" instead of
                        // throwing.
                        String id_Str = "" + stringObjectMap.get("id");
                        String user_id_Str = "" + stringObjectMap.get("user_id");
                        String tell_Str = "" + stringObjectMap.get("tell");
                        String token_Str = "" + stringObjectMap.get("token");
                        String type_Str = "" + stringObjectMap.get("type");
                        String locknumber_Str = "" + stringObjectMap.get("locknumber");
                        String lock_Str = "" + stringObjectMap.get("lock");
                        LocalCacher.cacheId(id_Str);
                        LocalCacher.cacheUserId(user_id_Str);
                        LocalCacher.cacheWtell(tell_Str);
                        LocalCacher.cacheToken(token_Str);
                        LocalCacher.cacheRole(type_Str);
                        LocalCacher.cacheLoginStatus("1");
                        LocalCacher.cacheLock(lock_Str);
                        // A missing locknumber arrives here as "null", so empty, "0" and "null"
                        // are all stored as "0"; a value such as "3" is stored unchanged.
                        if (locknumber_Str.isEmpty() || "0".equals(locknumber_Str) || "null".equals(locknumber_Str)) {
                            LocalCacher.cacheLocknumber("0");
                        } else {
                            LocalCacher.cacheLocknumber(locknumber_Str);
                        }
                        LocalCacher.cacheSIM(1);
                        // A lock value of "0" opens SetMainActivity; any other value, including
                        // "null", opens MainActivity.
                        if ("0".equals(lock_Str)) {
                            startActivity(new Intent(LogInActivity.this, SetMainActivity.class));
                        } else {
                            startActivity(new Intent(LogInActivity.this, MainActivity.class));
                        }
                        // Finishing removes the login screen, so pressing back on the next screen
                        // does not return here.
                        finish();
                        break;
                    default:
                        Config.setToast(LogInActivity.this, String.valueOf(stringObjectMap.get("msg")));
                        break;
                }
            }
        }, str_phone, str_password);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit window is 3000 ms from the last prompt: presses at 10000 and 12000 ms close
            // everything, while presses at 10000 and 14000 ms only show the prompt again.
            if ((System.currentTimeMillis() - mExitTime) > 3000) {
                Config.setToast(LogInActivity.this, "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                AtyContainer.getInstance().finishAllActivity();
            }
            // Returning true consumes the back key, so the default handling never finishes this
            // screen by itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
