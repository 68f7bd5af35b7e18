package sg.com.velnelio.mystorage.android.cloud.manager;

import sg.com.velnelio.mystorage.android.cloud.image.load.ImageFetcher;
import sg.com.velnelio.mystorage.android.cloud.image.load.LocalImageWorker;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;

/**
 * The local cache of cloud files (under the app's cache folder, by their cloud path) and the image workers of the
 * lists.
 */
public class LocalCacheManager {

    private static LocalCacheManager sInstance;

    private ImageFetcher mImageThumbFetcher;

    private LocalImageWorker mLocalImageWorker;

    /**
     * @return the manager, or null before ClientManager.init.
     */
    public static synchronized LocalCacheManager getInstance() {
        ClientManager clientManager = ClientManager.getInstance();
        if (sInstance == null && clientManager != null) {
            sInstance = new LocalCacheManager();
        }
        return sInstance;
    }

    /**
     * The cache file of a cloud path, e.g. "/My Cloud/a.txt" gives "&lt;cache&gt;/My Cloud/a.txt"; its folder is made.
     */
    public static String generateCacheFile(String serverPath) {
        ClientManager clientManager = ClientManager.getInstance();
        return Utils.generateCacheFile(clientManager == null ? null : clientManager.getContext(), serverPath);
    }

    public synchronized ImageFetcher getImageThumbFetcher() {
        if (mImageThumbFetcher == null) {
            mImageThumbFetcher = new ImageFetcher();
        }
        return mImageThumbFetcher;
    }

    public synchronized LocalImageWorker getLocalImageWorker() {
        if (mLocalImageWorker == null) {
            mLocalImageWorker = new LocalImageWorker();
        }
        return mLocalImageWorker;
    }
}
