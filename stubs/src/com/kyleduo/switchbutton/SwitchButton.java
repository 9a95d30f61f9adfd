// Stand-in for com.kyleduo.switchbutton.SwitchButton (SwitchButton): a two-state switch drawn as a rounded
// track with a round thumb that slides to the checked side; a click toggles it and fires the listener.
package com.kyleduo.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int thumbColor;
    private int backColor;
    /** 0 = thumb at the unchecked side, 1 = at the checked side. */
    private float progress;
    private ValueAnimator animator;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        thumbColor = a.getColor(R.styleable.SwitchButton_kswThumbColor, Color.WHITE);
        backColor = a.getColor(R.styleable.SwitchButton_kswBackColor, Color.rgb(0x00, 0xE6, 0x76));
        a.recycle();
        progress = isChecked() ? 1f : 0f;
        setClickable(true);
        setFocusable(true);
    }

    public void setThumbColorRes(int thumbColorRes) {
        thumbColor = ContextCompat.getColor(getContext(), thumbColorRes);
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // Called by CompoundButton's constructor before this class has set up its fields.
        if (paint == null || !changed) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        if (!isAttachedToWindow()) {
            progress = checked ? 1f : 0f;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = track.height() / 2f;
        int alpha = isEnabled() ? 255 : 110;

        paint.setColor(blend(Color.rgb(0xBD, 0xBD, 0xBD), backColor, progress));
        paint.setAlpha(alpha);
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = radius / 6f;
        float thumbRadius = radius - inset;
        float left = track.left + radius;
        float right = track.right - radius;
        paint.setColor(thumbColor);
        paint.setAlpha(alpha);
        canvas.drawCircle(left + (right - left) * progress, track.centerY(), thumbRadius, paint);
    }

    private static int blend(int from, int to, float fraction) {
        return Color.rgb(
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
