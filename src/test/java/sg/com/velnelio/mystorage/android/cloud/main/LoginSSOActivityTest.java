package sg.com.velnelio.mystorage.android.cloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import standin.StandInServer;

/** J3: sign in through the web SSO page, from the launcher (R.bool.sso_login, true in the build) to the hub, with the device's settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginSSOActivityTest {

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** What the page's browser does: posts the form (its hidden fields, name, password); returns the redirect. */
    private static String signInOnPage(String pageUrl, String name, String password) throws Exception {
        String page = read((HttpURLConnection) new URL(pageUrl).openConnection());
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

    @Test
    public void ssoPageToHub() throws Exception {
        StandInServer server = StandIn.restart();
        Intent intent = SignIn.launch();
        assertEquals(LoginSSOActivity.class.getName(), intent.getComponent().getClassName());
        String pageUrl = intent.getStringExtra("web_sso_login_url");
        assertNotNull(SignIn.saved("otac"));

        final LoginSSOActivity a = Robolectric.buildActivity(LoginSSOActivity.class, intent).setup().get();
        WebView web = a.webView;
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());

        String response = signInOnPage(pageUrl, "demo@example.com", "demo1234");
        assertTrue(response, new URL(response).getPath().equals(a.ssoSuccessURL));
        shadowOf(web).getWebViewClient().onPageStarted(web, response, null);
        SignIn.next(MainActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("demo@example.com", server.store.tokenAccount(SignIn.saved("user_token")).user_name);
        assertEquals("demo@example.com", SignIn.saved("user_name"));
        assertNotNull(SignIn.saved("sso_token"));
        // and the home storage device's settings (initRG)
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(a).getString("rg_id", null));
    }
}
