/*
 * Small stand-in written for this project. It replaces in.srain.cube.views.ptr (ultra-ptr with
 * load-more), a library that no registry here serves, with only what the app calls.
 *
 * A vertical drag on the layout moves its first child (the content) by translationY. Pulling down
 * while the content is at its top, or up while it is at its end, by more than the threshold
 * (60 px after resistance) calls the handler's onRefreshBegin or onLoadMoreBegin; until
 * refreshComplete() no new pull starts.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

    private static final int THRESHOLD_PX = 60;

    private PtrDefaultHandler2 handler;
    private float resistance = 1.7f;
    private float ratioOfHeaderHeightToRefresh = 1.2f; // stored only: there is no header
    private int durationToClose = 200;                 // stored only: no animation
    private int durationToCloseHeader = 1000;          // stored only: no animation
    private boolean pullToRefresh = false;             // true: start as soon as the threshold is crossed
    private boolean keepHeaderWhenRefresh = true;      // true: content stays pulled until refreshComplete

    private final int touchSlop;
    private float downY;
    private int direction;        // 0 none, 1 pulling down (refresh), -1 pulling up (load more)
    private boolean refreshing;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrDefaultHandler2 handler) { this.handler = handler; }

    public void setResistance(float resistance) { this.resistance = resistance > 0 ? resistance : 1f; }

    public void setRatioOfHeaderHeightToRefresh(float ratio) { this.ratioOfHeaderHeightToRefresh = ratio; }

    public void setDurationToClose(int duration) { this.durationToClose = duration; }

    public void setDurationToCloseHeader(int duration) { this.durationToCloseHeader = duration; }

    public void setPullToRefresh(boolean pullToRefresh) { this.pullToRefresh = pullToRefresh; }

    public void setKeepHeaderWhenRefresh(boolean keep) { this.keepHeaderWhenRefresh = keep; }

    /** Ends a refresh or load more: the content goes back and new pulls are accepted. */
    public void refreshComplete() {
        refreshing = false;
        direction = 0;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY());
            default:
                return direction != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the DOWN: keep the gesture to see its moves.
                downY = ev.getY();
                direction = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (direction != 0 || startDrag(ev.getY())) {
                    float offset = moveContent(ev.getY());
                    if (pullToRefresh && Math.abs(offset) > THRESHOLD_PX) {
                        begin();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (direction != 0 && Math.abs(moveContent(ev.getY())) > THRESHOLD_PX) {
                    begin();
                } else {
                    release();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    /** Decides whether a move from downY to y starts a pull the handler allows. */
    private boolean startDrag(float y) {
        if (direction != 0) {
            return true;
        }
        float dy = y - downY;
        if (refreshing || handler == null || Math.abs(dy) <= touchSlop) {
            return false;
        }
        View content = getContent();
        if (dy > 0 && handler.checkCanDoRefresh(this, content)) {
            direction = 1;
        } else if (dy < 0 && handler.checkCanDoLoadMore(this, content)) {
            direction = -1;
        }
        return direction != 0;
    }

    /** Moves the content after resistance, only in the pull's direction; returns the offset. */
    private float moveContent(float y) {
        float offset = (y - downY) / resistance;
        offset = direction > 0 ? Math.max(0, offset) : Math.min(0, offset);
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        return offset;
    }

    private void begin() {
        int which = direction;
        refreshing = true;
        direction = 0;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(keepHeaderWhenRefresh ? which * THRESHOLD_PX : 0);
        }
        if (which > 0) {
            handler.onRefreshBegin(this);
        } else {
            handler.onLoadMoreBegin(this);
        }
    }

    /** A pull that ended short of the threshold: the content goes back, nothing starts. */
    private void release() {
        direction = 0;
        if (!refreshing) {
            View content = getContent();
            if (content != null) {
                content.setTranslationY(0);
            }
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
