/*
 * Stand-in for the Facebook Android SDK's user profile (a sign-in service; see FacebookSdk): no profile while
 * signed out.
 */
package com.facebook;

public final class Profile {

    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
