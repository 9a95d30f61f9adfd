// Stand-in for mehdi.sakout.fancybuttons.FancyButton (Fancybuttons): a flat, rounded button whose text,
// fill, pressed fill and corner radius come from its fb_* XML attributes.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView, whereas the library's FancyButton is a LinearLayout that holds separate icon
 * and text views, so this stub shows no icon.
 */
public class FancyButton extends TextView {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyButton);
        String text = a.getString(R.styleable.FancyButton_fb_text);
        if (text != null) {
            setText(text);
        }
        if (a.hasValue(R.styleable.FancyButton_fb_textColor)) {
            setTextColor(a.getColor(R.styleable.FancyButton_fb_textColor, Color.WHITE));
        } else if (!hasTextColorAttribute(attrs)) {
            setTextColor(Color.WHITE);
        }
        int defaultColor = a.getColor(R.styleable.FancyButton_fb_defaultColor, Color.rgb(0x21, 0x96, 0xF3));
        int focusColor = a.getColor(R.styleable.FancyButton_fb_focusColor, Color.rgb(0x15, 0x65, 0xC0));
        float radius = a.getDimension(R.styleable.FancyButton_fb_radius, 4 * density);
        a.recycle();

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, shape(focusColor, radius));
        background.addState(new int[]{android.R.attr.state_focused}, shape(focusColor, radius));
        // The disabled state is always light grey here; the library's fb_disabledColor and the
        // border attributes are not read.
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(Color.LTGRAY, radius));
        background.addState(new int[]{}, shape(defaultColor, radius));
        setBackground(background);

        setGravity(Gravity.CENTER);
        setClickable(true);
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int vertical = (int) (8 * density);
            int horizontal = (int) (16 * density);
            setPadding(horizontal, vertical, horizontal, vertical);
        }
    }

    private static boolean hasTextColorAttribute(AttributeSet attrs) {
        return attrs != null && attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") != null;
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
