/*
 * Stand-in for the Facebook Android SDK's user profile (a sign-in service; see FacebookSdk): always signed out, so
 * there is no current profile.
 */
package com.facebook;

public final class Profile {

    private Profile() {
    }

    /** The signed-in user's name; no profile exists here. */
    public String getName() {
        return null;
    }

    public static Profile getCurrentProfile() {
        return null;
    }
}
