package com.dorrevex.library.chat.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dorrevex.library.chat.R;

/**
 * 聊天气泡图片：图片和占位图都裁剪在气泡轮廓内显示，轮廓是圆角矩形加一侧靠上的小尖角。
 * The tail points left for received messages and right for sent ones (layout attribute
 * chat_arrowRight), so it points at the sender's avatar.
 */
public class BubbleImageView extends AppCompatImageView {

    private final Path bubblePath = new Path();
    private final boolean arrowRight;
    private final float radius;
    private final float arrowWidth;
    private final float arrowTop;
    private final float arrowHeight;

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Chat_BubbleImageView);
        arrowRight = arr.getBoolean(R.styleable.Chat_BubbleImageView_chat_arrowRight, false);
        arr.recycle();
        float density = getResources().getDisplayMetrics().density;
        radius = 6 * density;
        arrowWidth = 6 * density;
        arrowTop = 12 * density;
        arrowHeight = 10 * density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bubblePath.reset();
        // The body leaves room for the tail on its side; the tail is a triangle on that edge.
        RectF body = arrowRight ? new RectF(0, 0, w - arrowWidth, h) : new RectF(arrowWidth, 0, w, h);
        bubblePath.addRoundRect(body, radius, radius, Path.Direction.CW);
        float edge = arrowRight ? w - arrowWidth : arrowWidth;
        float tip = arrowRight ? w : 0;
        bubblePath.moveTo(edge, arrowTop);
        bubblePath.lineTo(tip, arrowTop + arrowHeight / 2);
        bubblePath.lineTo(edge, arrowTop + arrowHeight);
        bubblePath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(bubblePath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
