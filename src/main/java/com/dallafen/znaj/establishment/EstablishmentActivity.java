/*
 * Settings screen that sends each menu row to another screen and handles sign-out. One click
 * handler switches on the clicked view's id. The about, change-password and welcome entries open
 * only when Config.isNetWorkAvailables returns true and otherwise do nothing. Unlock records and
 * information entry open without that check. Sign-out removes the cached session entries through
 * LocalCacher and opens the login screen.
 */
package com.dallafen.znaj.establishment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.dallafen.znaj.initial.CarouselsActivity;
import com.dallafen.znaj.initial.LogInActivity;
import com.dallafen.znaj.unlock.UnlockActivity;

public class EstablishmentActivity extends BaseActivity {

    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.establishment_unlock)
    LinearLayout establishmentUnlock;
    @BindView(R.id.establishment_about)
    LinearLayout establishmentAbout;
    @BindView(R.id.establishment_change_password)
    LinearLayout establishmentChangePassword;
    @BindView(R.id.establishment_welcome)
    LinearLayout establishmentWelcome;
    @BindView(R.id.establishment_input)
    LinearLayout establishmentInput;
    @BindView(R.id.establishment_sign_out)
    Button establishmentSignOut;
    @BindView(R.id.activity_establishment)
    LinearLayout activityEstablishment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_establishment);
        ButterKnife.bind(this);
        titleName.setText("设置");

    }


    /**
     * Every clickable row and button is routed to this one method, and the case for each is chosen
     * by view id.
     */
    @OnClick({R.id.title_back, R.id.establishment_unlock, R.id.establishment_about, R.id.establishment_change_password, R.id.establishment_input, R.id.establishment_welcome,R.id.establishment_sign_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back: //返回
                finish();
                break;
            case R.id.establishment_unlock: //开锁记录
                startActivity(new Intent(this, UnlockActivity.class));
                break;
            case R.id.establishment_about: //关于我们
                if (Config.isNetWorkAvailables(this)) {
                    startActivity(new Intent(this, AboutActivity.class));
                }
                break;
            case R.id.establishment_change_password: //修改密码
                if (Config.isNetWorkAvailables(this)) {
                    startActivity(new Intent(this, ModifyPasswordActivity.class));
                }
                break;
            case R.id.establishment_welcome: //欢迎页
                if (Config.isNetWorkAvailables(this)) {
                    startActivity(new Intent(this, CarouselsActivity.class).putExtra("type","1"));
                }
                break;
            case R.id.establishment_input: //信息录入
                startActivity(new Intent(this, InformationEntryActivity.class));
                break;
            case R.id.establishment_sign_out: //退出登录
                // finish only schedules destruction, so the calls that follow still run and
                // startActivity can still launch the login screen from this activity.
                finish();
                eliminateData();
                startActivity(new Intent(this,LogInActivity.class));

                break;
        }
    }

    /**
     * Removes the token, role, phone, lock number, device id, user id, login status, modify mark
     * and the entries under KEY_LOCK and KEY_VERSION_URL. The highest-authority value, first-boot
     * flag, offline data, notice, SIM type, message count and temporary lock type are not removed,
     * so they survive sign-out.
     */
    private void eliminateData() {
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
}
