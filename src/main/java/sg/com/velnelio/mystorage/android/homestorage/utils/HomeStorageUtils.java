/*
 * Static helpers shared by the home-storage screens. They cover confirmation dialogs for exit,
 * disk eject, sign-out and navigation, and a sign-out sequence that calls the logout API, stops
 * three background services, wipes stored credentials and the cache, disconnects Twitter and
 * Facebook, and returns to MainActivity. They also build URLs, retry HTTP GETs, format sizes,
 * times and dates, parse renderer state strings, encode to hex or Base64, crop round bitmaps, and
 * map positions between full play lists and their playable items. Dialog helpers return at once;
 * the work they trigger runs in button callbacks and in tasks started with execute(), whose
 * onPostExecute handles the result. The static `sdf` formatter is the one mutable object the
 * methods share.
 */
package sg.com.velnelio.mystorage.android.homestorage.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.slidingmenu.lib.SlidingMenuActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brickred.socialauth.SocialAuthConfig;
import org.brickred.socialauth.SocialAuthManager;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.util.OAuthConfig;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.task.ClearSocialAccountTask;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.L;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageAirBeamControlActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageSettingInfoActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageStorageIndexationActivity;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageVideoFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageAutoUploadService;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageGetDeviceInfoService;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderPostResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageLogoutTask;
import sg.com.velnelio.mystorage.android.notification.push.MQTTService;

/**
 * Every member is static, so callers use the class name and never need an instance.
 */
public class HomeStorageUtils {

	/**
	 * Each running-service check compares these strings to class names reported by
	 * ActivityManager. Each one must stay identical to the fully qualified name of its service
	 * class, or the matching ...IsRunning method returns false and doSignOut leaves that service
	 * running.
	 */
	private static final String SERVICE_CLASSNAME = "sg.com.velnelio.mystorage.android.notification.push.MQTTService";
	private static final String AUTO_UPLOAD_SERVICE_CLASSNAME = "sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageAutoUploadService";
	private static final String GET_DEVICE_INFO_SERVICE_CLASSNAME = "sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageGetDeviceInfoService";
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/**
	 * Compiled once and reused by validateEmail.
	 */
	public static Pattern EmailPattern = Pattern.compile(EMAIL_PATTERN);
	/**
	 * Used only by getFormatDate; the other date helpers build their own formatter on each call.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Loads the font from assets on each call with no caching, then applies it to the single view
	 * passed in.
	 */
	public static void setTextViewTypeface(Activity context,
		TextView textView) {
		Typeface faceName = Typeface.createFromAsset(context.getAssets(),
		"fonts/museo_sans.ttf");
		textView.setTypeface(faceName);
	}

	/**
	 * Asks for confirmation before leaving; Cancel only dismisses, while OK finishes the activity
	 * with a slide-out animation.
	 */
	public static void dialogExit(final Activity context) {
		PureDialog.Builder builder = new PureDialog.Builder(context);
		builder.setMessage(context.getResources().getString(
			R.string.hs_exit_store_share_dialog_message));
		builder.setTitle(context.getResources().getString(
			R.string.hs_exit_store_share_dialog_title));
		builder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
					int which) {
					dialog.dismiss();
					// After finish() the preference "app_has_been_opened" is reset to false with
					// commit(), which writes synchronously before the callback returns.
					context.finish();
					context.overridePendingTransition(0,
						R.anim.hs_out_from_left);
					PreferenceManager
						.getDefaultSharedPreferences(context)
						.edit()
						.putBoolean(
							"app_has_been_opened",
							false).commit();
				}
			});
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
					int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	/**
	 * All arguments are captured by the OK callback and handed to doEjectTask unchanged; Cancel
	 * sends nothing.
	 */
	public static void dialogDiskEject(final Activity context,
		final String url, final String userToken,
		final String userAgent, final String rgId,
		final ProgressBar progressBar) {
		PureDialog.Builder builder = new PureDialog.Builder(context);
		builder.setMessage(context.getResources().getString(
			R.string.hs_eject_disk_dialog_message));
		builder.setTitle(context.getResources().getString(
			R.string.hs_eject_disk_dialog_title));
		builder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
					int which) {
					dialog.dismiss();

					// finish() does not wait for the eject request: the result arrives later in
					// doEjectTask's onPostExecute, which still updates this activity's progressBar
					// and shows toasts through it.
					doEjectTask(context, url, userToken,
						userAgent, rgId, progressBar);
					context.finish();
					context.overridePendingTransition(0,
						R.anim.hs_out_from_left);
				}
			});
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
					int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	/**
	 * No buttons are set, so how the dialog closes depends on PureDialog's own defaults; the title
	 * comes from resources and the body is the caller's text as given.
	 */
	public static void dialogDisplayNotification(final Context context,
		final String message) {
		PureDialog.Builder builder = new PureDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(context.getResources().getString(
			R.string.hs_notification_dialog_title));
		builder.create().show();
	}

	/**
	 * Shows progressBar, then posts the eject request with the token, user agent and rgId headers
	 * through HomeStorageHttpHeaderPostResponseTask. Each branch of the result handler hides the
	 * bar again.
	 */
	private static void doEjectTask(final Activity context,
		final String url, final String userToken,
		final String userAgent, final String rgId,
		final ProgressBar progressBar) {
		progressBar.setVisibility(View.VISIBLE);
		HomeStorageHttpHeaderPostResponseTask task = new HomeStorageHttpHeaderPostResponseTask(
			context, url, userToken, userAgent, rgId) {
			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {
				// A null ResponseFileInfo means no HTTP response at all and gets its own toast;
				// otherwise the status code picks the branch.
				if (responseFileInfo != null) {
					final int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo
						.getJsonString();

					Log.i(context.getClass().getName(),
						"==== Eject Disk Response ====");
					Log.i(context.getClass().getName(), "Code: " + code);
					Log.i(context.getClass().getName(), "JsonString: "
						+ jsonString);

					if (code == 200) {
						Log.i(context.getClass().getName(),
							"Eject Disk successfully!");
						progressBar.setVisibility(View.GONE);
						Toast.makeText(
							context,
							context.getResources().getString(
								R.string.hs_eject_disk_successfully),
								Toast.LENGTH_SHORT).show();
					} else if (code == 404) {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(
							context,
							context.getResources().getString(
								R.string.hs_eject_disk_failed),
								Toast.LENGTH_SHORT).show();
						String errorMessage = context
							.getResources()
							.getString(
								R.string.hs_http_error_message_404);
						Toast.makeText(context, "" + errorMessage,
							Toast.LENGTH_SHORT).show();
					} else {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(
							context,
							context.getResources().getString(
								R.string.hs_eject_disk_failed),
								Toast.LENGTH_SHORT).show();
						// For other failures the body, if present, is parsed by
						// HomeStorageJsonReaders so the server's own message can be toasted and
						// its error code logged; a null body gives only the generic failure toast.
						if (jsonString != null) {
							HomeStorageJsonReaders jsonReader = new HomeStorageJsonReaders(
								jsonString);
							final int errorCode = jsonReader
								.getErrorCode();
							final String errorMessage = jsonReader
								.getErrorMessage();
							Toast.makeText(context, "" + errorMessage,
								Toast.LENGTH_SHORT).show();

							Log.e(context.getClass().getName(),
								"==== Exception ====");
							Log.e(context.getClass().getName(),
								"Error Code: " + errorCode);
							Log.e(context.getClass().getName(),
								"Message: " + errorMessage);
						}
					}
				} else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(
						context,
						context.getResources().getString(
							R.string.hs_http_response_null),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

	/**
	 * Sign-out confirmation built from the shared show_message_dialog layout so the message uses
	 * that view instead of setMessage.
	 */
	public static void dialogSignOut(final Activity context) {
		PureDialog.Builder builder = new PureDialog.Builder(context);
		
		builder.setTitle(context.getResources().getString(
					R.string.hs_sign_out_dialog_title));
		
		View v = context.getLayoutInflater().inflate(R.layout.show_message_dialog, null, false);
		TextView dialogMessage = (TextView)v.findViewById(R.id.message);
		dialogMessage.setText(context.getResources().getString(
				R.string.hs_sign_out_dialog_message));
		builder.setView(v);

		// No cancel handler is installed, so a cancelled dialog does nothing beyond closing.
		builder.setOnCancelListener(null);
		
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// doSignOut itself launches MainActivity and finishes the activity; the
						// finish and animation here follow it on the same activity.
						doSignOut(context);
						context.finish();
						context.overridePendingTransition(0,
								R.anim.hs_out_from_left);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Sign-out order matters: credentials are read first, the logout request is started with them,
	 * services are stopped, stored data is cleared, the cache and social accounts are wiped, open
	 * screens are told to finish, and MainActivity is started for a new login.
	 */
	private static void doSignOut(final Activity context) {
		final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(context);

		// user_token and user_agent are read through the AES wrapper before anything is cleared
		// below; reading them later would yield null or "".
		AES256SharedPreferences aesPrefs = new AES256SharedPreferences(prefs);

		String userToken = aesPrefs.getString(
			"user_token", null);
		String userAgent = aesPrefs.getString(
			"user_agent", null);

		// The request receives the two strings by value and runs asynchronously, so clearing
		// preferences right after does not change what it sends.
		doSignOutTask(context, userToken, userAgent);

		// Each service is stopped only if ActivityManager lists it as running, matched by the
		// class-name constants at the top of the class.
		if (getDeviceInfoServiceIsRunning(context)) {
			Log.i("Log out", "==== Stop GetDeviceInfoService ====");
			Intent intent = new Intent(context,
				HomeStorageGetDeviceInfoService.class);
			context.stopService(intent);
		}

		if (serviceIsRunning(context)) {
			Log.i("Log out", "==== Stop MQTTService ====");
			Intent intent = new Intent(context, MQTTService.class);
			context.stopService(intent);
		}

		if (autoUploadServiceIsRunning(context)) {
			Log.i("Log out", "==== Stop AutoUploadService ====");
			Intent intent = new Intent(context,
				HomeStorageAutoUploadService.class);
			context.stopService(intent);
		}
		
		final SharedPreferences.Editor editor = prefs.edit();

		AES256SharedPreferences.AES256Editor aesPrefsEditor = new AES256SharedPreferences.AES256Editor(
			editor);

		// user_token is overwritten with "" rather than removed, while the other account, device
		// and upload keys are removed; commit() writes synchronously before the AES editor runs.
		editor.putString("user_token", "")
			.remove("user_password")
			.remove("user_agent")
			.remove("user_name")
			.remove("rg_id")
			.remove("dms_url")
			.remove("file_server")
			.remove("switch_status_on")
			.remove("auto_upload_complete")
			.remove("otac")
			.remove("device_token")
			.remove("user_type")
			.remove("expired")
			.remove("ordered").commit();

		// Keep only the terms agreement across the clear
		boolean agreeTerms = aesPrefs.getBoolean("agree_terms", false);
		aesPrefsEditor.clear().apply();
		aesPrefsEditor.putBoolean("agree_terms", agreeTerms);
		aesPrefsEditor.apply();

		// deleteFile recurses through the cache directory, removing its contents and then the
		// directory itself.
		File catch_file = context.getCacheDir();
		deleteFile(catch_file);

		// Social-account cleanup runs in ClearSocialAccountTask rather than inline;
		// clearSocialAccount below is the matching helper.
		doClearSocialAccountTask(context);

		// Broadcast with HomeStorageAirBeamControlActivity's finish action so that receivers of
		// that action close before the login screen appears.
		Intent intent = new Intent(
			HomeStorageAirBeamControlActivity.BROADCAST_FINISH_ACTIVITY);
		context.sendBroadcast(intent);

		intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP removes activities above an existing MainActivity, and the flag_relogin extra
		// of 1 tells it the user arrived through sign-out.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("flag_relogin", 1);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(0, R.anim.hs_out_from_left);
	}

	private static void doClearSocialAccountTask(final Activity context) {
		ClearSocialAccountTask task = new ClearSocialAccountTask(context);
		task.execute();
	}

	/**
	 * Each provider is disconnected only when it currently has an account: Twitter by the name
	 * saved in the "curSocial" preferences, Facebook by the SDK's current token and profile.
	 */
	public static void clearSocialAccount(Activity activity) {
		String twitter = getTwitterEmail(activity);
		if (twitter != null) {
			disconnectTwitter(activity);
		}
		String facebook = getFacebookEmail();
		if (facebook != null) {
			disconnectFacebook(activity);
		}
	}

	/**
	 * Returns the value stored under "twitter" in the private "curSocial" preferences, or null
	 * when absent; any exception is printed and also gives null.
	 */
	public static String getTwitterEmail(Activity activity) {
		String socialAccountName = null;
		try {
			SharedPreferences shp = activity.getSharedPreferences(
				"curSocial", activity.MODE_PRIVATE);
			socialAccountName = shp.getString("twitter", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return socialAccountName;
	}

	/**
	 * Returns the profile's display name, not an email address, and only when both a current
	 * access token and a current profile exist; otherwise null.
	 */
	public static String getFacebookEmail() {
		boolean hasCurrentToken = AccessToken.getCurrentAccessToken() != null;
		Profile profile = Profile.getCurrentProfile();
		if (hasCurrentToken && profile != null) {
			return profile.getName();
		} else {
			return null;
		}
	}

	/**
	 * Tries a SocialAuth disconnect first; if that reports failure, the "<provider> key"
	 * preference it would have removed is removed here instead.
	 */
	public static void disconnectTwitter(Activity activity) {
		L.i("disconnectTwitter");
		boolean isTwitterSignOut = signOuTwitter(activity,
			SocialAuthAdapter.Provider.TWITTER.toString());
		if (!isTwitterSignOut) {
			L.e("Utils "
				+ activity.getResources().getString(
					R.string.disconnectTwitterError));
			SharedPreferences defaultSP = PreferenceManager
				.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = defaultSP.edit();
			
			editor.remove(SocialAuthAdapter.Provider.TWITTER.toString()
				+ " key");
			editor.commit();
		}

		// signOuTwitter has already removed all cookies, so cookieStr holds whatever twitter.com
		// cookies remain now. removeAllCookie clears cookies for every domain, and the loop below
		// writes back only the twitter.com pairs read here; a null or empty string restores
		// nothing.
		String cookieStr = CookieManager.getInstance().getCookie(
			"twitter.com");
		CookieManager.getInstance().removeAllCookie();
		try {
			// Blocks the calling thread for 100 ms between removing and re-adding cookies; an
			// interrupt is printed and the method continues.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Map<String, String> cookiesMap = stringToMap(cookieStr);
		for (String key : cookiesMap.keySet()) {
			String value = cookiesMap.get(key);
			CookieManager.getInstance().setCookie("twitter.com",
				key + "=" + value);
		}

		// getCacheDir().getParentFile() is the app's data directory, so this removes
		// <data>/databases/webviewCache.db when present.
		File catch_file = activity.getCacheDir().getParentFile();
		File webkit = new File(catch_file, "databases");
		File crashFile = new File(webkit, "webviewCache.db");
		if (crashFile.exists()) {
			crashFile.delete();
		}
		SharedPreferences shp = activity.getSharedPreferences("curSocial",
			activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = shp.edit();
		// Passing null to putString removes the key, so getTwitterEmail returns null afterwards.
		ed.putString("twitter", null);
		ed.commit();

		// CookieSyncManager.getInstance() throws IllegalStateException unless createInstance ran
		// earlier in the process; signOuTwitter, called above, makes that call.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Parses a Cookie-style "k=v; k2=v2" string. Each pair splits at its first "=" only and both
	 * sides are trimmed. "a=1; b=x=y; c" gives {a=1, b=x=y}: "c" has no "=" and is skipped. A
	 * repeated key keeps its last value, and null or empty input gives an empty map.
	 */
	public static Map<String, String> stringToMap(String cookieStr) {
		Map<String, String> cookiesMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(cookieStr)) {
			String[] cookies = cookieStr.split(";");
			for (String cookie : cookies) {
				String[] kv = cookie.split("=", 2);
				if (kv != null && kv.length > 1) {
					cookiesMap.put(kv[0].trim(), kv[1].trim());
				}
			}
		}

		return cookiesMap;
	}

	/**
	 * Returns true only when the provider id is among SocialAuth's connected providers and
	 * disconnectProvider does not throw; then its "<id> key" preference is removed. All cookies
	 * are removed first, even when signOutId is null.
	 */
	public static boolean signOuTwitter(Activity activity, String signOutId) {
		Context context = activity.getApplicationContext();
		/**
		 * remove twitter cookies before signOut
		 */
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		if (signOutId == null) {
			Log.d("SocialAuthAdapter", "The provider name should be same");
			return false;
		}

		SocialAuthManager socialAuthManager = new SocialAuthManager();
		// A configuration failure is only logged; the manager continues without the asset config,
		// and the connected-provider lookup below decides the result.
		try {
			loadConfig(activity, socialAuthManager);
			Log.d("SocialAuthAdapter", "loadConfig(ctx)");
		} catch (Exception e) {
			Log.d("SocialAuthAdapter", "Could not load configuration");
		}

		try {
			
			L.i("socialAuthManager.getConnectedProvidersIds");

			List<String> providerIds = socialAuthManager
				.getConnectedProvidersIds();

			if (providerIds != null) {

				if (providerIds.contains(signOutId)) {
					socialAuthManager.disconnectProvider(signOutId);
					Log.i("SocialAuthAdapter", ">> sign out " + providerIds.toString());
				} else {
					Log.e("SocialAuthAdapter", ">> Sign out error, providersIds IS NULL");
					return false;
				}
			} else {
				Log.e("SocialAuthAdapter", ">> Sign out error, providersIds IS NULL");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SocialAuthAdapter", ">> Sign out error");
			return false;
		}

		SharedPreferences defaultSP = PreferenceManager
			.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = defaultSP.edit();
		editor.remove(signOutId + " key");
		editor.commit();
		Log.d("SocialAuthAdapter", "Disconnecting Provider");

		return true;
	}

	/**
	 * Prefers assets/oauth_consumer.properties; if that asset cannot be opened, the manager gets a
	 * SocialAuthConfig built from customConfig instead. Exceptions from loading the file propagate
	 * to signOuTwitter.
	 */
	private static void loadConfig(Activity activity,
		SocialAuthManager socialAuthManager) throws Exception {
		Map<String, OAuthConfig> customConfig = new HashMap<String, OAuthConfig>();
		SocialAuthConfig oauthConfig = new SocialAuthConfig();

		boolean configFileExists = false;
		InputStream file = null;
		AssetManager assetManager = activity.getResources().getAssets();

		try {
			
			file = assetManager.open("oauth_consumer.properties");
			configFileExists = true;
			
		} catch (Exception e) {
			configFileExists = false;
			Log.d("SocialAuthAdapter", "oauth_consumer.properties not found");
			
		}

		if (configFileExists) {
			
			L.i("loadConfig file exist");
			
			try {
				// The stream is closed in finally, so it is released even when load throws.
				oauthConfig.load(file);
			} finally {
				file.close();
			}
			socialAuthManager.setSocialAuthConfig(oauthConfig);
			
			L.i("loadConfig setSocialAuthConfig complete");
		} else {
			L.i("loadConfig file is not exist");
			
			// customConfig is created empty in this method, so this loop registers no providers
			// and the manager receives a config without any.
			for (String providerId : customConfig.keySet()) {
				oauthConfig.addProviderConfig(providerId,
					customConfig.get(providerId));
			}
			socialAuthManager.setSocialAuthConfig(oauthConfig);
		}
	}

	/**
	 * The SDK logout runs first, which clears the current access token and profile that
	 * getFacebookEmail checks; the cookie round-trip and cache deletion then mirror
	 * disconnectTwitter.
	 */
	public static void disconnectFacebook(Activity activity) {
		Log.d("onFacebookDisconnected", "1");
		LoginManager.getInstance().logOut();

		String cookieStr = CookieManager.getInstance().getCookie(
			"facebook.com");
		// Clears cookies for all domains, then only the facebook.com pairs read above are written
		// back after the pause.
		CookieManager.getInstance().removeAllCookie();

		Map<String, String> cookiesMap = stringToMap(cookieStr);

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		for (String key : cookiesMap.keySet()) {
			String value = cookiesMap.get(key);
			CookieManager
				.getInstance()
				.setCookie("facebook.com", key + "=" + value);
			Log.d("onFacebookDisconnected", key + "=" + value);
		}

		File catch_file = activity.getCacheDir().getParentFile();
		File webkit = new File(catch_file, "databases");
		File crashFile = new File(webkit, "webviewCache.db");
		if (crashFile.exists()) {
			crashFile.delete();
			Log.d("onFacebookDisconnected", "crashFile.delete");
		}
		SharedPreferences shp = activity.getSharedPreferences("curSocial",
			activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = shp.edit();
		// null removes the "facebook" key from the "curSocial" preferences.
		ed.putString("facebook", null);
		ed.commit();
		// This method does not call CookieSyncManager.createInstance, so it relies on an earlier
		// call in the process, such as the one in signOuTwitter.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Scans every running service, with Integer.MAX_VALUE as the limit, and compares class names
	 * to SERVICE_CLASSNAME; returns false if none matches. The next two methods differ only in the
	 * constant compared.
	 */
	public static boolean serviceIsRunning(Activity context) {
		ActivityManager manager = (ActivityManager) context
			.getSystemService(Activity.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
			.getRunningServices(Integer.MAX_VALUE)) {
			if (SERVICE_CLASSNAME.equals(service.service
				.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean autoUploadServiceIsRunning(Activity context) {
		ActivityManager manager = (ActivityManager) context
			.getSystemService(Activity.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
			.getRunningServices(Integer.MAX_VALUE)) {
			if (AUTO_UPLOAD_SERVICE_CLASSNAME
				.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean getDeviceInfoServiceIsRunning(Activity context) {
		ActivityManager manager = (ActivityManager) context
			.getSystemService(Activity.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
			.getRunningServices(Integer.MAX_VALUE)) {
			if (GET_DEVICE_INFO_SERVICE_CLASSNAME
				.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void doSignOutTask(final Activity context,
		String userToken, String userAgent) {
		String url = HomeStorageUtils.getBaseUrl(
			APIConstants.SERVERS_URL, "/2/" + "logout");

		HomeStorageLogoutTask task = new HomeStorageLogoutTask(context,
			url, userToken, userAgent) {
			@Override
			protected void onPostExecute(ResponseFileInfo responseFileInfo) {
				if (responseFileInfo != null) {
					final int code = responseFileInfo.getCode();
					String jsonString = responseFileInfo
						.getJsonString();

					if (code == 200) {
					} else if (code == 404) {
						String errorMessage = "" + context.getResources().getString(R.string.hs_http_error_message_404);
						Log.e(context.getClass().getName(), "==== Exception ====");
						Log.e(context.getClass().getName(), "Error Code: 404");
						Log.e(context.getClass().getName(), "Message: "	+ context.getResources().getString(R.string.hs_http_error_message_404));
					} else {
						if (jsonString != null) {
							HomeStorageJsonReaders jsonReader = new HomeStorageJsonReaders(jsonString);
							final int errorCode = jsonReader.getErrorCode();
							final String errorMessage = jsonReader.getErrorMessage();
							Log.e(context.getClass().getName(), "==== Exception ====");
							Log.e(context.getClass().getName(), "Error Code: " + errorCode);
							Log.e(context.getClass().getName(), "Message: "	+ errorMessage);
						}
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * OK opens the storage indexation screen, then toggles the sliding menu. The cast requires the
	 * caller to be a SlidingMenuActivity, or a ClassCastException follows the startActivity call.
	 */
	public static void dialogGoToScanRG(final Activity context) {
		PureDialog.Builder builder = new PureDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.hs_goto_scan_rg_dialog_title));
		View v = context.getLayoutInflater().inflate(R.layout.show_message_dialog, null, false);
		TextView dialogMessage = (TextView)v.findViewById(R.id.message);
		dialogMessage.setText(R.string.hs_show_prompt_scan_rg_status);
		builder.setView(v);
		
		builder.setOnCancelListener(null);
		builder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
					int which) {
					dialog.dismiss();

					Intent intent = new Intent(context,
						HomeStorageStorageIndexationActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(
						R.anim.hs_in_from_right,
						android.R.anim.fade_out);
					((SlidingMenuActivity) context).toggle();
				}
			});
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
					int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	/**
	 * Same pattern as dialogGoToScanRG but opens the settings screen; the caller must again be a
	 * SlidingMenuActivity.
	 */
	public static void dialogGoToOpenDLNA(final Activity context) {
		PureDialog.Builder builder = new PureDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.hs_goto_open_dlna_dialog_title));
		View v = context.getLayoutInflater().inflate(R.layout.show_message_dialog, null, false);
		TextView dialogMessage = (TextView)v.findViewById(R.id.message);
		dialogMessage.setText(R.string.hs_show_prompt_open_dlna_status);
		builder.setView(v);
		
		builder.setOnCancelListener(null);
		builder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
					int which) {
					dialog.dismiss();

					Intent intent = new Intent(context,
						HomeStorageSettingInfoActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(
						R.anim.hs_in_from_right,
						android.R.anim.fade_out);
					((SlidingMenuActivity) context).toggle();
				}
			});
		builder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
					int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	/**
	 * Callers must pass a non-empty, even number of strings as name/value pairs. The first pair is
	 * added with "?" and the loop starts at pair 1 for the rest, so ("u", "a","1","b","2") gives
	 * "u?a=1&b=2". Names and values are appended as given, without URL encoding.
	 */
	public static String appendUrl(String oldUrl, String... parameters) {
		StringBuffer newUrl = null;
		if (parameters != null && parameters.length % 2 == 0) {
			newUrl = new StringBuffer(oldUrl);
			newUrl.append("?" + parameters[0] + "=" + parameters[1]);

			for (int i = 1; i < parameters.length / 2; i++) {
				newUrl.append("&" + parameters[i * 2] + "="
					+ parameters[i * 2 + 1]);
			}
		} else {
			Log.w("Append URL", "Parameters invalid");
		}
		return newUrl.toString();
	}

	/**
	 * Repeats one parameter per id: "id" with [5, 7] gives "u?id=5&id=7". An empty list returns
	 * oldUrl unchanged.
	 */
	public static String appendUrl(String oldUrl, String parameterName,
		List<Long> ids) {
		StringBuilder newUrl = new StringBuilder(oldUrl);
		for (int i = 0; i < ids.size(); i++) {
			if (i == 0) {
				newUrl.append("?" + parameterName + "="
					+ String.valueOf(ids.get(i)));
			} else {
				newUrl.append("&" + parameterName + "="
					+ String.valueOf(ids.get(i)));
			}
		}
		return newUrl.toString();
	}

	/**
	 * String version of the repeated-parameter builder; ids are appended verbatim, without URL
	 * encoding.
	 */
	public static String appendBmUrl(String oldUrl, String parameterName,
		List<String> ids) {
		StringBuilder newUrl = new StringBuilder(oldUrl);
		for (int i = 0; i < ids.size(); i++) {
			if (i == 0) {
				newUrl.append("?" + parameterName + "=" + ids.get(i));
			} else {
				newUrl.append("&" + parameterName + "=" + ids.get(i));
			}
		}
		return newUrl.toString();
	}

	/**
	 * Reads until end of stream without closing it, in chunks of up to 4096 bytes. The bytes are
	 * decoded once, at the end, with the platform default charset.
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toString();
	}

	

	/**
	 * Picks the unit from floor(log base 1024 of size): 1536 gives log ratio about 1.06, so unit
	 * 1, letter 'K', and 1536/1024 formats as "1.50KB". Values below 1024 print as plain bytes,
	 * e.g. "1023B". String.format uses the default locale, so the decimal separator may be a
	 * comma.
	 */
	public static String getDisplaySize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		int unit = (int) (Math.log((double) size) / Math.log(1024D));
		String pre = "" + ("KMGTPE").charAt(unit - 1);
		return String.format("%.2f%sB",
			Double.valueOf((double) size / Math.pow(1024D, unit)), pre);
	}

	/**
	 * Same scheme, but the input is already in megabytes, so unit 1 maps to 'G': 2048 gives
	 * "2.00GB", while 512 stays "512MB".
	 */
	public static String getDisplaySizeFromMB(long size) {
		if (size < 1024) {
			return size + "MB";
		}
		int unit = (int) (Math.log((double) size) / Math.log(1024D));
		String pre = "" + ("GTPE").charAt(unit - 1);
		return String.format("%.2f%sB",
			Double.valueOf((double) size / Math.pow(1024D, unit)), pre);
	}

	/**
	 * @param millis
	 * @return such as,0:21:02,2:32,1:10:12.
	 */
	public static String stringForTime(long millis) {
		// 3723000 ms gives 3723 s, so h=1, m=2, s=3 and the result is "1:02:03"; 62000 ms has no
		// hours and gives "01:02". Hours are not zero-padded, and minutes and seconds always are.
		int totalSeconds = (int) millis / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds)
				.toString();
		} else {
			return String.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/***
	 * @param timeStr
	 *            such as:00:00:00
	 * @return Milliseconds
	 */
	public static long stringCastToMillis(String timeStr) {
		String[] values = timeStr.split(":");
		long millis = 0;
		if (values.length == 3) {
			millis = (Long.parseLong(values[0]) * 60 * 60 * 1000L)
				+ (Long.parseLong(values[1]) * 60 * 1000L);
			if (values[2].contains(".")) {
				millis = millis
					+ (Long.parseLong(values[2].split("\\.")[0]) * 1000L);
			} else {
				millis = millis + (Long.parseLong(values[2]) * 1000L);
			}
		} else if (values.length == 2) {
			millis = Long.parseLong(values[0]) * 60 * 1000L;
			if (values[1].contains(".")) {
				millis = millis
					+ (Long.parseLong(values[1].split("\\.")[0]) * 1000L);
			} else {
				millis = millis + (Long.parseLong(values[1]) * 1000L);
			}
		} else {
			millis = 0;
		}

		return millis;
	}

	/****
	 * @param state
	 *            [TRANSPORT_STATE]| [CURRENT_TRANSPORT_TIME] | [CURRENT_SPEED]
	 *            such as: "STOPPED|00:00:00|1"
	 * @return the transport time in milliseconds
	 */
	public static long getStateStringCastToMillis(String state) {
		// The "|" must be escaped because split takes a regex. "STOPPED|00:01:30|1" passes
		// "00:01:30" on and gives 90000; any other number of parts gives 0.
		String[] values = state.split("\\|");
		if (values.length == 3) {
			return HomeStorageUtils.stringCastToMillis(values[1]);
		} else {
			return 0;
		}
	}

	/**
	 * 
	 * @param state
	 *            1|1
	 * @return the first Number is playindex
	 */
	public static int getPlayIndexInRenderer(String state) {
		// "3|1" gives 3; any other number of parts gives 0, which cannot be told apart from a real
		// index 0.
		String[] values = state.split("\\|");
		if (values.length == 2) {
			return Integer.parseInt(values[0]);
		} else {
			return 0;
		}
	}

	/**
	 * 
	 * @param state
	 *            1|1
	 * @return the second Number is playstate,0:stop,1:playing
	 */
	public static int getNeedPlayInRenderer(String state) {
		// "3|1" gives 1; a malformed string gives 0, the same as the stopped state.
		String[] values = state.split("\\|");
		if (values.length == 2) {
			return Integer.parseInt(values[1]);
		} else {
			return 0;
		}
	}

	/**
	 * Appends each char's hex code without padding, so "A\n" gives "41" + "a" = "41a". Codes vary
	 * in length, so the output cannot be split back into characters.
	 */
	public static String toHexString(String str) {
		String hexValue = "";
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			hexValue = hexValue + Integer.toHexString(c);
		}
		return hexValue;
	}

	/**
	 * Masking with 0xFF turns a negative byte into 0–255, so (byte)-1 becomes "ff". Single-digit
	 * values get a leading 0, so 0x0A becomes "0a". Null or empty input returns null, not "".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Joins with one slash whenever at most one side has it: ("h/", "/x") and ("h", "x") both give
	 * "h/x", and ("h", "/x") gives "h/x". A null server URL returns "" rather than a partial URL.
	 */
	public static String getBaseUrl(String serverUrl, String api) {
		StringBuilder baseUrl = new StringBuilder();
		if (serverUrl == null) {
			return "";
		}
		if (serverUrl.endsWith("/")) {
			if (api.startsWith("/")) {
				baseUrl.append(serverUrl);
				baseUrl.append(api.substring(1));
			} else {
				baseUrl.append(serverUrl);
				baseUrl.append(api);
			}
		} else {
			if (api.startsWith("/")) {
				baseUrl.append(serverUrl);
				baseUrl.append(api);
			} else {
				baseUrl.append(serverUrl);
				baseUrl.append("/");
				baseUrl.append(api);
			}
		}
		return baseUrl.toString();
	}

	/**
	 * Builds "ANDROID/<model>/<version name>", since File.separator is "/" on Android. API 19
	 * gives "Android4.4"; levels outside the table in getAndroidVersionName give its default
	 * string.
	 */
	public static String getUserAgent() {
		String devicename = android.os.Build.MODEL;
		StringBuilder userAgent = new StringBuilder();
		userAgent.append("ANDROID");
		userAgent.append("/");
		userAgent.append(devicename);
		userAgent.append(File.separator);
		userAgent.append(getAndroidVersionName(android.os.Build.VERSION.SDK_INT));
		return userAgent.toString();
	}

	/**
	 * Returns the serial string the platform reports in Build.SERIAL; its content depends on the
	 * device and OS version.
	 */
	public static String getClientId() {
		return Build.SERIAL;
	}

	/**
	 * matches() requires the whole string to fit EMAIL_PATTERN, so surrounding spaces make it
	 * fail.
	 */
	public static boolean validateEmail(String email) {
		Matcher m = EmailPattern.matcher(email);
		return m.matches();
	}

	/**
	 * @param activity
	 * @return <ul>
	 *         <li>-1 network off</li>
	 *         <li>1 WIFI</li>
	 *         <li>0 mobile network</li>
	 *         </ul>
	 */
	public static int detectNetwork(Activity activity) {
		Context con = activity.getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) con
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return -1;
		}
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
			return -1;
		}
		// Only Wi-Fi and mobile are told apart; any other active type, such as Ethernet, also
		// returns -1, the same as no network.
		if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 0;
		}
		return -1;
	}

	/**
	 * Encodes the platform-default-charset bytes with NO_WRAP, so no line breaks are inserted:
	 * "ab" gives "YWI=".
	 */
	public static String encodeString(String original) {
		String encode = null;
		encode = Base64.encodeToString(original.getBytes(), Base64.NO_WRAP);
		return encode;
	}

	/**
	 * Depth-first: children are deleted before their directory, because deleting a non-empty
	 * directory fails. Return values of delete() are not checked, so a file that cannot be removed
	 * is skipped silently.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Retries only when json is "" on entry; otherwise it is returned as is. Each try is a GET
	 * with the given Authorization header. The loop stops on a non-empty 200 body or after
	 * APIConstants.HTTP_REQUEST_COUNT tries, returning the last value, possibly "". There is no
	 * delay between tries.
	 */
	public static String repeatRequest(Context context, String json,
		HttpClient client, String url, String basicAuth) {
		HttpGet httpGet;
		HttpResponse response = null;
		if (json.equals("")) {
			Log.e("Repeat Request", "json string is empty");
			int count = 0;
			while (json.equals("")) {
				// Locking on the client lets only one thread at a time run these retry requests
				// through a client shared by several callers.
				synchronized (client) {
					httpGet = new HttpGet(url);
					httpGet.addHeader("Authorization", basicAuth);
					response = null;
					try {
						response = client.execute(httpGet);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A failed execute leaves response null, which is treated as status 0; any
					// non-200 status resets json to "" so the loop tries again.
					int responseCode = response != null ? response.getStatusLine()
						.getStatusCode() : 0;
					if (responseCode == 200) {
						try {
							json = EntityUtils.toString(response
								.getEntity());
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						json = "";
					}
					// abort() releases the connection each round, including after the body has
					// been read.
					httpGet.abort();
					count++;
					Log.e("Repeat Request",
						"Request times: " + String.valueOf(count));
					if (count == APIConstants.HTTP_REQUEST_COUNT) {
						return json;
					}
				}
			}
		}

		return json;
	}

	/**
	 * Same retry loop as repeatRequest, but it authenticates with the X-Hydra-Token and
	 * X-User-Agent headers instead of Authorization.
	 */
	public static String repeatRequestWithHeader(String json,
		HttpClient client, String url, String token, String userAgent) {
		HttpGet httpGet;
		HttpResponse response = null;
		if (json.equals("")) {
			Log.e("Repeat Request", "json string is empty");
			int count = 0;
			while (json.equals("")) {
				synchronized (client) {
					httpGet = new HttpGet(url);
					httpGet.addHeader("X-Hydra-Token", token);
					httpGet.addHeader("X-User-Agent", userAgent);
					response = null;
					try {
						response = client.execute(httpGet);
					} catch (IOException e) {
						e.printStackTrace();
					}
					int responseCode = response != null ? response.getStatusLine()
						.getStatusCode() : 0;
					if (responseCode == 200) {
						try {
							json = EntityUtils.toString(response
								.getEntity());
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						json = "";
					}
					httpGet.abort();
					count++;
					Log.e("Repeat Request",
						"Request times: " + String.valueOf(count));
					if (count == APIConstants.HTTP_REQUEST_COUNT) {
						return json;
					}
				}
			}
		}

		return json;
	}

	/**
	 * Same as the previous overload, plus an X-Route-Identifier header on each try.
	 */
	public static String repeatRequestWithHeader(String json,
		HttpClient client, String url, String token, String userAgent,
		String routeID) {
		HttpGet httpGet;
		HttpResponse response = null;
		if (json.equals("")) {
			Log.e("Repeat Request", "json string is empty");
			int count = 0;
			while (json.equals("")) {
				synchronized (client) {
					httpGet = new HttpGet(url);
					httpGet.addHeader("X-Hydra-Token", token);
					httpGet.addHeader("X-User-Agent", userAgent);
					httpGet.addHeader("X-Route-Identifier", routeID);
					response = null;
					try {
						response = client.execute(httpGet);
					} catch (IOException e) {
						e.printStackTrace();
					}
					int responseCode = response != null ? response.getStatusLine()
						.getStatusCode() : 0;
					if (responseCode == 200) {
						try {
							json = EntityUtils.toString(response
								.getEntity());
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						json = "";
					}
					httpGet.abort();
					count++;
					Log.e("Repeat Request",
						"Request times: " + String.valueOf(count));
					if (count == APIConstants.HTTP_REQUEST_COUNT) {
						return json;
					}
				}
			}
		}

		return json;
	}

	/**
	 * Parses the argument as epoch milliseconds with no scaling, then formats it as yyyy-MM-dd in
	 * the default time zone.
	 */
	public static String getDate(String timeStampSeconds) {
		String date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		date = sdf.format(new Date(Long.parseLong(timeStampSeconds)));
		return date;
	}

	/**
	 * This String overload multiplies by 1000, so its input is in seconds: "86400" becomes
	 * 86400000 ms, shown as 02/01/1970 00:00:00 in UTC and shifted by the local offset.
	 */
	public static String getDateLong(String timeStampSeconds) {
		String date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		date = sdf.format(new Date(Long.parseLong(timeStampSeconds) * 1000));
		return date;
	}

	/**
	 * Unlike the String overload there is no multiply, so this takes milliseconds despite the
	 * parameter name.
	 */
	public static String getDateLong(long timeStampSeconds) {
		String date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		date = sdf.format(new Date(timeStampSeconds));
		return date;
	}

	/**
	 * Input is epoch seconds; zero or negative returns "" instead of a 1970 date. It uses the
	 * shared static formatter.
	 */
	public static String getFormatDate(long dateSec) {
		if (dateSec <= 0) {
			return "";
		}
		return sdf.format(new Date(dateSec * 1000));
	};

	/**
	 * Returns local midnight of the parsed day in milliseconds. If parsing fails the exception is
	 * printed and the current time is returned, because date still holds its initial new Date().
	 */
	public static Long dateToTimestamp(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	
	/**
	 * Runs on the UI thread, so it can be called from background work. The text must be a JSON
	 * object with a non-empty "message" string. Other text, such as plain words or a missing key,
	 * is printed as an exception and shows no toast.
	 */
	public static void toastErrorMessage(final Activity activity, final String message) {
		if (activity != null && message != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						JSONObject json = new JSONObject(message);
						String msg = json.getString("message");
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 
	 * @param str
	 * @return percent of int
	 */
	public static int stringConvertToPercent(String str) {
		int percent = 0;
		if (str.equals("0/0")) {
			percent = 100;
		} else {
			String[] values = str.split("/");
			if (values.length == 2) {
				percent = Integer.parseInt(values[0]) * 100
					/ Integer.parseInt(values[1]);
			}
		}
		return percent;
	}
	
	/**
	 * HTTP/1.1 with UTF-8 content charset, http on 80 and https on 443 using the library's default
	 * SSL factory. The thread-safe connection manager lets one client serve several threads. Any
	 * setup exception falls back to a DefaultHttpClient with default settings.
	 */
	public static HttpClient getNewHttpClient() {
	    try {
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        BasicHttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	    	return new DefaultHttpClient();
	    }
	}
	
	/**
	 * Produces a square bitmap clipped to a circle. Wide images are cropped around the horizontal
	 * centre; tall images keep their top square. For 300x200: roundPx=100, clip=50,
	 * src=(50,0,250,200), and the output is 200x200 with a circle of radius 100.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			// width / 2 is integer division before the float assignment, so an odd side loses half
			// a pixel of radius.
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
	 
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
	 
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
	 
		paint.setAntiAlias(true);
		// Starts from fully transparent pixels so the area outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		// The filled round rect with radius equal to half the side is a circle; it acts as the
		// mask for the next draw.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	 
		// SRC_IN keeps the source bitmap only where the circle was drawn, so only the paint
		// colour's alpha matters, not its RGB.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	public static String switchToPlayUrl(String originUrl) {
		String[] values = originUrl.split("/");
		String targetUrl = "";
		if (values.length >= 3) {
			for (int i = 0; i < values.length; i++) {
				if (i == 2) {
					targetUrl += values[i] + "/signed_url/";
				} else if (i == values.length - 1) {
					targetUrl += values[i];
				} else {
					targetUrl += values[i] + "/";
				}
			}	
		}
		return targetUrl;
	}
	
	/**
	 * The dialog cannot be cancelled and has one button, so the user must re-login. OK removes
	 * only user_token, user_password and user_type, a much smaller wipe than doSignOut, then opens
	 * MainActivity with CLEAR_TOP and no flag_relogin extra.
	 */
	public static void reloginDialog(final Activity activity) {
		PureDialog.Builder builder = new PureDialog.Builder(activity);
		builder.setTitle(R.string.dialog_relogin_title);
		View v = activity.getLayoutInflater().inflate(R.layout.show_message_dialog, null, false);
		TextView dialogMessage = (TextView)v.findViewById(R.id.message);
		dialogMessage.setText(activity.getResources().getString(R.string.hs_relogin_prompt));
		builder.setView(v);
		builder.setOnCancelListener(null);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_relogin_ok_center_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
						final SharedPreferences.Editor editor = prefs.edit();
						editor.remove("user_token")
								.remove("user_password")
								.remove("user_type").commit();

						Intent mainActivityIntent = new Intent(activity,
								MainActivity.class);
						mainActivityIntent
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(mainActivityIntent);
						activity.finish();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Copies the items into a new ArrayList without cloning them. Null or empty input returns
	 * null, not an empty list, so callers must check for null.
	 */
	public static ArrayList<HomeStorageMusicFileInfo> convertToMusicArrayList(
		List<HomeStorageMusicFileInfo> musicFileInfos) {
		if (musicFileInfos != null && musicFileInfos.size() > 0) {
			ArrayList<HomeStorageMusicFileInfo> musicPlayList = new ArrayList<HomeStorageMusicFileInfo>(
				musicFileInfos.size());
			for (HomeStorageMusicFileInfo musicFileInfo : musicFileInfos) {
				musicPlayList.add(musicFileInfo);
			}
			return musicPlayList;
		} else {
			Log.e("Utils", "musicFileInfos is null");
		}
		return null;
	}
	
	/**
	 * Builds a fresh music entry from each video's title, thumbnail, duration, bookmark, play URL
	 * and support flag so video lists can use the music play-list helpers; empty input returns
	 * null.
	 */
	public static ArrayList<HomeStorageMusicFileInfo> convertVideoToMusicArrayList(
		List<HomeStorageVideoFileInfo> videoFileInfos) {
		if (videoFileInfos == null || videoFileInfos.size() <= 0) {
			return null;
		}
		ArrayList<HomeStorageMusicFileInfo> playList = new ArrayList<HomeStorageMusicFileInfo>(videoFileInfos.size());
		for (HomeStorageVideoFileInfo v : videoFileInfos) {
			HomeStorageMusicFileInfo item = new HomeStorageMusicFileInfo();
			item.setMusicTitle(v.getVideoTitle());
			item.setMusicThumbnailUrl(v.getVideoThumbnailUrl());
			item.setMusicDuration(v.getVideoDuration());
			item.setMusicBookmark(v.getVideoBookmark());
			item.setMusicPlayUrl(v.getVideoPlayUrl());
			item.setSupportPlay(v.getSupportPlay());
			playList.add(item);
		}
		return playList;
	}
	
	/**
	 * Same mapping for images, with the image URL used as the play URL; empty input returns null.
	 */
	public static ArrayList<HomeStorageMusicFileInfo> convertImageToMusicArrayList(
		List<HomeStorageImageFileInfo> imageFileInfos) {
		if (imageFileInfos == null || imageFileInfos.size() <= 0) {
			return null;
		}
		ArrayList<HomeStorageMusicFileInfo> playList = new ArrayList<HomeStorageMusicFileInfo>(imageFileInfos.size());
		for (HomeStorageImageFileInfo i : imageFileInfos) {
			HomeStorageMusicFileInfo item = new HomeStorageMusicFileInfo();
			item.setMusicTitle(i.getImageTitle());
			item.setMusicThumbnailUrl(i.getImageThumbnailUrl());
			item.setMusicDuration(i.getImageDuration());
			item.setMusicBookmark(i.getImageBookmark());
			item.setMusicPlayUrl(i.getImageUrl());
			item.setSupportPlay(i.getSupportPlay());
			playList.add(item);
		}
		return playList;
	}
	
	/**
	 * @param currentPostion position among the playable items
	 * @param musicPlayList the full list
	 * @return index in the full list, or the list size if not found
	 */
	public static int convertToVirtualPosition(int currentPostion,
			List<HomeStorageMusicFileInfo> musicPlayList) {
		// Walks the full list counting playable items until it reaches number currentPostion+1.
		// For support flags [F,T,F,T], position 1 gives index 3. A position beyond the playable
		// count returns musicPlayList.size().
		int virtualPosition = 0;
		int realPosition = musicPlayList.size();
		for (int i = 0; i < musicPlayList.size(); i++) {
			if (musicPlayList.get(i).isMusicSupportPlay()) {
				virtualPosition++;
				if (virtualPosition == (currentPostion + 1)) {
					realPosition = i;
					break;
				}
			}
		}
		return realPosition;
	}
	
	/**
	 * @param currentPlayIndex index in the full list
	 * @param musicPlayList the full list
	 * @return position among the playable items
	 */
	public static int convertToRealPosition(int currentPlayIndex,
			List<HomeStorageMusicFileInfo> musicPlayList) {
		// Inverse of convertToVirtualPosition: counts playable items up to and including
		// currentPlayIndex, then subtracts one. Index 3 in [F,T,F,T] counts 2 and returns 1. An
		// index with no playable item at or before it returns 0, the same as the first playable
		// item. The index must be below the list size.
		int realPosition = 0;
		for (int i = 0; i <= currentPlayIndex; i++) {
			if (musicPlayList.get(i).isMusicSupportPlay()) {
				realPosition++;
			}
		}
		return realPosition > 0 ? (realPosition - 1) : realPosition;
	}
	
	/**
	 * @param musicPlayList
	 * @return the last Index of support play
	 */
	public static int getLastSupportPlayPosition(
			List<HomeStorageMusicFileInfo> musicPlayList) {
		// Returns 0 when no item is playable, which cannot be told apart from the first item being
		// the last playable one.
		int lastIndexSupportPlay = 0;
		for (int i = 0; i < musicPlayList.size(); i++) {
			if (musicPlayList.get(i).isMusicSupportPlay()) {
				lastIndexSupportPlay = i;
			}
		}
		return lastIndexSupportPlay;
	}
	
	/**
	 * Maps API levels 3 through 19 to the name strings used in getUserAgent; any other level,
	 * including newer ones, falls to the default string.
	 */
	public static String getAndroidVersionName(int version) {
		String name;
		switch (version) {
		case 3:
			name = "Android1.3";
			break;
		case 4:
			name = "Android1.6";
			break;
		case 5:
			name = "Android2.0";
			break;
		case 6:
			name = "Android2.0.1";
			break;
		case 7:
			name = "Android2.1";
			break;
		case 8:
			name = "Android2.2";
			break;
		case 9:
			name = "Android2.3";
			break;
		case 10:
			name = "Android2.3.3";
			break;
		case 11:
			name = "Android3.0";
			break;
		case 12:
			name = "Android3.1";
			break;
		case 13:
			name = "Android3.2";
			break;
		case 14:
			name = "Android4.0";
			break;
		case 15:
			name = "Android4.0.3";
			break;
		case 16:
			name = "Android4.1";
			break;
		case 17:
			name = "Android4.2";
			break;
		case 18:
			name = "Android4.3";
			break;
		case 19:
			name = "Android4.4";
			break;
		default:
			name = "Android###";
			break;
		}
		return name;
	}
}
