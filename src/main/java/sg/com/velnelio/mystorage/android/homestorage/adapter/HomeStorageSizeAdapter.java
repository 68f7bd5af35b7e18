package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;

/**
 * Sizes are computed as fractions of the screen width over 324, with integer division, so any
 * fraction of a pixel is dropped before the float is returned.
 */
public class HomeStorageSizeAdapter {
	/**
	 * This field is static, so every instance and the static methods use the Activity passed to
	 * the most recent constructor. A constructor must run before any static method is called.
	 */
	private static Activity activity;

	public HomeStorageSizeAdapter(Activity activity) {
		HomeStorageSizeAdapter.activity = activity;
	}

	/**
	 * Screen width
	 */
	public static int getDeviceWidth() {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Thumbnail size
	 */
	public float getThumbnailSizePX() {
		// For a width of 1080: 1080 * 85 = 91800, and 91800 / 324 = 283 after integer division,
		// not 283.33.
		return getDeviceWidth() * 85 / 324;
	}

	/**
	 * Amount of margin on the left and right
	 */
	public static float setOutsideMarginLeftRight() {
		// For a width of 1080: 1080 * 20 / 324 = 66.
		return getDeviceWidth() * 20 / 324;
	}

	/**
	 * Height and width of the image
	 */
	public float getPosterWidthHeightPX() {
		// Screen width minus both side margins. For a width of 1080: 1080 - 66 * 2 = 948.
		return getDeviceWidth() - setOutsideMarginLeftRight() * 2;
	}
}
