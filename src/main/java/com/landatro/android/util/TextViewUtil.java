package com.landatro.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Each helper looks up the TextView by id (in the activity, or in the given view's subtree).
 */
public class TextViewUtil {
    public static TextView setText(Activity activity, int id, CharSequence text) {
        TextView textView = (TextView) activity.findViewById(id);
        textView.setText(text);
        return textView;
    }

    public static TextView setText(View view, int id, CharSequence text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        return textView;
    }

    public static CharSequence getText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    public static String getTextString(Activity activity, int id) {
        return getText(activity, id).toString();
    }
}
