/*
 * Draws an icon that morphs from three stacked horizontal bars into an arrow as a progress value
 * goes from 0 to 1. The constructor loads a colour and pixel sizes from resources into a stroke
 * paint. setProgress stores the value and requests a redraw. draw rebuilds one shared path around
 * the origin on each call, then rotates it and centres it on the bounds. Subclasses report the
 * layout direction, which, with the mirror sign, decides which way the arrow turns.
 */
package com.tordavan.office.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tordavan.office.R;

public abstract class DrawerArrowBase extends Drawable {
    /**
     * Final half-angle of the arrow head: 45 degrees, in radians because Math.cos and Math.sin
     * expect radians.
     */
    private static final float arrowAngle = (float) Math.toRadians(45);
    protected final Paint paint = new Paint();
    protected final Path path = new Path();
    protected int drawableSize;
    protected float barSize;
    protected float topBottomArrowSize;
    protected float middleArrowSize;
    protected float gapBetweenBars;
    protected float thickness;
    protected float progress;
    /**
     * Sign applied to the half-turn rotation, either 1 or -1, set by setVerticalMirror.
     */
    protected float mirror = 1f;
    protected Context context;

    public DrawerArrowBase(Context context) {
        this.context = context;
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.ldrawer_color));
        drawableSize = context.getResources().getDimensionPixelSize(R.dimen.ldrawer_drawableSize);
        barSize = context.getResources().getDimensionPixelSize(R.dimen.ldrawer_barSize);
        topBottomArrowSize = context.getResources().getDimensionPixelSize(R.dimen.ldrawer_topBottomBarArrowSize);
        thickness = context.getResources().getDimensionPixelSize(R.dimen.ldrawer_thickness);
        gapBetweenBars = context.getResources().getDimensionPixelSize(R.dimen.ldrawer_gapBetweenBars);
        middleArrowSize = context.getResources().getDimensionPixelSize(R.dimen.ldrawer_middleBarArrowSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(thickness);
    }

    public abstract boolean isLayoutRtl();

    /**
     * Linear blend where t of 0 returns a and 1 returns b, so a 0, b 180 and t 0.5 give 90; a t
     * outside 0..1 extrapolates past the ends.
     */
    protected float interpolate(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float arrowHeadSize = interpolate(barSize, topBottomArrowSize, progress);
        float middleBarSize = interpolate(barSize, middleArrowSize, progress);
        // At the arrow tip the shaft start is pulled in by up to half the stroke width, which is
        // how far a square cap reaches past a line end.
        float middleBarCut = interpolate(0f, thickness / 2f, progress);
        float arrowHeadAngle = interpolate(0f, arrowAngle, progress);
        float rotation = interpolate(0f, 180f, progress);
        // The outer bars start one gap plus one stroke above and below the middle bar. They reach
        // it at progress 1, where they become the two head strokes.
        float topBottomBarOffset = interpolate(gapBetweenBars + thickness, 0f, progress);
        path.rewind();
        float arrowEdge = -middleBarSize / 2f;
        path.moveTo(arrowEdge + middleBarCut, 0f);
        path.rLineTo(middleBarSize - middleBarCut, 0f);
        // Head strokes start at the shaft's left end. With a head size of 10 at full progress,
        // each goes about 7 across and 7 up or down, rounded to whole pixels.
        float arrowWidth = Math.round(arrowHeadSize * Math.cos(arrowHeadAngle));
        float arrowHeight = Math.round(arrowHeadSize * Math.sin(arrowHeadAngle));
        path.moveTo(arrowEdge, topBottomBarOffset);
        path.rLineTo(arrowWidth, arrowHeight);
        path.moveTo(arrowEdge, -topBottomBarOffset);
        path.rLineTo(arrowWidth, -arrowHeight);
        path.moveTo(0f, 0f);
        path.close();
        canvas.save();
        // flip the arrow so it points the right way in left-to-right layouts
        if (!isLayoutRtl())
            canvas.rotate(180f, bounds.centerX(), bounds.centerY());
        // Both rotations pivot on the bounds centre and the translate comes last, so the path,
        // built around the origin, lands at the centre with the turn applied. At progress 1 this
        // adds half a turn, and the mirror sign picks its direction.
        canvas.rotate(mirror * rotation, bounds.centerX(), bounds.centerY());
        canvas.translate(bounds.centerX(), bounds.centerY());
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void setColor(int res) {
        paint.setColor(context.getResources().getColor(res));
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public void setVerticalMirror(boolean verticalMirror) {
        mirror = verticalMirror ? 1f : -1f;
    }

    public int getIntrinsicWidth() {
        return drawableSize;
    }

    public int getIntrinsicHeight() {
        return drawableSize;
    }
}
