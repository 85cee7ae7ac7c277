/*
 * Pages a ViewPager over a caller-supplied list of ready-made views, adding them to and removing
 * them from the pager container as pages come and go.
 */
package com.dallafen.znaj.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    /**
     * 保存列表引用，列表改动后调用 notifyDataSetChanged 即可刷新
     */
    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The views themselves are the page keys returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent and addView throws if it still has one, so it is first
        // removed from any earlier container.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // 刷新时重建所有页面
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
