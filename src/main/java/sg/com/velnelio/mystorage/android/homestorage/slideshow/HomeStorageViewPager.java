package sg.com.velnelio.mystorage.android.homestorage.slideshow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the slideshow. Its page listener is told the selected position together with the
 * position of the page's view in the adapter (the same here).
 */
public class HomeStorageViewPager extends ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, int viewPosition);

        void onPageScrollStateChanged(int state);
    }

    public HomeStorageViewPager(Context context) {
        super(context);
    }

    public HomeStorageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every touch goes to the pager itself, so its touch listener (the slideshow's zoom, pan, taps and paging) also
     * gets those that start on a page's image.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        clearOnPageChangeListeners();
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int mScrollState = SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // told while pages move (dragged or settling), not when a layout places them
                if (mScrollState != SCROLL_STATE_IDLE) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
