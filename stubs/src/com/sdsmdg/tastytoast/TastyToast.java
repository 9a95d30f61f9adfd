/*
 * Stand-in for com.sdsmdg.tastytoast.TastyToast (TastyToast, int-type API): shows a real
 * android.widget.Toast whose text sits on a background coloured by the toast type.
 */
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class TastyToast {

    public static final int LENGTH_LONG = 1;

    public static Toast makeText(Context context, String msg, int length, int type) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(colorOf(type));
        background.setCornerRadius(8 * density);

        // The toast is plain text on a coloured rounded box; the library's toasts also show an
        // animated icon for each type, which this stub leaves out.
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        text.setPadding(padding, padding, padding, padding);
        text.setBackground(background);

        Toast toast = new Toast(context);
        toast.setDuration(length == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(text);
        toast.show();
        return toast;
    }

    // The library's types: 1 success, 2 warning, 3 error, 4 info, 6 confusing; any other (5 default) grey.
    private static int colorOf(int type) {
        switch (type) {
            case 1:
                return 0xFF2E7D32;
            case 2:
                return 0xFFEF6C00;
            case 3:
                return 0xFFC62828;
            case 4:
                return 0xFF1565C0;
            case 6:
                return 0xFF6A1B9A;
            default:
                return 0xFF424242;
        }
    }
}
