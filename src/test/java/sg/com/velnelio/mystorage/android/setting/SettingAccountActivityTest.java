package sg.com.velnelio.mystorage.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.WebSSOClient;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import standin.StandInServer;

/** J6: the account screen shows the account, disconnects Twitter and Facebook, and switches to an associated one. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountActivityTest {

    /** The session a web SSO sign-in (J3) leaves: its request values, the SSO token and the app's token. */
    private static void ssoSignIn(Activity a, String name, String password) throws Exception {
        ClientManager.init(a);
        WebSSOClient sso = ClientManager.getInstance().getWebSSOClient();
        Map<String, String> page = sso.getLoginPage(a);
        // the browser's part: the page's form posted with its hidden fields
        URL pageUrl = new URL(page.get("web_sso_login_url"));
        String html;
        try (InputStream in = pageUrl.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(name, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl, "login.jsp").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String accessToken = (String) Utils.urlToMap(new URL(post.getHeaderField("Location")).getQuery())
                .get("accessToken");
        JSONObject session = new JSONObject(sso.getApplicationToken(a, accessToken));
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(a).edit());
        editor.putString("cpRequestId", page.get("cpRequestId"));
        editor.putString("otac", page.get("otac"));
        editor.putString("user_agent", Utils.getUserAgent());
        editor.putString("user_token", session.getString("token"));
        editor.putString("user_name", session.getString("user_name"));
        editor.apply();
        ClientManager.init(a);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountSocialAccountsAndSwitch() throws Exception {
        StandInServer server = StandIn.restart();
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        ssoSignIn(start, "demo@example.com", "demo1234");
        start.getSharedPreferences("curSocial", 0).edit().putString("twitter", "@demo").commit();
        AccessToken.setCurrentAccessToken(new AccessToken());
        Profile.setCurrentProfile(new Profile("Demo Person"));

        final SettingAccountActivity a = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        StandIn.waitFor(() -> "demo@example.com".equals(text(a, R.id.txt_account_email)));
        assertEquals("@demo", text(a, R.id.txt_account_twitter_email));
        assertEquals("Demo Person", text(a, R.id.txt_account_facebook_email));

        a.findViewById(R.id.btn_logout_twitter).performClick();
        assertEquals(a.getString(R.string.disconnectTwitter), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.nullAccount), text(a, R.id.txt_account_twitter_email));
        assertNull(a.getSharedPreferences("curSocial", 0).getString("twitter", null));
        a.findViewById(R.id.btn_logout_facebook).performClick();
        assertEquals(a.getString(R.string.disconnectFacebook), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.nullAccount), text(a, R.id.txt_account_facebook_email));
        assertNull(AccessToken.getCurrentAccessToken());

        // the associated accounts, then the switch to one of them
        a.findViewById(R.id.hs_account_switch_layout).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup accounts = (RadioGroup) choose.findViewById(R.id.choose_renderer_radio_group);
        assertEquals(1, accounts.getChildCount());
        RadioButton family = (RadioButton) accounts.getChildAt(0);
        assertEquals("family@example.com", family.getText().toString());
        family.performClick();
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        AES256SharedPreferences prefs = new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(a));
        assertEquals("family@example.com", prefs.getString("user_name", null));
        assertEquals("family@example.com", server.store.tokenAccount(prefs.getString("user_token", null)).user_name);
        assertTrue(a.isFinishing());
    }
}
