/*
 * Stand-in for the Facebook Android SDK (a sign-in service; outside code that no registry here serves). It lets the
 * app's code run: there is no Facebook sign-in, so no user is ever signed in.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
