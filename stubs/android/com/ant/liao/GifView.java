/*
 * Stand-in for the GifView widget (com.ant.liao), which no registry serves. It shows the image of
 * the resource given; the animation runs where the platform decodes the image as an animated
 * drawable (Animatable), else the first frame stays. Only the members the app calls.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        setImageResource(resId);
    }

    /** Shows the first frame, still. */
    public void showCover() {
        animate(false);
    }

    public void showAnimation() {
        animate(true);
    }

    /** Stops the animation and lets the image go. */
    public void destroy() {
        animate(false);
        setImageDrawable(null);
    }

    private void animate(boolean run) {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            if (run) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
    }
}
