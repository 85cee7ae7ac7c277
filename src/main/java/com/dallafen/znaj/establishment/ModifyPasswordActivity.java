/*
 * Lets a logged-in user change their password, reusing the forgot-password layout with the SMS
 * code widgets hidden and the code field relabelled for the old password. A tap on confirm runs
 * client-side checks in order and sends the request through NetResource only if all of them pass,
 * using values from the form and from LocalCacher. The server reply's ret code picks the toast
 * shown, and only success closes the screen.
 */
package com.dallafen.znaj.establishment;

import android.os.Bundle;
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
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.net.NetResource;

import java.util.Map;

import rx.Subscriber;

public class ModifyPasswordActivity extends BaseActivity {

    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.bar_layout)
    LinearLayout barLayout;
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);
        // Created after binding so it exists before any click can reach modifyPassword.
        mNetResource = new NetResource(this);

        init();
    }

    private void init() {
        titleName.setText("修改密码");
        // The field that holds a code on the forgot-password screen carries the old password here,
        // so forgetVerification's text is sent as the old password.
        forgetVerification.setHint("请输入您的原始密码");
        // Hiding these leaves phone, old password, new password and confirmation as the only
        // inputs.
        forgetVerificationButton.setVisibility(View.GONE);
        forgetTypeLayout.setVisibility(View.GONE);
    }

    @OnClick({R.id.title_back,  R.id.forget_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.forget_confirm:
                // The first check that fails shows its toast and breaks out of the switch, so the
                // request is sent only when phone, old password and new password are non-empty and
                // both new entries match exactly, e.g. "abc1" against "abc1 " fails.
                String str_password = forgetPassword.getText().toString(),
                        strpasconf = forgetPasswordNew.getText().toString();
                if(forgetPhone.getText().toString().isEmpty()){
                    Config.setToast(this,"请输入手机号码");
                    break;
                }
                if(forgetVerification.getText().toString().isEmpty()){
                    Config.setToast(this, "请输入原始密码");
                    break;
                }
                if(str_password.isEmpty()){
                    Config.setToast(this, "请输入密码");
                    break;
                }

                if(!str_password.equals(strpasconf)){
                    Config.setToast(this, "密码不一致");
                    break;
                }

                modifyPassword();
                break;
        }
    }

    private void modifyPassword(){
        mNetResource.modifyPassword(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Network or parse failures end here with the same failure toast as a ret of 2.
                Log.e("------>",""+e);
                Config.setToast(ModifyPasswordActivity.this,"修改失败");
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // Concatenating with "" turns any ret value, including null, into a string; a
                // missing ret becomes "null", falls to default and shows nothing.
                switch (""+map.get("ret")){
                    case "1":
                        Config.setToast(ModifyPasswordActivity.this,"修改成功");
                        // Only ret 1 closes the screen; the other codes leave the form filled so
                        // the user can retry.
                        finish();
                        break;
                    case "2":
                        Config.setToast(ModifyPasswordActivity.this,"修改失败");
                        break;
                    case "3":
                        Config.setToast(ModifyPasswordActivity.this,"token不匹配");
                        break;
                    case "4":
                        Config.setToast(ModifyPasswordActivity.this,"旧密码不一致");
                        break;
                    default:
                        break;
                }
            }
        },LocalCacher.getUserId(),forgetPhone.getText().toString(),forgetVerification.getText().toString(),
                forgetPassword.getText().toString(),LocalCacher.getId(),LocalCacher.getRole(),LocalCacher.getLocknumber());
    }
}
