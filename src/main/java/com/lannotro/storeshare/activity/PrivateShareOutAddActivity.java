/*
 * Creates a private share of the files passed in as "file_ids" with users typed into a text field.
 * The Create button stays disabled until both the share name and the recipients field have text.
 * onCreateClicked then validates the input, turns the recipients into "user:permission" entries
 * through getEmails, and starts the background task. The task reads title, fileIds and users from
 * fields set earlier, not from its params, so onCreateClicked must run first. The result is shown
 * as a toast, and the screen closes on success or failure.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.EditTextUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.lang.StringUtil;

import sg.com.velnelio.mystorage.android.R;

public class PrivateShareOutAddActivity extends BaseActivity {
	StoreShareClient client;
	/**
	 * Static, so values set here are shared across instances; the background task reads it.
	 */
	static int[] fileIds;
	EditText name;
	EditText shareWith;
	TextView textView;
	ProgressDialog progressDialog;
	String title;
	/**
	 * Recipient entries in "name:permission" form, produced by getEmails just before the task
	 * starts.
	 */
	static String[] users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_private_share);
		StoreShareApplication application = (StoreShareApplication) getApplication();
		client = application.getClient();
		fileIds = getIntent().getIntArrayExtra("file_ids");
		// Relies on the intent carrying "file_ids"; each id is only logged.
		for (int id : fileIds) {
			Log.e("file_id", String.valueOf((long) id));
		}

		textView = (TextView) findViewById(R.id.createPrivateShare_create);
		setListeners();
	}

	private void setListeners() {
		// The Create button starts disabled and is re-enabled by MTextChangeListener.
		textView.setTextColor(getResources().getColorStateList(R.color.disable));
		textView.setBackgroundResource(R.drawable.created_bg);
		textView.setClickable(false);
		RadioButton radioButton = (RadioButton) findViewById(R.id.rb_addPrivateShare_rw);
		// Read-write is the default access.
		radioButton.setChecked(true);
		name = (EditText) findViewById(R.id.edt_addPrivateShare_shareName);
		shareWith = (EditText) findViewById(R.id.edt_addPrivateShare_who);
		// Each field gets its own watcher, and both check the two fields together, so an edit in
		// either one can enable or disable the button.
		name.addTextChangedListener(new MTextChangeListener());
		shareWith.addTextChangedListener(new MTextChangeListener());

	}
	private class MTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Enabled only when neither field is empty; whitespace-only text still counts as
			// non-empty here.
			if (TextUtils.isEmpty(name.getText().toString()) || TextUtils.isEmpty(shareWith.getText().toString())) {
				textView.setClickable(false);
				textView.setTextColor(getResources().getColorStateList(R.color.selecor_color));
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_bg));
			} else {
				textView.setClickable(true);
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.select));
			}
		}
	}


	@Override
	protected void onTaskPreExecute() {
		super.onTaskPreExecute();
		// The dialog is created anew for every task run.
		progressDialog = ProgressDialogUtil.initDialog(this, getResources().getString(R.string.progressTips));
		progressDialog.show();
	}

	@Override
	protected AsyncTaskResponse doTaskInBackground(String... params) {
		AsyncTaskResponse asyncTaskResponse = null;
		try {
			// The task params are ignored, and the description argument is always empty.
			client.shareToPrivate(fileIds, title, "", users);
			asyncTaskResponse = new AsyncTaskResponse();
			asyncTaskResponse.setName(getString(R.string.PrivateShareOutAddActivity_1));
			return asyncTaskResponse;
		} catch (HttpException e) {
			// On HttpException null is returned, which onTaskPostExecute reports as a failure;
			// other exceptions are not caught here.
			e.printStackTrace();
		}
		return asyncTaskResponse;
	}

	@Override
	protected void onTaskPostExecute(AsyncTaskResponse asyncTaskResponse) {
		progressDialog.dismiss();
		// The activity finishes either way, so a failed attempt cannot be retried on this screen.
		if (asyncTaskResponse != null) {
			ToastUtil.show(this, getString(R.string.PrivateShareOutAddActivity_2));
			finish();
		} else {
			textView.setClickable(true);
			ToastUtil.show(this, getString(R.string.PrivateShareOutAddActivity_3));
			finish();
		}

	}

	@Override
	protected void onTaskTimeout() {
		super.onTaskTimeout();
		ToastUtil.show(this, getString(R.string.network_error_tip));
	}

	/**
	 * Splits pStr on ';', ',' or both and appends ":permiss" to each trimmed part. Example: "u1;
	 * u2" with permiss 2 becomes "u1:2;u2:2;", and the final split returns {"u1:2", "u2:2"},
	 * because String.split drops the trailing empty string. An empty part, as in "u1;;u2", yields
	 * a bare ":2" entry.
	 */
	public static String[] getEmails(String pStr, int permiss) {
		final String[] strings;
		if (pStr.contains(";") && !pStr.contains(",")) {
			strings = pStr.split(";");
		} else if (pStr.contains(",") && !pStr.contains(";")) {
			strings = pStr.split(",");
		} else if (!pStr.contains(",") && !pStr.contains(";")) {
			strings = new String[] { pStr };
		} else {
			// Mixed separators: the text is split on ';' first and each piece then on ',', so
			// "u1,u2;u3" gives u1, u2 and u3.
			String[] temps = pStr.split(";");

			StringBuffer stringBuffer = new StringBuffer();
			for (String str : temps) {
				if (str.contains(",")) {
					String[] splits = str.split(",");
					for (String s : splits) {
						stringBuffer.append(s.trim()).append(":").append(permiss).append(";");
					}
				} else {
					stringBuffer.append(str.trim()).append(":").append(permiss).append(";");
				}
			}
			return stringBuffer.toString().split(";");
		}

		StringBuffer stringBuffer = new StringBuffer();
		for (String str : strings) {
			stringBuffer.append(str.trim()).append(":").append(permiss).append(";");
		}
		return stringBuffer.toString().split(";");
	}

	public void onCreateClicked(View view) {
		title = EditTextUtil.getText(this, R.id.edt_addPrivateShare_shareName).toString().trim();
		String share_with = EditTextUtil.getText(this, R.id.edt_addPrivateShare_who).toString().trim();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_addPrivateShare);
		// Read-only maps to 1; any other choice, including read-write, maps to 2.
		int permiss = 2;
		if (radioGroup.getCheckedRadioButtonId() == R.id.rb_addPrivateShare_r) {
			permiss = 1;
		} else {
			permiss = 2;
		}

		Log.e("permission add", permiss + "");

		if (!StringUtil.isValid(share_with) || !StringUtil.isValid(title)) {
			ToastUtil.show(this, getString(R.string.PrivateShareOutAddActivity_4));
		} else if (fileIds.length < 1) {
			ToastUtil.show(this, getString(R.string.PrivateShareOutAddActivity_4));
		} else {
			users = getEmails(share_with,permiss);
			// Disabled so the button cannot start a second task while this one runs.
			textView.setClickable(false);
			executeTask(getResources().getInteger(R.integer.time_out), true, new String[] { "share" });
		}
	}

	public void onCancelClicked(View view) {
		finish();
	}
}
