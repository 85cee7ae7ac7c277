/*
 * Shows the lock's alarm records as a paged list with pull-to-refresh and load-more. Each page is
 * fetched through noticeRecordQuery with the cached user id, the lock number and the page number.
 * Pages that succeed are appended to mList, which the adapter shares, so a refresh has to clear it
 * before reloading page 1. The page field is the highest page treated as loaded. Failed or stale
 * responses pull it back so the next load-more asks for the same page again.
 */
package com.dallafen.znaj.unlock;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.dallafen.znaj.record.AlertRecordsAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class AlertRecordActivity extends BaseActivity {
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.record_list)
    RecyclerView recordList;
    @BindView(R.id.record_ptr_framelayout)
    PtrClassicFrameLayout recordPtrFramelayout;
    @BindView(R.id.activity_record)
    LinearLayout activityRecord;
    private AlertRecordsAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and then notifyDataSetChanged
     * is called.
     */
    private List<Map<String, Object>> mList;
    private NetResource mNetResource;
    /**
     * Highest requested page. It starts at 1, rises with each load-more and is lowered when a page
     * fails.
     */
    private int page = 1;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        mNetResource = new NetResource(this);
        ButterKnife.bind(this);
        titleName.setText("告警记录");
        init();
        initRefresh();

    }

    private void init() {
        mList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(layoutManager);
        adapter = new AlertRecordsAdapter(this, mList);
        recordList.setAdapter(adapter);
        // Loads the first page once at startup; later pages come only from load-more.
        getData(page);
    }

    /**
     * 获取告警记录
     */
    private void getData(final int page) {
        mNetResource.noticeRecordQuery(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("---e--->", e+"");
                // Rolls the counter back to one below the failed page unless it is already lower.
                // For example, if page 3 fails while the counter is 3, the counter becomes 2, so
                // the next load-more asks for page 3 again.
                AlertRecordActivity.this.page = Math.min(AlertRecordActivity.this.page, page - 1);

            }

            @Override
            public void onNext(Map<String, Object> map) {
                // Drops a reply for a page above the current counter. For example, a late page 3
                // that arrives after a refresh reset the counter to 1 is not appended to the new
                // list.
                if (page > AlertRecordActivity.this.page) {
                    return;
                }
                if ("success".equals(map.get("msg")+"")) {
                    // The reply's data is expected to be a list of row maps and is cast without a
                    // check.
                    List<Map<String, Object>> mapList= (List<Map<String, Object>>) map.get("data");
                    mList.addAll(mapList);
                } else {
                    // A reply without "success" rolls the counter back the same way as an error.
                    AlertRecordActivity.this.page = Math.min(AlertRecordActivity.this.page, page - 1);
                }
                // Runs on success and on failure, so the list redraws either way.
                adapter.notifyDataSetChanged();
            }
        }, LocalCacher.getUserId(), LocalCacher.getLocknumber(), page+"");
    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    private void initRefresh() {
        recordPtrFramelayout.setResistance(1.7f);
        recordPtrFramelayout.setRatioOfHeaderHeightToRefresh(1.2f);
        recordPtrFramelayout.setDurationToClose(200);
        recordPtrFramelayout.setDurationToCloseHeader(1000);
        // False means the refresh fires when the user releases, not while still pulling.
        recordPtrFramelayout.setPullToRefresh(false);
        recordPtrFramelayout.setKeepHeaderWhenRefresh(true);
        recordPtrFramelayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                page++;
                getData(page);
                // The footer closes at once; the request runs asynchronously and fills the list
                // later.
                frame.refreshComplete();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Rows are cleared before the request, so the list stays empty if the new page-1
                // request fails.
                mList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getData(page);
                frame.refreshComplete();
            }
        });
    }
}
