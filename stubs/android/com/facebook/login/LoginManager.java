/*
 * Stand-in for the Facebook Android SDK's login manager (a sign-in service; see FacebookSdk): nobody is ever signed
 * in, so signing out has nothing to forget.
 */
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
