/*
 * Adapts the platform ScaleGestureDetector to a listener type of its own. Touch events are
 * forwarded to the wrapped detector, and its begin, scale and end callbacks are passed on with
 * this wrapper as the detector; the scale step also carries the pinch's focus coordinates.
 * getScaleFactor and isInProgress read the wrapped detector's current state, so they are
 * meaningful while a callback runs.
 */
package sg.com.velnelio.mystorage.android.homestorage.slideshow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector of the slideshow: its listener gets the focus point of the pinch with each scale
 * step.
 */
public class HomeStorageScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScale(HomeStorageScaleGestureDetector detector, float middleX, float middleY);

        boolean onScaleBegin(HomeStorageScaleGestureDetector detector);

        void onScaleEnd(HomeStorageScaleGestureDetector detector);
    }

    /**
     * Defaults: onScaleBegin returns true, so the pinch is accepted and the scale steps reach a
     * subclass. onScale returns false, and the platform detector then keeps accumulating the
     * factor until a step is reported as handled.
     */
    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
        public boolean onScale(HomeStorageScaleGestureDetector detector, float middleX, float middleY) {
            return false;
        }

        public boolean onScaleBegin(HomeStorageScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(HomeStorageScaleGestureDetector detector) {
        }
    }

    private ScaleGestureDetector mDetector;

    /**
     * The anonymous adapter captures the given listener, so each wrapper stays bound to the
     * listener it was built with.
     */
    public HomeStorageScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(HomeStorageScaleGestureDetector.this, detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(HomeStorageScaleGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(HomeStorageScaleGestureDetector.this);
            }
        });
    }

    public float getScaleFactor() {
        return mDetector.getScaleFactor();
    }

    public boolean isInProgress() {
        return mDetector.isInProgress();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
}
