/*
 * Places each child as one full-size page, side by side, and moves between pages by scrolling its
 * own content. Drags past the touch slop are intercepted and move the scroll directly. On release,
 * a fast fling turns one page, otherwise the nearest page is chosen, and snapToScreen animates
 * there through the Scroller while computeScroll applies each step. currentScreen drives the
 * indicator dots and the position restored after layout.
 */
package com.jb.launcher.extra.gotheme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.jb.launcher.anim.ViscousFluidInterpolator;

/**
 * The detail screen's horizontal pager: one full-size page per child, dragged with the finger,
 * flung or snapped to the nearest page, with the indicator dots kept on the current page.
 */
public class ThemeDetailScrollLayout extends ViewGroup {

    /**
     * Fling speed in pixels per second, as computeCurrentVelocity(1000) measures it; above this
     * speed a release turns one page instead of snapping to the nearest.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float lastMotionX;
    private boolean dragging;
    private int currentScreen;
    private LinearLayout indicatorLayout;

    public ThemeDetailScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new ViscousFluidInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The dots (ImageViews) that show the current page; the one at the page's index is marked.
     */
    public void setIndicatorLayout(LinearLayout indicatorLayout) {
        this.indicatorLayout = indicatorLayout;
        updateIndicator();
    }

    public void snapToScreen(int page) {
        // Clamps the target to the existing pages: with 3 children, 5 becomes 2 and -1 becomes 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int dx = page * getWidth() - getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // The duration in milliseconds is twice the distance in pixels, capped at 600: a 200-pixel
        // move takes 400 ms, and a 480-pixel page takes 600 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
        // currentScreen changes at once, before the animation ends, so the dots already show the
        // target page.
        currentScreen = page;
        updateIndicator();
        invalidate();
    }

    private void updateIndicator() {
        if (indicatorLayout == null) {
            return;
        }
        Context context = getContext();
        int current = context.getResources().getIdentifier("go_guide_indicator_cur", "drawable", context.getPackageName());
        int other = context.getResources().getIdentifier("go_guide_indicator_other", "drawable", context.getPackageName());
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View child = indicatorLayout.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageResource(i == currentScreen ? current : other);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is forced to exactly this layout's measured size, so one child fills one
            // page.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*width to (i+1)*width; with a width of 480, page 2 spans 960 to 1440.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a size change with no animation running, the scroll jumps to the current page so
        // that it stays aligned to the new width.
        if (changed && scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = event.getX();
                // A touch that lands during a snap animation is taken at once, so the finger can
                // catch the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - lastMotionX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of to the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (lastMotionX - x);
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // The scroll is clamped between 0 and the last page's start, so a drag never shows
                // space before the first child or after the last.
                scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // A positive velocity is a rightward fling, which goes back one page; at either
                // end the fling falls through to the nearest-page snap.
                if (velocity > SNAP_VELOCITY && currentScreen > 0) {
                    snapToScreen(currentScreen - 1);
                } else if (velocity < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
                    snapToScreen(currentScreen + 1);
                } else if (getWidth() > 0) {
                    // Picks the nearest page by rounding: with a width of 480, scrollX 700 gives
                    // (700+240)/480 = 1, and scrollX 730 gives 2.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }
}
