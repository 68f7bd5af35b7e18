/*
 * Stand-in for socialauth-android's DialogListener (org.brickred.socialauth.android), which no
 * registry serves: told how a sign-in ended. Only the members the app calls.
 */
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);

    void onError(SocialAuthError error);

    void onCancel();

    void onBack();
}
