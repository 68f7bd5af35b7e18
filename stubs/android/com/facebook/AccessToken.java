/*
 * Stand-in for the Facebook Android SDK's access token (a sign-in service; see FacebookSdk): always signed out, so
 * there is no current token.
 */
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
