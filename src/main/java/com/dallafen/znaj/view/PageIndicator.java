/*
 * Draws a row of page dots, one per page, with the current page's dot marked. Dot size, gap,
 * colors and fill or outline style are read once from XML attributes in the constructor, and
 * setPageCount and setCurrentPage change state and ask for a new layout or redraw. onMeasure
 * computes an exact size from dot count and padding, ignoring the parent's constraints, and stores
 * the horizontal padding that onDraw uses to place the dots, so drawing relies on a measure pass
 * having run.
 */
package com.dallafen.znaj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dallafen.znaj.R;

public class PageIndicator extends View {
    /**
     * These values match the indicatorType attribute; any other value makes onDraw draw nothing.
     */
    private static final int TYPE_FILL = 0;
    private static final int TYPE_STROKE = 1;

    private int horizontalPadding = 0;     // 左右内边距总和
    private int pageCount;          // 页面数
    private int currentPage;        // 当前所在页面
    private int circleType = TYPE_FILL;         // 实圆虚圆样式

    private float pageRadius;       // 小圆大小（半径）
    private float circlePadding;    // 小圆之间间距
    private int selectedColor;
    private int unSelectedColor;

    private Paint paint = new Paint();

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 去除背景色
        setBackgroundResource(android.R.color.transparent);
        // 通过该语句便可访问attr.xml中自定义的styleable
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
        pageRadius = array.getDimension(R.styleable.PageIndicator_circleRadius, dpToPx(5));
        circlePadding = array.getDimension(R.styleable.PageIndicator_circleSpacing, dpToPx(8));
        selectedColor = array.getColor(R.styleable.PageIndicator_colorSelected, Color.WHITE);
        unSelectedColor = array.getColor(R.styleable.PageIndicator_colorUnselected, Color.GRAY);
        circleType = array.getInt(R.styleable.PageIndicator_indicatorType, TYPE_FILL);
        array.recycle();

        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(pageRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        horizontalPadding = getPaddingLeft() + getPaddingRight();
        // With radius 5px, gap 8px, 3 pages and no padding the width is 5*2*3 + 8*2 = 46px, and
        // the height is one diameter plus vertical padding.
        int width = (int) (pageRadius * 2 * pageCount + circlePadding * (pageCount - 1) + horizontalPadding);
        int height = (int) (getPaddingTop() + pageRadius * 2 + getPaddingBottom());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleType == TYPE_FILL) drawFillCircles(canvas);
        else if (circleType == TYPE_STROKE) drawStrokeCircles(canvas);
    }

    private void drawFillCircles(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < pageCount; i++) {
            if (i == currentPage) {
                paint.setColor(selectedColor);
                // Centre x is half the padding (integer division) plus 2i+1 radii plus i gaps;
                // with radius 5 and gap 8, dot i = 1 sits at 15 + 8 = 23. The current dot is drawn
                // 1dp smaller than the radius and the others 2dp smaller.
                canvas.drawCircle(horizontalPadding / 2 + (2 * i + 1) * pageRadius + (i * circlePadding), getHeight() / 2,
                        (pageRadius - dpToPx(1)), paint);
            } else {
                paint.setColor(unSelectedColor);
                paint.setStrokeWidth(dpToPx(1));
                canvas.drawCircle(horizontalPadding / 2 + (2 * i + 1) * pageRadius + (i * circlePadding), getHeight() / 2,
                        (pageRadius - dpToPx(2)), paint);
            }
        }
    }

    private void drawStrokeCircles(Canvas canvas) {
        // In outline mode every dot uses the selected color, and only a filled dot versus a 1dp
        // outline marks the current page.
        paint.setColor(selectedColor);
        for (int i = 0; i < pageCount; i++) {
            if (i == currentPage) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(horizontalPadding / 2 + (2 * i + 1) * pageRadius + (i * circlePadding), getHeight() / 2,
                        (pageRadius - dpToPx(1)), paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dpToPx(1));
                canvas.drawCircle(horizontalPadding / 2 + (2 * i + 1) * pageRadius + (i * circlePadding), getHeight() / 2,
                        (pageRadius - dpToPx(2)), paint);
            }
        }
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // The width depends on the count, so it is measured again, then redrawn.
        requestLayout();
        postInvalidate();
    }

    public void setCurrentPage(int currentPage) {
        // Only a redraw is needed because the size does not depend on the current page;
        // postInvalidate may be called from threads other than the UI thread.
        this.currentPage = currentPage;
        postInvalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    private int dpToPx(float d) {
        // Rounds to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5 = 8px.
        return (int) (getResources().getDisplayMetrics().density * d + 0.5f);
    }

}
