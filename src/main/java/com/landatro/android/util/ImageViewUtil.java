package com.landatro.android.util;

import android.view.View;
import android.widget.ImageView;

/**
 * Looks up the ImageView by id in the given view's subtree.
 */
public class ImageViewUtil {
    public static ImageView setImageSrcId(View view, int id, int imageId) {
        ImageView imageView = (ImageView) view.findViewById(id);
        imageView.setImageResource(imageId);
        return imageView;
    }
}
