/*
 * Shows the phone-unlock history for the stored lock, fetched page by page and appended into one
 * list. onCreate binds the views, init connects the adapter to the shared mList and asks for page
 * 1, and initRefresh makes a pull down start over from page 1 and a pull up fetch the next page.
 * The callbacks in getData add rows to mList and notify the adapter. They read the page field,
 * which the handlers change, to drop answers that arrive after a reset and to step the counter
 * back when a page fails.
 */
package com.dallafen.znaj.record;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.dallafen.znaj.net.NetResource;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class RecordActivity extends BaseActivity{

    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.title_right)
    TextView titleRight;
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.record_list)
    RecyclerView recordList;
    @BindView(R.id.record_ptr_framelayout)
    PtrClassicFrameLayout recordPtrFramelayout;
    @BindView(R.id.activity_record)
    LinearLayout activityRecord;
    private NetResource mNetResource;

    private RecordAdapter adapter;
    private List<Map<String,Object>> mList;

    private LinearLayoutManager layoutManager;

    /**
     * The next page to request, starting at 1. Load-more raises it, a page that fails lowers it
     * again; pull-to-refresh and the title button reset it to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Created before init, because the first getData call inside init already uses it.
        mNetResource = new NetResource(this);
        // Must run before the title texts are set and before init, since both use the bound views.
        ButterKnife.bind(this);
        titleName.setText("查询电话开锁记录");
        titleRight.setVisibility(View.VISIBLE);
        init();
        initRefresh();
    }

    private void init() {

        mList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(layoutManager);
        // The adapter and this activity share the one mList, so addAll followed by
        // notifyDataSetChanged is enough to show a new page.
        adapter = new RecordAdapter(this, mList);
        recordList.setAdapter(adapter);
        getData(page);



    }

    private void initRefresh() {
        /* --------------------------------- 刷新控件配置 --------------------------------- */
        recordPtrFramelayout.setResistance(1.7f);
        recordPtrFramelayout.setRatioOfHeaderHeightToRefresh(1.2f);
        recordPtrFramelayout.setDurationToClose(200);
        recordPtrFramelayout.setDurationToCloseHeader(1000);
        recordPtrFramelayout.setPullToRefresh(false);
        recordPtrFramelayout.setKeepHeaderWhenRefresh(true);
        recordPtrFramelayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

                // Raised before any reply is known, so two quick pulls ask for two different
                // pages.
                page = page + 1;
                getData(page);
                // Called at once rather than from a callback, so the footer closes while the
                // request is still running.
                frame.refreshComplete();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Clearing and resetting to 1 before the request means an answer for a higher page
                // still on its way fails the check in onNext and is dropped.
                mList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getData(page);
                frame.refreshComplete();
            }
        });
    }
    /**
     * The parameter page shadows the field: inside the callbacks the bare name is the page that
     * was asked for, and RecordActivity.this.page is the current counter.
     */
    private void getData(final int page){
        mNetResource.unlockRecord(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The list is left as it was, and the next load-more asks for this page again.
                Log.e("--e-->",""+e);
                // Worked case: with the counter at 3, a failure on page 3 sets it to 2. If a
                // refresh has already set it to 1 and page 3 fails later, min(1, 2) keeps 1.
                RecordActivity.this.page = Math.min(RecordActivity.this.page, page - 1);
            }

            @Override
            public void onNext(Map<String, Object> map) {
                // A page past the current one was asked before a refresh and is dropped. Only a
                // "success" msg adds rows, and "data" must then be a list of maps; otherwise the
                // page is asked again. The adapter is notified either way.
                if (page > RecordActivity.this.page) {
                    return;
                }
                // msg is made into text first, so a missing msg becomes the text null and counts
                // as not success.
                if("success".equals(map.get("msg")+"")){
                    List<Map<String,Object>> mapList = (List<Map<String, Object>>) map.get("data");
                    mList.addAll(mapList);
                } else {
                    RecordActivity.this.page = Math.min(RecordActivity.this.page, page - 1);
                }
                adapter.notifyDataSetChanged();
            }
        },LocalCacher.getUserId(),"queryhistory",""+page,LocalCacher.getLocknumber());
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @OnClick({R.id.title_back, R.id.title_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                // The same reset as a pull down, except that the refresh frame is not touched.
                page = 1;
                mList.clear();
                adapter.notifyDataSetChanged();
                getData(page);
                break;
        }
    }
}
