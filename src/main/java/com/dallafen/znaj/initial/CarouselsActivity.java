/*
 * Shows a full-screen swipeable set of intro images fetched from the server, ending with a start
 * button. initView prepares an empty page list shared with the adapter and either starts the
 * download or adds a single offline image; initData then attaches the adapter and the page
 * listener. The download callback appends an ImageView per picture URL and notifies the adapter.
 * The start button closes the screen, and when launched with type "0" it first marks the intro as
 * seen and opens the login screen.
 */
package com.dallafen.znaj.initial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.net.NetResource;
import com.dallafen.znaj.view.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * 轮播图
 */
public class CarouselsActivity extends AppCompatActivity {
    private ViewPagerAdapter vpAdapter;
    private ViewPager viewPager;
    private ArrayList<View> views;
    private NetResource mNetResource;
    /**
     * Overwritten in onCreate by the intent extra; if the extra is absent it becomes null, and the
     * start button then only closes the screen.
     */
    private String type = "0";
    private TextView startBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_carousel);

        mNetResource = new NetResource(this);

        // InitActivity passes "0" on the first launch.
        type = getIntent().getStringExtra("type");

        initView();
        // initView runs first because initData attaches the adapter that initView created; the
        // download may still be in flight, and its pages are added later.
        initData();
    }

    /**
     * 初始化
     */
    private void initView(){
        viewPager = findViewById(R.id.viewpager);
        startBt = findViewById(R.id.button_start);
        views = new ArrayList<>();
        // The adapter holds this same list, so adding to views and calling notifyDataSetChanged is
        // how pages appear.
        vpAdapter = new ViewPagerAdapter( views);
        if(Config.isNetworkAvailable(this)){
            getData();
        }else {
            Config.setToast(this,"加载异常，请检查网络或稍后再试");
            ImageView imageView =new ImageView(this);
            imageView.setImageResource(R.mipmap.network_no);
            views.add( imageView);
            vpAdapter.notifyDataSetChanged();
            // Offline there is a single page, so it is also the last page.
            startBt.setText("立即体验");
        }
    }

    private void initData(){
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Shows the button only on the last page; with three pictures it appears at
                // position 2 and hides again when swiping back to 1.
                if (position == views.size() -1) {
                    startBt.setVisibility(View.VISIBLE);
                }else {
                    startBt.setVisibility(View.GONE);
                }
            }
        });
        viewPager.setAdapter(vpAdapter);
        startBt.setOnClickListener(listener);
    }

    /**
     * 控件的监听事件
     */
    View.OnClickListener listener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.button_start:
                    if("0".equals(type)){
                        // Recording this flag makes InitActivity skip the carousel on later
                        // launches.
                        LocalCacher.setFirst("1");
                        startActivity(new Intent(CarouselsActivity.this, LogInActivity.class));
                    }
                    finish();
                    break;
            }
        }
    };

    private void getData(){
        mNetResource.bootPage(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("---e-->",""+e);
                Config.setToast(CarouselsActivity.this,"加载异常，请检查网络或稍后再试");
                ImageView imageView =new ImageView(CarouselsActivity.this);
                imageView.setImageResource(R.mipmap.network_no);
                views.add( imageView);
                vpAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // Any msg other than "success" leaves the list unchanged, so no pages are added
                // and no toast is shown.
                if("success".equals(""+map.get("msg"))){
                    List<String> list = (List<String>) map.get("pic");
                    for(int i = 0; i < list.size(); i++){
                        ImageView imageView = new ImageView(CarouselsActivity.this);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(CarouselsActivity.this)
                                .load("http://"+list.get(i))
                                .placeholder(R.mipmap.network_no)
                                .error(R.mipmap.network_no)
                                .into(imageView);
                        views.add(imageView);
                    }
                    vpAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
