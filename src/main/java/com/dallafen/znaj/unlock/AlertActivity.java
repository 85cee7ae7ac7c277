/*
 * Screen for switching the lock's alarm reply SMS on or off. The starting intent's "alert" extra
 * sets the checkbox, which is unchecked only for "0". A tap is turned back unless the network is
 * up, the cached role is "0" and a lock number is set. Otherwise the box returns to its state
 * before the tap, and "clearalarmsms" or "setalarmsms" goes to the inherited jurisdiction call.
 */
package com.dallafen.znaj.unlock;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallafen.znaj.BaseActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;

public class AlertActivity extends BaseActivity {

    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.alert_but)
    CheckBox alertBut;
    private String noticeBoo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        ButterKnife.bind(this);
        titleName.setText("设置告警回复短信");
        // This is null if the extra is absent. Null counts as enabled, because only "0" unchecks
        // the box.
        noticeBoo = getIntent().getStringExtra("alert");
        if ("0".equals(noticeBoo)) {
            alertBut.setChecked(false);
        } else {
            alertBut.setChecked(true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @OnClick({R.id.title_back, R.id.alert_but})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.alert_but:
                if(!Config.isNetWorkAvailables(this)){
                    // The CheckBox has already toggled itself on click, so each branch writes back
                    // the state from before the tap. Nothing in this class changes noticeBoo.
                    alertBut.setChecked(!"0".equals(noticeBoo));
                }else{
                    if(!"0".equals(LocalCacher.getRole())){
                        alertBut.setChecked(!"0".equals(noticeBoo));
                        Config.setToast(this,"当前账号没有权限");
                    }else{
                        if(!"0".equals(LocalCacher.getLocknumber())){
                            // When noticeBoo is "1", the clear command is sent. Any other value,
                            // including null, sends the set command.
                            if ("1".equals(noticeBoo)) {
                                alertBut.setChecked(true);
                                jurisdiction(this,"clearalarmsms");
                            } else {
                                alertBut.setChecked(false);
                                jurisdiction(this,"setalarmsms");
                            }
                        }else{
                            // A cached lock number of "0" sends no command and forces the box off,
                            // whatever noticeBoo holds.
                            alertBut.setChecked(false);
                            Config.setToast(this,"请先设置门锁号码");
                        }
                    }

                }
                break;
        }
    }

}
