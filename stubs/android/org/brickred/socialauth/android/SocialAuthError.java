/*
 * Stand-in for socialauth-android's SocialAuthError, which no registry serves: a failed sign-in
 * or post.
 */
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
    public SocialAuthError(String message, Exception cause) {
        super(message, cause);
    }
}
