/*
 * Returns true only when the external storage state is mounted; any other state, including
 * read-only, gives false.
 */
package sg.com.velnelio.mystorage.android.cloud.gallerysync;

import android.os.Environment;

public class SdCardUtil {
	public static boolean SDIsExist() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
