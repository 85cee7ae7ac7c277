/*
 * Recovers a forgotten password in two phases: requesting an SMS code for a phone number, then
 * submitting a new password. The code request starts a 120-second countdown on the button and, on
 * success, stores the server's code and phone number in fields. Confirm compares the form against
 * these stored values and the password entries before calling backPassword, so it can only pass
 * after a code request has succeeded. The countdown timer is cancelled in onDestroy so its
 * callbacks stop touching views once the screen closes.
 */
package com.dallafen.znaj.initial;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ForgetPasswordActivity extends BaseActivity {
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.forget_phone)
    EditText forgetPhone;
    @BindView(R.id.forget_verification)
    EditText forgetVerification;
    @BindView(R.id.forget_verification_button)
    TextView forgetVerificationButton;
    @BindView(R.id.forget_type_layout)
    LinearLayout forgetTypeLayout;
    @BindView(R.id.forget_password)
    EditText forgetPassword;
    @BindView(R.id.forget_password_new)
    EditText forgetPasswordNew;
    @BindView(R.id.forget_confirm)
    Button forgetConfirm;
    @BindView(R.id.activity_forget_password)
    LinearLayout activityForgetPassword;

    private NetResource mNetResource;
    /**
     * Both stay empty until a code request succeeds; an empty verification blocks confirm.
     */
    private String verification = "",tellverification = "";
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);
        mNetResource = new NetResource(this);

        // 120000 ms in total with a 1000 ms tick gives a countdown from about 120 seconds, updated
        // once per second.
        time = new TimeCount(120000, 1000);

        titleName.setText("找回密码");
        // The type layout is not used for recovery.
        forgetTypeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without cancelling, the timer would keep firing onTick and onFinish on the views of a
        // destroyed activity.
        time.cancel();
    }

    @OnClick({R.id.title_back, R.id.forget_verification_button, R.id.forget_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.forget_verification_button:
                String edit_telStr = forgetPhone.getText().toString();//获取注册用户填写的手机号码
                // Computed before the emptiness test but only used when the string is non-empty.
                Boolean isPhone = Config.isMobileNO(edit_telStr);//判断是否为手机号码

                if (TextUtils.isEmpty(edit_telStr)) {
                    Config.setToast(this, "请输入手机号码!");
                } else if (!isPhone) {
                    Config.setToast(this, "请输入正确的手机号码!");
                } else {
                    // The countdown starts before the reply arrives, so the button stays locked
                    // even if the request then fails.
                    time.start();//开始倒计时
                    getPhoneCode(edit_telStr);
                }
                break;
            case R.id.forget_confirm:
                // The phone field must still equal the number the code was sent to; editing it
                // after requesting a code fails here.
                if(!tellverification.equals(forgetPhone.getText().toString())){
                    Config.setToast(this,"手机号码前后不一致");
                    break;
                }
                // verification is empty until a code arrives, so confirming before any successful
                // request always fails this check.
                if(verification.isEmpty() || !verification.equals(forgetVerification.getText().toString())){
                    Config.setToast(this,"验证码有误");
                    break;
                }
                if(forgetPassword.getText().toString().isEmpty()){
                    Config.setToast(this,"请输入密码");
                    break;
                }
                if(!(forgetPassword.getText().toString()).equals(forgetPasswordNew.getText().toString())){
                    Config.setToast(this,"密码不一致");
                    break;
                }
                backPassword();
                break;
        }
    }

    /**
     * 设置新密码
     */
    private void backPassword() {
        // Sends the phone number the server returned rather than the field text (the two are equal
        // after the check in onViewClicked), plus the new password.
        mNetResource.backPassword(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("----e--->",""+e);
                Config.setToast(ForgetPasswordActivity.this,"找回密码失败，请稍后再试");
            }

            @Override
            public void onNext(Map<String, Object> map) {
                Log.e("----map--->",""+map);
                // A success reply closes the screen without a toast; any other msg is shown to the
                // user as it is.
                if("success".equals(""+map.get("msg"))){
                    finish();
                }else {
                    Config.setToast(ForgetPasswordActivity.this, ""+map.get("msg"));
                }

            }
        },tellverification,forgetPassword.getText().toString());
    }

    /**
     * 获取手机验证
     */
    private void getPhoneCode(String phone) {
        mNetResource.verificationCode(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Config.setToast(ForgetPasswordActivity.this,"获取验证码失败");
            }

            @Override
            public void onNext(Map<String, Object> map) {
                Log.e("----map--->",""+map.get("msg"));
                if("success".equals(""+map.get("msg"))){
                    // The code may arrive parsed as a floating-point number, so its text looks
                    // like "4821.0"; removing ".0" yields "4821" to compare with what the user
                    // types.
                    verification = map.get("rand").toString().replace(".0", "");
                    // A later successful request replaces both values, so only the most recent
                    // code is accepted.
                    tellverification = ""+map.get("tell");
                }else {
                    Config.setToast(ForgetPasswordActivity.this, ""+map.get("msg"));
                }
            }
        },phone);
    }

    //验证码倒计时
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            // Restores the button after the countdown so another code can be requested.
            forgetPhone.setEnabled(true);
            forgetVerificationButton.setText("获取验证码");
            forgetVerificationButton.setTextSize(14);
            forgetVerificationButton.setClickable(true);
            forgetVerificationButton.setTextColor(Color.parseColor("#A020F0"));
            forgetVerificationButton.setBackgroundResource(R.drawable.button_frame_purple);
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            forgetVerificationButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
            // Click is disabled for the whole countdown, which keeps a second request from being
            // sent.
            forgetVerificationButton.setClickable(false);
            forgetVerificationButton.setTextSize(16);
            forgetVerificationButton.setTextColor(Color.parseColor("#E1E1E1"));//按钮文字的颜色
            // Integer division turns 119600 ms left into "119秒".
            forgetVerificationButton.setText(millisUntilFinished / 1000 + "秒");
            forgetVerificationButton.setBackgroundResource(R.drawable.button_frame_white);
        }
    }
}
