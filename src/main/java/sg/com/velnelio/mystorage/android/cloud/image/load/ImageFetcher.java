package sg.com.velnelio.mystorage.android.cloud.image.load;

/**
 * The thumbnail fetcher that the local cache manager hands to the download list, which shows
 * file-type icons.
 */
public class ImageFetcher {
}
