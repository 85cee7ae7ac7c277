/*
 * Lets the user pick SIM 1 or SIM 2 as the default card. The cached choice decides which check
 * mark shows on open. Tapping a row moves the check mark and writes 1 or 2 to LocalCacher at once,
 * with no confirmation step.
 */
package com.dallafen.znaj.unlock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallafen.znaj.BaseActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.LocalCacher;

public class DefaultSIMActivity extends BaseActivity {
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.default_sim_1)
    LinearLayout defaultSim1;
    @BindView(R.id.default_check_1)
    ImageView defaultCheck1;
    @BindView(R.id.default_check_2)
    ImageView defaultCheck2;
    @BindView(R.id.default_sim_2)
    LinearLayout defaultSim2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_sim);
        ButterKnife.bind(this);
        titleName.setText("设置默认SIM卡");
        // Only an exact 1 selects the first card. An unset or different cached value shows the
        // second card as chosen.
        if(1==LocalCacher.getCodeSIM()){
            defaultCheck1.setVisibility(View.VISIBLE);
            defaultCheck2.setVisibility(View.GONE);
        }else{
            defaultCheck1.setVisibility(View.GONE);
            defaultCheck2.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.title_back, R.id.default_sim_1, R.id.default_sim_2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.default_sim_1:
                defaultCheck1.setVisibility(View.VISIBLE);
                defaultCheck2.setVisibility(View.GONE);
                // The choice is stored at once, so leaving with back keeps it.
                LocalCacher.cacheSIM(1);
                break;
            case R.id.default_sim_2:
                defaultCheck1.setVisibility(View.GONE);
                defaultCheck2.setVisibility(View.VISIBLE);
                LocalCacher.cacheSIM(2);
                break;
        }
    }
}
