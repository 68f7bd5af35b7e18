package sg.com.velnelio.mystorage.android.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;

/** Test helper: the start as a returning user (terms agreed, permissions granted), and its web SSO sign-in. */
public final class SignIn {

    private SignIn() {
    }

    /** Starts the launcher as Android does (an activity finished in onCreate is not resumed); returns its next screen. */
    public static Intent launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(app).edit());
        editor.putBoolean("agree_terms", true);
        editor.apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchActivity.PERMISSIONS);
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
        }
        return Hub.next(null);
    }

    /**
     * The web SSO sign-in from the start (R.bool.sso_login): the login page in the screen's WebView, the user's part
     * of the page, the page's answer taken up by the screen, which opens the hub. Returns the sign-in screen.
     */
    public static LoginSSOActivity sso(String name, String password) throws Exception {
        Intent intent = launch();
        assertEquals(LoginSSOActivity.class.getName(), intent.getComponent().getClassName());
        String pageUrl = intent.getStringExtra("web_sso_login_url");
        assertNotNull(CloudSession.saved("otac"));

        LoginSSOActivity a = Robolectric.buildActivity(LoginSSOActivity.class, intent).setup().get();
        WebView web = a.webView;
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());

        String response = signInOnPage(pageUrl, name, password);
        assertTrue(response, new URL(response).getPath().equals(a.ssoSuccessURL));
        shadowOf(web).getWebViewClient().onPageStarted(web, response, null);
        Hub.next(MainActivity.class);
        assertTrue(a.isFinishing());
        return a;
    }

    /** What the page's browser does: posts the form (its hidden fields, name, password); returns the redirect. */
    private static String signInOnPage(String pageUrl, String name, String password) throws Exception {
        String page;
        try (InputStream in = new URL(pageUrl).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("id=\"username\""));
        StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(name, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), "login.jsp").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }
}
