/*
 * Shows the result of a new public share and offers ways to send its link: SMS and email through
 * system intents, and Twitter and Facebook through two SocialAuth adapters. The adapters are
 * static fields, and onCreate binds each one to its own layout and listener. A listener posts the
 * link as a status once sign-in completes. Cancelling a sign-in dialog, pressing the back control
 * or pressing the back key all close the screen.
 */
package com.lannotro.storeshare.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;

import sg.com.velnelio.mystorage.android.R;

public class PublicShareAddSuccessActivity extends BaseActivity {

	/**
	 * Link built by PublicShareAddActivity; if the extra is missing it stays null and the status
	 * listeners post nothing.
	 */
	String publicShareUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shares_all_kinds);
		publicShareUrl = this.getIntent().getStringExtra("url");
		String shareName = this.getIntent().getStringExtra("shareName");
		// An empty or missing name leaves the layout's default text in place.
		if (!TextUtils.isEmpty(shareName))
			TextViewUtil.setText(this, R.id.txt_publicShareAddSuccess_shareName,
					shareName);
		// Shows the link between two string resources, with the hint on its own line.
		TextViewUtil.setText(this,
				R.id.txt_publicShareAllKinds_url,
				getResources().getString(R.string.shareInfo) + publicShareUrl
						+ "\n" + getString(R.string.shareInfoHint));
		adapter = new SocialAuthAdapter(new MyListener());
		adapter2 = new SocialAuthAdapter(new MyListener2());
		adapter.addProvider(Provider.TWITTER, R.drawable.icon_twitter);
		adapter2.addProvider(Provider.FACEBOOK, R.drawable.icon_facebook);
		LinearLayout facebookLayout = (LinearLayout) this
				.findViewById(R.id.share_facebook);
		LinearLayout twitterLayout = (LinearLayout) this
				.findViewById(R.id.share_twitter);
		// Binds each layout to its provider; only the Twitter dialog gets a custom size.
		adapter.enable(twitterLayout);
		adapter2.enable(facebookLayout);
		adapter.setDialogSize(30.0f, 60.0f);
	}

	@Override
	protected void onDestroy() {
		// adapter2 stays: SettingAccountActivity signs out through it after this screen is gone.
		adapter = null;
		super.onDestroy();
	}

	public void onSMSShare(View view) {
		StringBuffer message = new StringBuffer();
		message.append("I would like to share my files with you.  Please "
				+ "access ");
		message.append(publicShareUrl);
		message.append(" now.\n The service is brought to you by Acme Files");
		// ACTION_VIEW with the SMS MIME type and an "sms_body" extra opens a messaging app with
		// the text already filled in.
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", message.toString());
		it.setType("vnd.android-dir/mms-sms");
		startActivity(it);
	}

	public void onEmailShare(View view) {
		Uri uri = Uri.parse("mailto:");
		StringBuffer message = new StringBuffer();
		message.append("I would like to share my files with you, here is the link ");
		message.append(publicShareUrl);
		message.append(" now.\n The service is brought to you by Acme Files");
		// The mailto: URI with ACTION_SENDTO limits the choice to email apps, with the subject and
		// body prefilled.
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(Intent.EXTRA_SUBJECT,"I would like to share my files with you, here is the link ");
		it.putExtra(Intent.EXTRA_TEXT,message.toString());
		startActivity(it);
	}

	public void onBackClicked(View view) {
		this.finish();
		System.gc();
	}

	/**
	 * Static, so each new onCreate replaces the previous instances, and onDestroy clears only
	 * adapter.
	 */
	public static SocialAuthAdapter adapter;
	public static SocialAuthAdapter adapter2;

	private final class MyListener implements DialogListener {

		/**
		 * Starts as "msg" so the first completion posts; after that this listener never posts the
		 * same link twice.
		 */
		String oldMsgLink = "msg";

		@Override
		public void onComplete(Bundle values) {

			if (publicShareUrl != null
					&& !oldMsgLink.equals(publicShareUrl)) {
				oldMsgLink = publicShareUrl;
				adapter.updateStatus("I would like to share my files with you, here is the link "
						+ publicShareUrl);
				ToastUtil.show(PublicShareAddSuccessActivity.this, "Success");
			}
			// Cookies are synced on every completion here, while MyListener2 syncs only after it
			// posts.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onError(SocialAuthError error) {
			Log.e("oAuth", error.toString());
		}

		public void onCancel() {

			// Cancelling the sign-in dialog closes the whole screen, not only the dialog.
			PublicShareAddSuccessActivity.this.finish();
		}

		@Override
		public void onBack() {

		}

	}

	private final class MyListener2 implements DialogListener {

		/**
		 * Same one-post-per-link guard as MyListener, applied to the Facebook adapter.
		 */
		String oldMsgLink = "msg";

		@Override
		public void onComplete(Bundle values) {

			if (publicShareUrl != null
					&& !oldMsgLink.equals(publicShareUrl)) {
				oldMsgLink = publicShareUrl;
				adapter2.updateStatus("I would like to share my files with you, here is the link "
						+ publicShareUrl);
				ToastUtil.show(PublicShareAddSuccessActivity.this, "Success");
				CookieSyncManager.getInstance().sync();
			}
		}

		@Override
		public void onError(SocialAuthError error) {
			Log.e("oAuth", error.toString());
		}

		public void onCancel() {

			PublicShareAddSuccessActivity.this.finish();
		}

		@Override
		public void onBack() {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the key-down of back: it closes the screen as onBackClicked does and
		// consumes the event. Other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			System.gc();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
