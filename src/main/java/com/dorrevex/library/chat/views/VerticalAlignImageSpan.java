/*
 * Draws an inline image span whose vertical position is adjusted for chat text. The drawable is
 * placed against the line bottom with a fixed dip2px offset. With baseline alignment, when the
 * text contains a letter or digit, it is raised by the font descent.
 */
package com.dorrevex.library.chat.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.dorrevex.library.chat.utils.ChatMessageUtils;

public class VerticalAlignImageSpan extends ImageSpan {
    private Context context;

    public VerticalAlignImageSpan(Context context, Drawable d, int verticalAlignment) {
        this(d, verticalAlignment);
        this.context = context;
    }

    public VerticalAlignImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // save and restore keep the translation from affecting later drawing on the shared canvas.
        canvas.save();
        // bottom minus the drawable's bottom bound puts the image's bottom edge on the line
        // bottom. The dip2px result for -6 is then subtracted from that position.
        int transY = bottom - b.getBounds().bottom - ChatMessageUtils.dip2px(context, -6.0F);
        // The descent lift applies only when the text has a letter or digit. With bottom 60,
        // bounds bottom 40 and descent 8, transY goes from 20 to 12 before the offset term.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            int len = text.length();
            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    transY -= fm.descent;
                    break;
                }
            }
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
