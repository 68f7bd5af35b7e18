package sg.com.velnelio.mystorage.android.homestorage.slideshow;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of the slideshow's pager. Subclasses implement the View based instantiateItem and
 * destroyItem.
 */
public abstract class HomeStoragePagerAdapter extends PagerAdapter {
}
