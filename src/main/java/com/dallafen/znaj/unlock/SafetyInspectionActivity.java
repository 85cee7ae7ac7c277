/*
 * Lets the user view and set a lock's safety-detection time value. On start, getData loads the
 * current value into the input and shows an unset value of "0" as blank. The open button sends a
 * validated number and the close button clears it. Each button sends the value to the server
 * through modifyDetection and also passes the matching setsafetime or clearsafetime command to
 * jurisdiction. A successful server reply closes the screen.
 */
package com.dallafen.znaj.unlock;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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

public class SafetyInspectionActivity extends BaseActivity {

    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.inspection_title)
    EditText inspectionTitle;
    @BindView(R.id.inspection_open)
    Button inspectionOpen;
    @BindView(R.id.inspection_close)
    Button inspectionClose;

    private NetResource mNetResource;
    /**
     * Holds the loaded value, then the typed text once the open button is pressed.
     */
    private String titleStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_inspection);
        ButterKnife.bind(this);
        mNetResource = new NetResource(this);
        titleName.setText("设置安全检测时间");
        getData();
    }

    //获取数据
    private void getData() {
        mNetResource.getTesting(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("--e-->", "" + e);
            }

            @Override
            public void onNext(Map<String, Object> map) {
                if ("success".equals("" + map.get("msg"))) {
                    Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                    titleStr = dataMap.get("detetime") + "";
                    // An empty value or "0" is shown as a blank field, so no time appears as set.
                    if (!titleStr.isEmpty() && !"0".equals(titleStr)) {
                        inspectionTitle.setText(titleStr);
                    } else {
                        inspectionTitle.setText("");
                    }
                }
            }
        }, LocalCacher.getUserId(), LocalCacher.getLocknumber());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @OnClick({R.id.title_back, R.id.inspection_open, R.id.inspection_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.inspection_open:
                titleStr = inspectionTitle.getText().toString();
                // Accepts 1 to 9 digits, which always fits an int for parseInt (at most
                // 999999999). "0" is rejected, but "007" passes and goes to the server as 7 while
                // the command keeps "007".
                if (titleStr.matches("\\d{1,9}") && !"0".equals(titleStr)) {
                    // The server request and the command are both started on the same click,
                    // without waiting for the server reply.
                    modifyDetection("0", titleStr, "setsafetime:" + titleStr);
                    jurisdiction(SafetyInspectionActivity.this, "setsafetime:" + titleStr);
                }
                break;
            case R.id.inspection_close:
                // Clearing needs no input and sends type "1" with value 0 and the clearsafetime
                // command.
                modifyDetection("1", "0", "clearsafetime");
                jurisdiction(SafetyInspectionActivity.this, "clearsafetime");
                break;
            default:
                break;
        }
    }

    //修改安全检测
    private void modifyDetection(String type, String title, String comm) {
        // Parsed before the request is built, so a non-numeric title would throw before anything
        // is sent; both callers pass digit-only strings.
        final int titleInt = Integer.parseInt(title);
        mNetResource.detectionModification(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("--e--->", "" + e);
                Config.setToast(SafetyInspectionActivity.this, "设置失败");
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // Only a ret of "1" counts as success and closes the activity; any other reply or
                // an error keeps it open with a failure toast.
                if ("1".equals("" + map.get("ret"))) {
                    Config.setToast(SafetyInspectionActivity.this, "设置成功");
                    finish();
                } else {
                    Config.setToast(SafetyInspectionActivity.this, "设置失败");
                }
            }
        }, type, LocalCacher.getUserId(), titleInt, comm, LocalCacher.getLocknumber());
    }
}
