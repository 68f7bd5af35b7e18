/*
 * Stand-in for the Facebook Android SDK's access token (a sign-in service; see FacebookSdk): signed out by default,
 * so the current token is null.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
