/*
 * Drives a first start under Robolectric: LaunchActivity must lead to LoginSSOActivity, whose
 * WebView must already have loaded the URL from the Intent's url extra. The test posts the
 * credentials to that URL itself through Old.submit and passes the returned string to the WebView
 * client's onPageStarted, as if the page had moved there. It then expects a FileReadActivity
 * Intent, a saved access token the server's store knows, and a positive home folder id.
 */
package com.lannotro.storeshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lannotro.storeshare.Old;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import standin.StandInServer;

/** The first start signs in through the SSO login page and opens the file browser on the home folder. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void ssoSignInOpensTheHomeFolder() throws Exception {
        StandInServer server = StandIn.restart();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Advancing the main looper by two seconds runs work LaunchActivity posted with a delay up
        // to that long, before its next Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent sso = Old.next(launch);
        assertEquals(LoginSSOActivity.class.getName(), sso.getComponent().getClassName());
        LoginSSOActivity login = Old.open(sso);
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(sso.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

        // A wrong password must give null, so only the second call yields a response to hand to
        // the web view.
        assertEquals(null, Old.submit(sso.getStringExtra("url"), "demo@example.com", "wrong"));
        String response = Old.submit(sso.getStringExtra("url"), "demo@example.com", "demo1234");
        shadowOf(web).getWebViewClient().onPageStarted(web, response, null);

        Intent files = Old.next(login);
        assertEquals(FileReadActivity.class.getName(), files.getComponent().getClassName());
        // Mode 0 is MODE_PRIVATE. The token saved under accessToken must map to an account in the
        // server's store.
        String token = login.getSharedPreferences("config", 0).getString("accessToken", null);
        assertNotNull(server.store.tokenAccount(token));
        long homedir = Long.parseLong(files.getBundleExtra("LoadDataParamsTableStyle").getString("RootDirId"));
        assertTrue(homedir > 0);

        // the SSO token served once: a second use is refused
        shadowOf(web).getWebViewClient().onPageStarted(web, response, null);
        Old.toast(R.string.LoginSSOActivity_2);
    }
}
