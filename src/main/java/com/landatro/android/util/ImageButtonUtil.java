/*
 * Static helpers that find an ImageButton by id, either in an Activity or under a View. Each one
 * sets the button's image resource or click listener and returns the button so the caller can keep
 * using it.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

public class ImageButtonUtil extends ImageViewUtil {
    public static ImageButton setImageButtonImage(Activity activity,int id, int imageId)
    {
        ImageButton imgBtn ;
        // If the id matches no view, imgBtn is null and the next call throws NullPointerException.
        // If the view is not an ImageButton, the cast throws ClassCastException.
        imgBtn   = (ImageButton)activity.findViewById(id);
        imgBtn.setImageResource(imageId);
        return imgBtn;
    }
    public static ImageButton setImageButtonImage(View view,int id, int imageId)
    {
        ImageButton imgBtn ;
        imgBtn   = (ImageButton)view.findViewById(id);
        imgBtn.setImageResource(imageId);
        return imgBtn;
    }
    public static ImageButton setImageButtonListener(Activity activity,int id, View.OnClickListener listener)
    {
        ImageButton imgBtn ;
        imgBtn   = (ImageButton)activity.findViewById(id);
        imgBtn.setOnClickListener(listener);
        return imgBtn;
    }
    public static ImageButton setImageButtonListener(View view,int id, View.OnClickListener listener)
    {
        ImageButton imgBtn ;
        imgBtn   = (ImageButton)view.findViewById(id);
        imgBtn.setOnClickListener(listener);
        return imgBtn;
    }
}
