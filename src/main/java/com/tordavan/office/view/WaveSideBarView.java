/*
 * Draws 27 index labels in equal vertical slots and turns touches into a highlighted slot plus a
 * listener call. onDraw and onTouchEvent share the choose index. Touch handling sets it and calls
 * invalidate, and the next draw paints a circle behind that slot's label in white while the other
 * labels stay dark gray. Lifting or cancelling the touch clears the highlight without calling the
 * listener.
 */
package com.tordavan.office.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条: 竖排 A-Z 和 #, 手指按下或滑过某个字母时通知监听器, 当前字母高亮显示
 */
public class WaveSideBarView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into LETTERS of the highlighted slot; -1 means none, and it matches no loop index in
     * onDraw.
     */
    private int choose = -1;
    private OnTouchLetterChangeListener listener;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        ballPaint.setColor(Color.parseColor("#2196F3"));
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down far enough to centre the glyphs on the slot's middle.
            float y = itemHeight * i + itemHeight / 2f - (letterPaint.ascent() + letterPaint.descent()) / 2f;
            // The circle radius is the smaller of half the width and half the slot height, so the
            // circle fits inside both.
            if (i == choose) {
                // 选中的字母画一个圆形背景
                canvas.drawCircle(x, itemHeight * i + itemHeight / 2f, Math.min(x, itemHeight / 2f), ballPaint);
                letterPaint.setColor(Color.WHITE);
            } else {
                letterPaint.setColor(Color.DKGRAY);
            }
            canvas.drawText(LETTERS[i], x, y, letterPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the touch height to a slot by proportion. In a 540 px tall view, y = 250 gives 250
        // / 540 * 27 = 12.5, which is truncated to 12, the slot for M.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Slots out of range are ignored, and the current slot gives no second callback,
                // so sliding within one letter notifies only once.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onLetterChange(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true here keeps the following MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }
}
