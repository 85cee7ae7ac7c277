/*
 * Lets the user pick one of five alarm sensor kinds and a channel number from 1 to 8, then sends a
 * learning command for that pair and shows the replies. Clicking a sensor tile highlights it and
 * writes its Chinese label into studyPatternTxt, which is the only place the chosen mode is
 * stored. beginLearning later reads that label back, maps it to a command word, and joins it with
 * the spinner choice held in instructionsStr. Replies arrive as local broadcasts on the
 * "zhi-neng-an-ju-study" action and are turned into toasts by the inner receiver, which is
 * registered in onCreate and removed in onDestroy.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

/**
 * 报警学习
 */
public class StudyActivity extends BaseActivity {

    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.study_pattern_img)
    ImageView studyPatternImg;
    @BindView(R.id.study_pattern)
    LinearLayout studyPattern;
    @BindView(R.id.study_pattern_infra_red_lay)
    LinearLayout studyPatternInfraRedLay;
    @BindView(R.id.study_pattern_ismoke_lay)
    LinearLayout studyPatternIsmokeLay;
    @BindView(R.id.study_pattern_gas_lay)
    LinearLayout studyPatternGasLay;
    @BindView(R.id.study_pattern_electromagnetism_lay)
    LinearLayout studyPatternElectromagnetismLay;
    @BindView(R.id.study_pattern_water_lay)
    LinearLayout studyPatternWaterLay;
    @BindView(R.id.study_pattern_layout)
    LinearLayout studyPatternLayout;
    @BindView(R.id.study_digital_mode)
    Spinner studyDigitalMode;
    @BindView(R.id.study_begin_learning_but)
    Button studyBeginLearningBut;
    @BindView(R.id.study_pattern_txt)
    TextView studyPatternTxt;
    /**
     * Kept as a field so that onDestroy can unregister the same instance that
     * registerMessageReceiver registered.
     */
    private MessageReceiverStudy mMessageReceiver;
    /**
     * True means the next tap on the mode header will show the tile panel; setBuJu flips it on
     * each tap.
     */
    private boolean boo = true;

    /**
     * Both the spinner entries and the lookup table for the selected position, so position 0 maps
     * to "1" and position 7 maps to "8".
     */
    private static final String[] num = {"1", "2", "3", "4", "5", "6", "7", "8"};
    private ArrayAdapter<String> adapter;
    /**
     * Defaults to "1", which matches the spinner's first entry, so a command can be built even if
     * onItemSelected has not fired yet.
     */
    private String instructionsStr = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        ButterKnife.bind(this);
        titleName.setText("报警学习");
        init();
        registerMessageReceiver();
    }

    /**
     * Binds the eight channel numbers to the spinner and keeps instructionsStr in step with the
     * user's choice.
     */
    private void init() {
        //将可选内容与ArrayAdapter连接起来
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, num);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        studyDigitalMode.setAdapter(adapter);
        //添加Spinner事件监听
        studyDigitalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label text rather than the index, so selecting position 2 makes
                // instructionsStr "3".
                instructionsStr = num[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @OnClick({R.id.title_back, R.id.study_pattern_infra_red_lay, R.id.study_pattern_ismoke_lay, R.id.study_pattern_gas_lay, R.id.study_pattern_electromagnetism_lay, R.id.study_pattern_water_lay, R.id.study_begin_learning_but, R.id.study_pattern})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.study_pattern_infra_red_lay: //红外
                setMoShi(studyPatternInfraRedLay);
                studyPatternTxt.setText("红外");
                break;
            case R.id.study_pattern_ismoke_lay: //烟雾
                setMoShi(studyPatternIsmokeLay);
                studyPatternTxt.setText("烟雾");
                break;
            case R.id.study_pattern_gas_lay: //燃气
                setMoShi(studyPatternGasLay);
                studyPatternTxt.setText("燃气");
                break;
            case R.id.study_pattern_electromagnetism_lay: //门磁
                setMoShi(studyPatternElectromagnetismLay);
                studyPatternTxt.setText("门磁");
                break;
            case R.id.study_pattern_water_lay: //漏水
                setMoShi(studyPatternWaterLay);
                studyPatternTxt.setText("漏水");
                break;
            case R.id.study_begin_learning_but: //开始学习
                beginLearning();
                break;
            case R.id.study_pattern: //模式
                setBuJu();
                break;
        }
    }

    //点击开始学习命令
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private void beginLearning() {
        // The mode comes from the displayed label, so the label strings set in onViewClicked must
        // match the cases in setInstructions exactly.
        String patternStr = setInstructions(studyPatternTxt.getText().toString());
        // For example, choosing the smoke tile and spinner position 2 gives "smokelearn:3".
        String message = patternStr + ":" + instructionsStr;
        // The built message is handed to jurisdiction, which is inherited from BaseActivity,
        // together with this activity.
        jurisdiction(StudyActivity.this,message);
    }

    //设置模式按键背景
    private void setMoShi(LinearLayout layoutView) {
        // Clears all five tiles first so that only the tapped tile keeps the highlight background.
        studyPatternInfraRedLay.setBackground(null);
        studyPatternIsmokeLay.setBackground(null);
        studyPatternGasLay.setBackground(null);
        studyPatternElectromagnetismLay.setBackground(null);
        studyPatternWaterLay.setBackground(null);
        layoutView.setBackgroundResource(R.mipmap.study_pattern_back);
    }

    private void setMoShia() {
        studyPatternInfraRedLay.setBackground(null);
    }

    /**
     * Toggles the tile panel between visible and gone, and flips the arrow icon to match.
     */
    private void setBuJu() {
        if (boo) {
            studyPatternLayout.setVisibility(View.VISIBLE);
            studyPatternImg.setImageResource(R.mipmap.arrow_upper);
            boo = false;
        } else {
            studyPatternLayout.setVisibility(View.GONE);
            studyPatternImg.setImageResource(R.mipmap.arrow_lower);
            boo = true;
        }
    }

    //设置指令符号
    private String setInstructions(String str) {
        // Any text other than the five labels skips every case and returns this empty initial
        // value, so the command prefix is empty.
        String instrun = "";
        switch (str) {
            case "红外":
                instrun = "redlearn";
                break;
            case "烟雾":
                instrun = "smokelearn";
                break;
            case "燃气":
                instrun = "gaslearn";
                break;
            case "门磁":
                instrun = "magnetlearn";
                break;
            case "漏水":
                instrun = "waterlearn";
                break;
        }
        return instrun;
    }

    /**
     * Maps each known reply string to a fixed Chinese toast text; replies it does not recognise
     * are ignored.
     */
    public class MessageReceiverStudy extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked even though the filter only lists this action, so any other action is
            // ignored.
            if (intent.getAction().equals("zhi-neng-an-ju-study")) {
                String codeStr = intent.getStringExtra("message_study");
                // The reply names the mode, with "open" before it and " ok" after it, so
                // "opengaslearn ok" confirms that gas learning is ready. "learn ok" reports that
                // learning succeeded.
                switch (codeStr) {
                    case "openredlearn ok":
                        Config.setToast(StudyActivity.this, "红外报警学习准备");
                        break;
                    case "opensmokelearn ok":
                        Config.setToast(StudyActivity.this, "烟雾报警学习准备");
                        break;
                    case "opengaslearn ok":
                        Config.setToast(StudyActivity.this, "燃气报警学习准备");
                        break;
                    case "openmagnetlearn ok":
                        Config.setToast(StudyActivity.this, "门磁报警学习准备");
                        break;
                    case "openwaterlearn ok":
                        Config.setToast(StudyActivity.this, "漏水报警学习准备");
                        break;
                    case "learn ok":
                        Config.setToast(StudyActivity.this, "学习成功");
                        break;
                }
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiverStudy();
        IntentFilter filter = new IntentFilter();
        filter.addAction("zhi-neng-an-ju-study");
        // Registered with LocalBroadcastManager, so it receives only broadcasts sent within this
        // app's process through the same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
}
