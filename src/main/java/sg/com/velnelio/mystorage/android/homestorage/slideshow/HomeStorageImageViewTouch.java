package sg.com.velnelio.mystorage.android.homestorage.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Zoomable image of the slideshow. The bitmap is first fitted into the view (scaled down when it
 * is larger, shown at its size when smaller: the base zoom); the user's zoom and pan are kept on
 * top of that, as a scale where 1 is the fitted image.
 */
public class HomeStorageImageViewTouch extends ImageView {

    public Bitmap mDisplayedBitmap;
    /** Scale of the fitted image against the bitmap's own size. */
    public float mBaseZoom = 1f;
    public float mMinZoom = 1f;
    public float mMaxZoom = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    public HomeStorageImageViewTouch(Context context) {
        super(context);
    }

    public HomeStorageImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmapResetBase(bitmap, true);
    }

    /**
     * Shows the bitmap fitted into the view; resetSupp also drops the user's zoom and pan.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mDisplayedBitmap = bitmap;
        // without a bitmap (not loaded yet) the loading image stays
        if (bitmap != null) {
            setScaleType(ScaleType.MATRIX);
            super.setImageBitmap(bitmap);
        }
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && mDisplayedBitmap != null) {
            setBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void setBaseMatrix() {
        mBaseMatrix.reset();
        if (mDisplayedBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float width = mDisplayedBitmap.getWidth();
        float height = mDisplayedBitmap.getHeight();
        float fitScale = Math.min(viewWidth / width, viewHeight / height);
        mBaseZoom = Math.min(fitScale, 1f);
        mMinZoom = 1f;
        // a small image can be zoomed until it fills the view, a large one to three times the fit
        mMaxZoom = fitScale > 1f ? Math.max(fitScale, 2f) : 3f;
        mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
        mBaseMatrix.postTranslate((viewWidth - width * mBaseZoom) / 2f, (viewHeight - height * mBaseZoom) / 2f);
    }

    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public void zoomTo(float scale) {
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zooms to the scale about the point, then keeps the image in the view.
     */
    public void zoomToPoint(float scale, float x, float y) {
        zoomToNoCenter(scale, x, y);
        center(true, true);
    }

    /**
     * Zooms to the scale about the point and leaves the image where that puts it.
     */
    public void zoomToNoCenter(float scale, float x, float y) {
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, x, y);
        setImageMatrix(getImageViewMatrix());
    }

    public void zoomToNoCenterValue(float scale, float x, float y) {
        zoomToNoCenter(scale, x, y);
    }

    /**
     * Animates the view from one scale of itself to another about the point (a bounce back after
     * a pinch beyond the limits).
     */
    public void zoomToNoCenterWithAni(float fromScale, float toScale, float x, float y) {
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, x, y);
        animation.setDuration(300);
        startAnimation(animation);
    }

    /**
     * Moves the image back into the view: centred where it is smaller than the view, without a
     * gap at the edges where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (mDisplayedBitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, mDisplayedBitmap.getWidth(), mDisplayedBitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        panBy(deltaX, deltaY);
    }

    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }
}
