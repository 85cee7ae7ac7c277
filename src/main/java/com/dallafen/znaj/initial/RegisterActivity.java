/*
 * Registration screen built on the forget-password layout. The user requests an SMS code for a
 * phone number, then submits the code, a password typed twice and a lock type chosen in a spinner.
 * getPhoneCode stores the code and phone number returned by the server in verification and
 * tellverification. The confirm button compares the user's entries against those fields before
 * register sends tellverification, the password and typeStr. A TimeCount countdown blocks the code
 * button for two minutes after each request and is cancelled in onDestroy.
 */
package com.dallafen.znaj.initial;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallafen.znaj.BaseActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.net.NetResource;

import java.util.Map;

import rx.Subscriber;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.bar_layout)
    LinearLayout barLayout;
    @BindView(R.id.forget_phone)
    EditText forgetPhone;
    @BindView(R.id.forget_verification_button)
    TextView forgetVerificationButton;
    @BindView(R.id.forget_verification)
    EditText forgetVerification;
    @BindView(R.id.forget_password)
    EditText forgetPassword;
    @BindView(R.id.forget_password_new)
    EditText forgetPasswordNew;
    @BindView(R.id.forget_confirm)
    Button forgetConfirm;
    @BindView(R.id.activity_forget_password)
    LinearLayout activityForgetPassword;
    @BindView(R.id.forget_digital_mode)
    Spinner forgetDigitalMode;
    @BindView(R.id.forget_pattern_layout)
    LinearLayout forgetPatternLayout;
    private NetResource mNetResource;
    /**
     * Code returned by the last successful code request; it stays empty until then, and the
     * confirm check treats an empty value as wrong.
     */
    private String verification = "";
    /**
     * Phone number echoed back with the code; confirm requires the phone field to still equal it,
     * and register sends this value rather than the field's text.
     */
    private String tellverification = "";
    private TimeCount time;
    /**
     * Spinner entries; the selected position decides typeStr in init.
     */
    private static final String[] lockTypes = {"有门锁", "无门锁"};
    private ArrayAdapter<String> adapter;
    /**
     * Lock type sent on register; it defaults to "1", matching the first spinner entry that is
     * selected at start.
     */
    private String typeStr = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);
        titleName.setText("注册");
        mNetResource = new NetResource(this);
        // 120000 ms in total with 1000 ms ticks gives a 120-second countdown.
        time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating views after the screen is destroyed.
        time.cancel();
    }

    private void init() {
        adapter = new ArrayAdapter<String>(RegisterActivity.this, android.R.layout.simple_spinner_item, lockTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        forgetDigitalMode.setAdapter(adapter);
        forgetDigitalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 gives "1" and position 1 gives "0".
                typeStr = "无门锁".equals(lockTypes[position]) ? "0" : "1";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @OnClick({R.id.title_back, R.id.forget_verification_button, R.id.forget_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.forget_verification_button:
                String edit_telStr = forgetPhone.getText().toString();
                Boolean isPhone = Config.isMobileNO(edit_telStr);
                // When the network check is false, nothing happens and no message is shown; the
                // phone format is tested only after the network check passes.
                if (Config.isNetWorkAvailables(this)) {
                    if (!isPhone) {
                        Config.setToast(RegisterActivity.this,
                                "请输入正确的手机号码!");
                        return;
                    }
                    // The countdown starts before the request, so it keeps running even if the
                    // code request then fails.
                    time.start();
                    getPhoneCode(edit_telStr);
                }
                break;
            case R.id.forget_confirm:
                // Checks run in this order: phone unchanged since the code was sent, code matches,
                // password not empty, both passwords equal. The first check that fails shows its
                // toast and stops the rest.
                if (!tellverification.equals(forgetPhone.getText().toString())) {
                    Config.setToast(RegisterActivity.this, "手机号码前后不一致");
                } else {
                    if (verification.isEmpty() || !verification.equals(forgetVerification.getText().toString())) {
                        Config.setToast(RegisterActivity.this, "验证码有误");
                    } else {
                        if (forgetPassword.getText().toString().isEmpty()) {
                            Config.setToast(RegisterActivity.this, "请输入密码");
                        } else if (!forgetPassword.getText().toString().equals(forgetPasswordNew.getText().toString())) {
                            Config.setToast(RegisterActivity.this, "密码不一致");
                        } else {
                            register();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 注册
     */
    private void register() {
        mNetResource.register(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("----e--->", e + "");
                Config.setToast(RegisterActivity.this, "注册失败，请稍后再试");
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                Log.e("----map--->", stringObjectMap + "");
                // Concatenating with "" lets a missing msg compare as "null" instead of throwing,
                // which then falls to the else branch.
                if ("success".equals(stringObjectMap.get("msg") + "")) {
                    Config.setToast(RegisterActivity.this, "注册成功");
                    finish();
                } else {
                    Config.setToast(RegisterActivity.this, String.valueOf(stringObjectMap.get("msg")));
                }
            }
        }, tellverification, forgetPassword.getText().toString(), typeStr);
    }

    /**
     * 获取手机验证码
     *
     * @param edit_telStr 手机号码
     */
    private void getPhoneCode(String edit_telStr) {
        mNetResource.verificationCode(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("----获取验证码失败e--->", e + "");
                Config.setToast(RegisterActivity.this, "获取验证码失败");
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                Log.e("----map--->", stringObjectMap.get("msg") + "");
                if ("success".equals(stringObjectMap.get("msg") + "")) {
                    // If rand arrives as a number such as 4821.0, its text "4821.0" becomes "4821"
                    // and can match the typed code; replace removes every ".0" it finds, not only
                    // a trailing one.
                    verification = stringObjectMap.get("rand").toString().replace(".0", "");
                    tellverification = stringObjectMap.get("tell") + "";
                } else {
                    Config.setToast(RegisterActivity.this, String.valueOf(stringObjectMap.get("msg")));
                }
            }
        }, edit_telStr);
    }

    /**
     * 获取验证码按钮的倒计时
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * Once the 120 seconds run out, this restores the code button's label, text size, colour
         * and frame and makes it clickable again.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            forgetPhone.setEnabled(true);
            forgetVerificationButton.setText("获取验证码");
            forgetVerificationButton.setTextSize(14);
            forgetVerificationButton.setClickable(true);
            forgetVerificationButton.setTextColor(Color.parseColor("#A020F0"));
            forgetVerificationButton.setBackgroundResource(R.drawable.button_frame_purple);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            forgetVerificationButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
            // The button is set unclickable again on every tick, so no second code can be
            // requested during the countdown.
            forgetVerificationButton.setClickable(false);
            forgetVerificationButton.setTextSize(16);
            forgetVerificationButton.setTextColor(Color.parseColor("#E1E1E1"));
            // Integer division drops the remainder, so 119600 ms left shows 119; the white
            // background set above is replaced by the frame resource set last.
            forgetVerificationButton.setText(millisUntilFinished / 1000 + "秒");
            forgetVerificationButton.setBackgroundResource(R.drawable.button_frame_white);

        }
    }
}
