package sg.com.velnelio.mystorage.android.cloud.image.load;

/**
 * The thumbnail fetcher that the local cache manager hands to the download list. The list shows
 * file-type icons only, so the fetcher has no work of its own yet.
 */
public class ImageFetcher {
}
