/*
 * Stand-in for the Facebook Android SDK. A sign-in service is not rebuilt: this plain stand-in lets the app's code
 * run, and there is no Facebook sign-in, so no user is ever signed in.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
