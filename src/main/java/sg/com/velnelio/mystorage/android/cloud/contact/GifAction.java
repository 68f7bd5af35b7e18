/*
 * Callback that reports a finished GIF decode with its status and frame index.
 */
package sg.com.velnelio.mystorage.android.cloud.contact;

public interface GifAction {
	// Decode finish
	public void parseOk(boolean parseStatus, int frameIndex);
}
