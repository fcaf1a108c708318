/*
 * Stand-in for com.muddzdev's StyleableToast, which no registry serves: an Android Toast whose text
 * view takes the given style (its colours and background).
 */
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    private final Toast toast;

    private StyleableToast(Context context, String text, int length, int style) {
        toast = Toast.makeText(context, text, length);
        TextView view = new TextView(context, null, 0, style);
        view.setText(text);
        toast.setView(view);
    }

    public static StyleableToast makeText(Context context, String text, int length, int style) {
        return new StyleableToast(context, text, length, style);
    }

    public static StyleableToast makeText(Context context, String text, int style) {
        return new StyleableToast(context, text, Toast.LENGTH_SHORT, style);
    }

    public void show() {
        toast.show();
    }
}
