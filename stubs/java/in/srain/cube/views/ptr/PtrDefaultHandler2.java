/*
 * Small stand-in written for this project. It replaces in.srain.cube.views.ptr (ultra-ptr with
 * load-more), a library that no registry here serves, with only what the app calls.
 */
package in.srain.cube.views.ptr;

import android.view.View;

/** Receives the pull-down (refresh) and pull-up (load more) gestures of a PtrFrameLayout. */
public abstract class PtrDefaultHandler2 {

    public abstract void onRefreshBegin(PtrFrameLayout frame);

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);

    /** A pull down may refresh when the content cannot scroll further up. */
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content) {
        return content == null || !content.canScrollVertically(-1);
    }

    /** A pull up may load more when the content cannot scroll further down. */
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content) {
        return content == null || !content.canScrollVertically(1);
    }
}
