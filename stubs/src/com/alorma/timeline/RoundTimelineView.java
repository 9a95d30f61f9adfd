// Stand-in for com.alorma.timeline.RoundTimelineView (TimelineView): one row's piece of a vertical timeline,
// a circle with the line going up, down, both ways or neither, as its timeline type says.
package com.alorma.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RoundTimelineView extends View {

    // Timeline types passed to setTimelineType; any other (-1: hidden) draws the circle only.
    private static final int TYPE_START = 0;   // line below the circle
    private static final int TYPE_MIDDLE = 1;  // line above and below
    private static final int TYPE_END = 3;     // line above the circle

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indicatorSize;
    private int timelineType = TYPE_MIDDLE;

    public RoundTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        linePaint.setStrokeWidth(2 * density);
        indicatorPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        indicatorSize = 12 * density;
    }

    public void setTimelineType(int timelineType) {
        this.timelineType = timelineType;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (indicatorSize * 2);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (timelineType == TYPE_MIDDLE || timelineType == TYPE_END) {
            canvas.drawLine(cx, 0, cx, cy, linePaint);
        }
        if (timelineType == TYPE_MIDDLE || timelineType == TYPE_START) {
            canvas.drawLine(cx, cy, cx, getHeight(), linePaint);
        }
        canvas.drawCircle(cx, cy, indicatorSize / 2f, indicatorPaint);
    }
}
