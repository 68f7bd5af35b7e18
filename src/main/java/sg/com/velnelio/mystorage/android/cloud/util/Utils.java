package sg.com.velnelio.mystorage.android.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannotro.storeshare.util.IconUtl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Static helpers of the cloud part: network state, device names, file names and icons, times and
 * sizes for display.
 */
public class Utils {

    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{6,15}$");
    /** Characters that a file or folder name may not hold. */
    private static final String INVALID_FILE_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * @return NetConfs.NET_LINK_TYPE_ERROR (-1) without a usable network, NET_LINK_TYPE_WIFI (1)
     *         or NET_LINK_TYPE_MOBILE (0)
     */
    public static int detectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return NetConfs.NET_LINK_TYPE_ERROR;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI
                ? NetConfs.NET_LINK_TYPE_WIFI : NetConfs.NET_LINK_TYPE_MOBILE;
    }

    /** "ANDROID/<model>/Android<release>", sent with every request. */
    public static String getUserAgent() {
        return "ANDROID/" + getDeviceModel() + "/" + getOSName() + getOSVersion();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSName() {
        return "Android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean validateEmail(String email) {
        return email != null && HomeStorageUtils.validateEmail(email);
    }

    public static boolean isPhoneNumber(String number) {
        return number != null && PHONE_PATTERN.matcher(number).matches();
    }

    /** The part of an e-mail address before "@"; other text comes back as it is. */
    public static String getEmailName(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    /** A name is valid when it holds none of \ / : * ? " < > |. */
    public static boolean validateFileName(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (INVALID_FILE_NAME_CHARS.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** Parses "a=1&b=2" into a map of decoded values. */
    public static Map<String, String> urlToMap(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** Shows the exception's message; may be called from any thread. */
    public static void toastErrorMessage(final Activity activity, final Exception e) {
        if (activity == null || e == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = e.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = activity.getString(R.string.net_unavailable);
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The web address of a public link. */
    public static String generateLinkUrl(String linkCode) {
        return APIConstants.SERVERS_URL + "/link/view/" + linkCode;
    }

    /** Date and time of a moment in milliseconds, for lists. */
    public static String getFormatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** Date and time of a moment in milliseconds, in English, e.g. "Mar 05, 2015 14:03". */
    public static String getFormatTimeEng(long millis) {
        return new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.ENGLISH).format(new Date(millis));
    }

    /** e.g. 512 gives "512B", 1536 gives "1.50KB". */
    public static String getDisplaySize(long size) {
        return HomeStorageUtils.getDisplaySize(size);
    }

    /** e.g. 132000 gives "02:12", 3723000 gives "1:02:03". */
    public static String stringForTime(long millis) {
        return HomeStorageUtils.stringForTime(millis);
    }

    public static String getFileName(String path) {
        return com.lannotro.storeshare.upgrade.utils.Utils.getFileName(path);
    }

    /** Full local path in the cache directory for a file of the given (server) path. */
    public static String generateCacheFile(Context context, String path) {
        return com.lannotro.storeshare.upgrade.utils.Utils.generateCacheFile(context, path);
    }

    public static String getCachePath(Context context) {
        return com.lannotro.storeshare.upgrade.utils.Utils.getCachePath(context);
    }

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The extension of a file name, path or address, without the dot; "" when it has none. */
    public static String getFileNameSuffix(String name) {
        if (name == null) {
            return "";
        }
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot + 1);
    }

    public static String getSuffixName(String name) {
        return getFileNameSuffix(name);
    }

    /** The name without its extension and dot. */
    public static String getFileNamePrefix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * @return -1 for a picture, -2 for a video (their thumbnails are made from the file), else the
     *         icon drawable of the extension
     */
    public static int getIconResId(String suffix) {
        return IconUtl.getIconResId(suffix == null ? "" : suffix);
    }

    /** Shows the icon of a folder (type 0) or of a file with the given extension. */
    public static void setThumbnail(ImageView imageView, int type, String extension) {
        if (type == 0) {
            imageView.setImageResource(R.drawable.fic_folder);
            return;
        }
        int res = getIconResId(extension);
        if (res == -1) {
            res = R.drawable.fic_image;
        } else if (res == -2) {
            res = R.drawable.fic_video;
        }
        imageView.setImageResource(res);
    }

    /** Shows the icon of a cloud folder or file. */
    public static void setThumbnail(ImageView imageView, FileResponse file) {
        setThumbnail(imageView, file.isDirectory() ? 0 : 1, getFileNameSuffix(file.getName()).toLowerCase(Locale.US));
    }

    /** Decodes a picture file scaled to width x height; null when it can't be read. */
    public static Bitmap getResizedBmp(String path, int width, int height, boolean filter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
