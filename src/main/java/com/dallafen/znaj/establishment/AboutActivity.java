/*
 * Shows the "about us" title and text that are fetched from the server. onCreate binds the views,
 * and getdata asks NetResource for the content and fills both text views when the response
 * arrives.
 */
package com.dallafen.znaj.establishment;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallafen.znaj.BaseActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.net.NetResource;

import java.util.Map;

import rx.Subscriber;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.about_text_title)
    TextView aboutTitleText;
    @BindView(R.id.about_text)
    TextView aboutText;
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;

    private NetResource mNetResource;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        titleName.setText("关于我们");

        mNetResource = new NetResource(this);
        // Requested on every creation, including recreation after a configuration change, because
        // nothing is cached locally.
        getdata();

    }

    public void getdata() {
        mNetResource.aboutUs(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged, so both text views keep whatever text the layout gives
                // them.
                Log.e("--e-->",""+e);

            }

            @Override
            public void onNext(Map<String, Object> map) {
                // The response must hold a map under "msg". If it is missing, msgMap is null and
                // the next line throws. Concatenating with "" turns a missing title or aboutall
                // into the text "null".
                Map<String, Object> msgMap = (Map<String, Object>) map.get("msg");
                String titleStr =""+msgMap.get("title");
                String aboutallStr =""+msgMap.get("aboutall");
                aboutTitleText.setText(titleStr);
                aboutText.setText(aboutallStr);
            }
        });
    }


    @OnClick(R.id.title_back)
    public void onViewClicked() {
        // The back arrow only closes this screen and returns to the previous one.
        finish();
    }
}
