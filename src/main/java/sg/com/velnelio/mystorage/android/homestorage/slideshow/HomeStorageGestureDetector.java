/*
 * Wraps the platform GestureDetector so that one listener also gets an onUp call. Every event goes
 * to the platform detector first, and on a finger lift the listener's onUp result is ORed into the
 * returned flag.
 */
package sg.com.velnelio.mystorage.android.homestorage.slideshow;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detector of the slideshow that also tells its listener when the finger is lifted.
 */
public class HomeStorageGestureDetector {

    public static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onUp(MotionEvent e) {
            return false;
        }
    }

    private GestureDetector mDetector;
    private SimpleOnGestureListener mListener;

    public HomeStorageGestureDetector(Context context, SimpleOnGestureListener listener) {
        mDetector = new GestureDetector(context, listener);
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // onUp runs after the platform detector has seen the same lift, so a single tap or
            // fling is reported before it; the OR keeps true from either side.
            handled |= mListener.onUp(event);
        }
        return handled;
    }
}
