package sg.com.velnelio.mystorage.android.cloud.allfiles;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;

import sg.com.velnelio.mystorage.android.R;

/**
 * Posts a public link (argument public_share_url) to a social network: one button per
 * provider; once signed in there, the link goes out as a status update. The sign-in adapter is
 * shared, so the account screen can sign out of it; the Twitter account signed in is kept under
 * "twitter" in the private "curSocial" preferences, where the account screen shows it.
 */
public class PublicShareDialogFragment extends DialogFragment {

    public static SocialAuthAdapter mSocialAuthAdapter;

    private Activity mContext;

    public static PublicShareDialogFragment newInstance(Bundle args) {
        PublicShareDialogFragment fragment = new PublicShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setContext(Activity context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.operation_post_link_2);
        if (mContext == null) {
            mContext = getActivity();
        }
        final String url = getArguments().getString("public_share_url");
        View root = inflater.inflate(R.layout.public_share_dialog, container, false);
        ((TextView) root.findViewById(R.id.public_share_url)).setText(url);

        mSocialAuthAdapter = new SocialAuthAdapter(new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                if (SocialAuthAdapter.Provider.TWITTER.toString().equals(values.getString("provider"))) {
                    mContext.getSharedPreferences("curSocial", 0).edit()
                            .putString("twitter", mSocialAuthAdapter.getUserProfile().getDisplayName()).commit();
                }
                mSocialAuthAdapter.updateStatus(mContext.getString(R.string.public_share_post_text, url));
                Toast.makeText(mContext, R.string.public_share_posted, Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onError(SocialAuthError error) {
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onBack() {
            }
        });
        mSocialAuthAdapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.icon_twitter);
        mSocialAuthAdapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.icon_facebook);
        mSocialAuthAdapter.enable((LinearLayout) root.findViewById(R.id.public_share_providers));
        return root;
    }
}
