package sg.com.velnelio.mystorage.android.cloud.allfiles;

import android.support.v4.app.DialogFragment;

import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Posts a public link to a social network. For now it holds only the shared sign-in adapter, which the account
 * screen signs out of when it is set.
 */
public class PublicShareDialogFragment extends DialogFragment {

    public static SocialAuthAdapter mSocialAuthAdapter;
}
