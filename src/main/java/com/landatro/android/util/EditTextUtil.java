package com.landatro.android.util;

import android.app.Activity;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Each helper looks up the field by id in the activity.
 */
public class EditTextUtil {
    public static Editable getText(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText();
    }

    public static String getEditTextString(Activity activity, int id) {
        return getText(activity, id).toString();
    }

    /**
     * Reads any TextView, an EditText or not.
     */
    public static String getTextString(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static EditText setText(Activity activity, int id, String text) {
        EditText editText = (EditText) activity.findViewById(id);
        editText.setText(text);
        return editText;
    }
}
