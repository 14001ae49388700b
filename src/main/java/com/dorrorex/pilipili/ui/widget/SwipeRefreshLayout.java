package com.dorrorex.pilipili.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Pull-to-refresh container for one list child. Pulling the list down from its top past
 * REFRESH_DISTANCE calls refreshData(); a shorter pull springs back. Progress is a ripple strip
 * along the top edge, or along the bottom edge while bottom progress is on.
 */
public class SwipeRefreshLayout extends ViewGroup {
    /** Height of the progress strip, in dp. */
    private static final int PROGRESS_HEIGHT = 4;
    /** Pull distance that starts a refresh, in dp; the list itself moves DRAG_RATE of it. */
    private static final int REFRESH_DISTANCE = 120;
    /**
     * For example, a 100 px pull moves the list 50 px.
     */
    private static final float DRAG_RATE = 0.5f;

    /**
     * The first child, found on the first touch by ensureTarget; layout and measure read index 0
     * directly.
     */
    View target;
    /** Top of the list at rest, which the offset animation returns to. */
    int originalOffsetTop;
    /** Top the offset animation starts from. */
    int fromTop;
    /** How far the list is pulled below its rest position. */
    int targetOffsetTop;
    /** Set while the list springs back; touches are ignored until the next ACTION_DOWN. */
    boolean returningToStart;
    float fromProgress;
    /** Pulled distance as a fraction of REFRESH_DISTANCE, 0 when not pulling. */
    float currentProgress;
    RippleEffect rippleEffect;
    int animationDuration;
    Interpolator interpolator;
    /**
     * Animations and listeners are made once and reused. The helper classes read this layout's
     * package-private fields.
     */
    final Animation offsetAnimation = new OffsetAnimation(this);
    final Animation progressAnimation = new ProgressAnimation(this);
    final Animation.AnimationListener returnListener = new ResetOffsetListener(this);
    final Animation.AnimationListener progressAnimationListener = new BottomHideListener(this);
    private final Runnable showRefresh = new ShowRefreshRunnable(this);
    /**
     * Posted on this view's queue; startRefresh removes a pending one.
     */
    private final Runnable returnToStart = new StartAnimationRunnable(this);

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean bottomProgress;
    private final int touchSlop;
    private final int progressHeight;
    private final float refreshDistance;
    private float downY;
    private boolean dragging;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Downward movement up to this many pixels is not a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        interpolator = Interpolators.create();
        float density = getResources().getDisplayMetrics().density;
        // For example, density 2.0 gives an 8 px strip and a 240 px refresh distance.
        progressHeight = (int) (PROGRESS_HEIGHT * density);
        refreshDistance = REFRESH_DISTANCE * density;
        rippleEffect = new RippleEffect(this);
        // The strip is drawn over the child in draw(), so this layout has to draw.
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Takes four colour resource ids, in the order the ripple rings use them.
     */
    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        Resources res = getResources();
        rippleEffect.setColors(res.getColor(colorRes1), res.getColor(colorRes2), res.getColor(colorRes3),
                res.getColor(colorRes4));
    }

    /**
     * Starts or stops the ripple; stopping also ends bottom progress, while the ripple fades out
     * where it was (RippleEffect puts offsetY back to 0 when the fade ends).
     */
    public void setRefreshing(boolean refreshing) {
        // Setting the same value again does nothing, so a running ripple is not restarted.
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            currentProgress = 0;
            if (refreshing) {
                rippleEffect.start();
            } else {
                rippleEffect.stop();
                bottomProgress = false;
            }
        }
    }

    /**
     * Puts the strip at the bottom edge, for a next-page load, or back at the top; call before
     * setRefreshing(true).
     */
    public void setBottomProgress(boolean bottomProgress) {
        this.bottomProgress = bottomProgress;
        // Uses the height at the time of the call. For example, height 1000 and strip 8 give
        // offsetY 992. A later resize does not move it.
        rippleEffect.offsetY = bottomProgress ? getHeight() - progressHeight : 0;
    }

    public boolean isBottomProgress() {
        return bottomProgress;
    }

    /**
     * Springs the list from the given top back to originalOffsetTop.
     */
    void animateOffsetTo(int from, Animation.AnimationListener listener) {
        fromTop = from;
        // Reset so the same Animation object can be started again.
        offsetAnimation.reset();
        offsetAnimation.setDuration(animationDuration);
        offsetAnimation.setAnimationListener(listener);
        offsetAnimation.setInterpolator(interpolator);
        target.startAnimation(offsetAnimation);
    }

    void setTargetOffsetTopAndBottom(int offset) {
        target.offsetTopAndBottom(offset);
        // The offset is a delta, and the stored offset is then read back from the real top. For
        // example, rest top 0 and offset 30 give targetOffsetTop 30.
        targetOffsetTop = target.getTop() - originalOffsetTop;
    }

    private void ensureTarget() {
        if (target == null) {
            target = getChildAt(0);
            // Rest top is the top padding, matching onLayout's childTop when targetOffsetTop is 0.
            originalOffsetTop = getPaddingTop();
        }
    }

    /**
     * False while the list can still scroll up, springs back or refreshes: then the gesture
     * belongs to the list.
     */
    private boolean canPull(MotionEvent ev) {
        ensureTarget();
        // Only a new ACTION_DOWN clears it, so a gesture begun during the spring-back stays with
        // the list.
        if (returningToStart && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            returningToStart = false;
        }
        // canScrollVertically(-1) is true while the list is not at its top.
        return isEnabled() && !returningToStart && !refreshing && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only once trackPull reports a pull. Until then the child gets the events as
        // well.
        return canPull(ev) && trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull(event)) {
            return false;
        }
        // Returning true keeps the rest of the gesture here once a touch is accepted.
        trackPull(event);
        return true;
    }

    /**
     * Follows one gesture; it becomes a pull, and this returns true, once the finger has moved
     * down by more than the touch slop.
     */
    private boolean trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Upward movement counts as 0, so moving above the start point is never a pull.
                float distance = Math.max(ev.getY() - downY, 0);
                if (distance > touchSlop) {
                    dragging = true;
                }
                // Crossing the distance ends the drag. refreshing is then true, so canPull refuses
                // the rest of the gesture.
                if (dragging && distance > refreshDistance) {
                    startRefresh();
                } else if (dragging) {
                    // The list follows the finger at DRAG_RATE; the centre circle grows with the pull.
                    currentProgress = distance / refreshDistance;
                    rippleEffect.setProgress(currentProgress);
                    // The target wants distance * DRAG_RATE, minus the current offset, since the
                    // setter takes a delta. For example, distance 100 wants 50; with offset 30 it
                    // moves 20.
                    setTargetOffsetTopAndBottom((int) (distance * DRAG_RATE) - targetOffsetTop);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pull released short of the distance shrinks the circle and springs back.
                if (dragging) {
                    post(returnToStart);
                }
                dragging = false;
                break;
        }
        return dragging;
    }

    private void startRefresh() {
        dragging = false;
        // A pending spring-back is removed so it does not run against the refresh.
        removeCallbacks(returnToStart);
        post(showRefresh);
        setRefreshing(true);
        // The listener must be set before a pull can reach the distance; it runs on the UI thread,
        // once per such pull.
        listener.refreshData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Only the child at index 0 is measured, to the exact inner size.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The bounds are always at the top; bottom placement comes from the ripple's offsetY.
        rippleEffect.setBounds(0, 0, width, progressHeight);
        // The child keeps its pulled offset across layouts.
        int childTop = getPaddingTop() + targetOffsetTop;
        // The child keeps its full inner height while offset, so a pulled list reaches below the
        // bottom edge.
        getChildAt(0).layout(getPaddingLeft(), childTop, width - getPaddingRight(),
                childTop + height - getPaddingTop() - getPaddingBottom());
    }

    @Override
    public void draw(Canvas canvas) {
        // The child is drawn first so the strip lies on top of it.
        super.draw(canvas);
        // RippleEffect moves the canvas by its offsetY, so the canvas state is restored after it.
        int count = canvas.save();
        rippleEffect.draw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * Animation listener that only acts when the animation ends.
     */
    abstract class AnimationEndListener implements Animation.AnimationListener {
        /**
         * Start and repeat do nothing, so subclasses supply only onAnimationEnd.
         */
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public interface OnRefreshListener {
        void refreshData();
    }
}
