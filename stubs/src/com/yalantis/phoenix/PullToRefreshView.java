// Stand-in for com.yalantis.phoenix.PullToRefreshView (Phoenix pull-to-refresh): wraps one scrolling child;
// pulling the child down from its top past a threshold starts a refresh (listener called, spinner shown in
// the uncovered band) that lasts until setRefreshing(false).
package com.yalantis.phoenix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class PullToRefreshView extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = .5f;

    private final int totalDragDistance;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private OnRefreshListener listener;
    private boolean refreshing;
    private int currentOffset;
    private float initialY;
    private boolean beingDragged;
    private ValueAnimator offsetAnimator;
    private ValueAnimator spinAnimator;
    private float spinAngle;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalDragDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(totalDragDistance / 16f);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the refreshing state; does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        animateOffsetTo(refreshing ? totalDragDistance : 0);
        if (refreshing) {
            spinAnimator = ValueAnimator.ofFloat(0f, 360f);
            spinAnimator.setDuration(1000);
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    spinAngle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            spinAnimator.start();
        } else if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target == null) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + currentOffset;
        target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentOffset <= 0) {
            return;
        }
        // A circle that closes as the pull grows, spinning while refreshing.
        float radius = totalDragDistance / 4f;
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + currentOffset / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = refreshing ? 270f : 330f * Math.min(1f, currentOffset / (float) totalDragDistance);
        canvas.drawArc(arcBounds, spinAngle - 90f, sweep, false, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null || target.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float overscroll = (ev.getY() - initialY - touchSlop) * DRAG_RATE;
                if (overscroll > 0) {
                    beingDragged = true;
                }
                setOffset((int) Math.max(0, Math.min(overscroll, totalDragDistance * 1.5f)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (currentOffset >= totalDragDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    animateOffsetTo(0);
                }
                return true;
        }
        return false;
    }

    private void setOffset(int offset) {
        View target = getTarget();
        if (target != null) {
            target.offsetTopAndBottom(offset - currentOffset);
        }
        currentOffset = offset;
        invalidate();
    }

    private void animateOffsetTo(int offset) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofInt(currentOffset, offset);
        offsetAnimator.setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshing && spinAnimator != null && !spinAnimator.isStarted()) {
            spinAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
