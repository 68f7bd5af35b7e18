package sg.com.velnelio.mystorage.android.cloud.image.load;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lannotro.storeshare.util.LocalIconCache;

import java.util.Map;
import java.util.WeakHashMap;

import sg.com.velnelio.mystorage.android.R;

/**
 * Shows thumbnails of local pictures and videos in list rows. The view's R.id.thumbnail tag says
 * which kind the file is (1 picture, 2 video); until the thumbnail is made the view shows the
 * kind's icon. Picture thumbnails are kept in the local icon cache.
 */
public class LocalImageWorker {
    /** The file each view is to show last; a recycled view drops an older load's result. */
    private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

    public LocalIconCache getImageCache() {
        return LocalIconCache.getInstance();
    }

    public void loadImage(final String path, final ImageView imageView) {
        final boolean video = Integer.valueOf(2).equals(imageView.getTag(R.id.thumbnail));
        imageView.setImageResource(video ? R.drawable.fic_video : R.drawable.image_default);
        mRequests.put(imageView, path);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                if (video) {
                    return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                }
                return getImageCache().setupIcon(path);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && path.equals(mRequests.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
