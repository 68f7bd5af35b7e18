/*
 * Stand-in for socialauth-android's SocialAuthAdapter (org.brickred.socialauth.android), which no
 * registry serves. Social sign-in is not rebuilt: signing in to a provider succeeds at once, on
 * this device only (the "<provider> key" default preference marks it signed in, as the real
 * adapter keeps its token there), to the provider's one local account; a status update is written
 * to the log, not posted anywhere.
 * Only the members the app calls.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.brickred.socialauth.Profile;

public class SocialAuthAdapter {
    private static final String TAG = "SocialAuthAdapter";

    public enum Provider {
        FACEBOOK, TWITTER;

        /** The provider's id, as the preferences and sign-out name it ("twitter"). */
        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    private final DialogListener listener;
    private final List<Provider> providers = new ArrayList<Provider>();
    private final List<Integer> icons = new ArrayList<Integer>();
    private Context context;
    private Provider current;

    public SocialAuthAdapter(DialogListener listener) {
        this.listener = listener;
    }

    public void addProvider(Provider provider, int iconId) {
        providers.add(provider);
        icons.add(iconId);
    }

    /**
     * Adds a button for each provider to the layout; a tap signs in to that provider.
     */
    public void enable(LinearLayout layout) {
        context = layout.getContext();
        for (int i = 0; i < providers.size(); i++) {
            final Provider provider = providers.get(i);
            ImageView button = new ImageView(context);
            button.setImageResource(icons.get(i));
            button.setContentDescription(provider.toString());
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    authorize(v.getContext(), provider);
                }
            });
            layout.addView(button);
        }
    }

    /** The real adapter's sign-in dialog size (percent of the screen); there is no dialog here. */
    public void setDialogSize(float width, float height) {
    }

    private void authorize(Context context, Provider provider) {
        this.context = context;
        current = provider;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(provider + " key", "signed in on this device").commit();
        Bundle values = new Bundle();
        values.putString("provider", provider.toString());
        listener.onComplete(values);
    }

    /** The signed-in account (socialauth's Profile): the one local account of the provider on this device. */
    public Profile getUserProfile() {
        Profile profile = new Profile();
        profile.setDisplayName(current + " account on this device");
        return profile;
    }

    public void updateStatus(String message) {
        if (current == null) {
            listener.onError(new SocialAuthError("not signed in", null));
            return;
        }
        Log.i(TAG, "status for " + current + ": " + message);
    }

    public boolean signOut(String providerName) {
        return context != null && signOut(context, providerName);
    }

    /**
     * True when the provider was signed in.
     */
    public boolean signOut(Context context, String providerName) {
        String key = providerName + " key";
        if (providerName == null
                || !PreferenceManager.getDefaultSharedPreferences(context).contains(key)) {
            return false;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
        if (current != null && current.toString().equals(providerName)) {
            current = null;
        }
        return true;
    }
}
