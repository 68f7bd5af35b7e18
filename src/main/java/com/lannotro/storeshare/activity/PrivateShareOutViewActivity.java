/*
 * Shows one outgoing private share and lets its owner change or cancel it. onCreate reads the
 * share, content and folder extras. A single file (folders of 0) only shows its name in a footer,
 * while a folder starts the "load" task. The background task runs "load", "delete" or "update" by
 * name, and onTaskPostExecute acts on the returned name: load fills the recipient box, permission
 * radios and a header row; delete finishes with result code 2; a successful folder update reloads.
 * The permission field carries the loaded value into both the radio choice and the update
 * comparison.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.EditTextUtil;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.lang.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class PrivateShareOutViewActivity extends BaseActivity {

	StoreShareClient client;
	ListView listView;
	BaseAdapter adapter;
	ProgressDialog progressDialog;
	RadioGroup radioGroup;
	RadioButton rdgReadWrite;
	RadioButton rdgReadOnly;
	/**
	 * Toggled by onEditClicked; true while the recipient box and radios are open for editing.
	 */
	private boolean canEdit = false;
	private String title = null;
	private String shareId = null;
	private String contentId = null;
	/**
	 * Last "permission" value seen in the member list; 2 selects read-write in the radios and
	 * anything else selects read-only.
	 */
	private int permission = 0;
	private int folders = 0;
	/**
	 * Concatenation of every "group_data" array from the loaded directory listing, rebuilt on each
	 * successful load.
	 */
	private JSONArray jsonArray;
	private String folderName;
	/**
	 * Header row added by the last load, kept so the next load can remove it instead of stacking a
	 * second one.
	 */
	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_share_view);
		Intent intent = getIntent();
		title = intent.getStringExtra("shareTitle");
		// A missing extra gives 0, so shareId and contentId become "0" rather than null.
		shareId = intent.getIntExtra("shareId", 0) + "";
		contentId = intent.getIntExtra("contentId", 0) + "";
		this.folders = intent.getIntExtra("folders", 0);
		this.folderName = intent.getStringExtra("folderName");
		radioGroup = (RadioGroup) findViewById(R.id.rg_private_share);
		TextViewUtil.setText(this, R.id.txt_Title, title);
		listView = (ListView) findViewById(R.id.lst_privateView);
		rdgReadWrite = (RadioButton) findViewById(R.id.rdg_privateShare_readWrite);
		rdgReadOnly = (RadioButton) findViewById(R.id.rdg_privateShare_readOnly);
		StoreShareApplication app = (StoreShareApplication) this
				.getApplication();
		client = app.getClient();
		// A single file never triggers "load", so the recipient box and radios keep the state the
		// layout gives them.
		if(this.folders==0){//the case of single file 
			View footerView = this.findViewById(R.id.LinearLayout);
			footerView.setVisibility(View.VISIBLE);
			TextView fileText = (TextView)this.findViewById(R.id.txt_file);
			fileText.setText(title);
		}
		else{
			this.executeTask("load");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onTaskPreExecute() {
		super.onTaskPreExecute();
		progressDialog = ProgressDialogUtil.initDialog(
				PrivateShareOutViewActivity.this, getResources().getString(
						R.string.progressTips));
		progressDialog.show();
	}

	@Override
	protected AsyncTaskResponse doTaskInBackground(String... params) {
		AsyncTaskResponse response = new AsyncTaskResponse();
		response.setName(params[0]);
		if ("load".equals(params[0])) {
			JSONArray allInfo;
			try {
				StringBuffer allMails = new StringBuffer();
				allInfo = client.getPrivateShareMembers(shareId);
				Log.e("allInfo", allInfo.toString());

				// An empty member list is turned into an exception so the outer catch marks the
				// load failed and skips the file listing.
				if (allInfo.length() <= 0) {
					throw new Exception();
				}
				if ("0"
						.equals((allInfo.getJSONObject(0).getString("owner")))) {
				}
				// Builds the recipient text from each entry without "owner", preferring email over
				// mobile. Every index but the last gets "; " and a newline, so members a@x and b@y
				// give "a@x; \nb@y".
				for (int i = 0; i < allInfo.length(); i++) {
					try {
						JSONObject object = (JSONObject) allInfo.get(i);
						if (!object.has("owner")) {
							if (object.has("email")) {
								if (i < allInfo.length() - 1)
									allMails.append(object.getString("email"))
											.append("; ").append("\n");
								else
									allMails.append(object.getString("email"));
							} else if (object.has("mobile")) {
								if (i < allInfo.length() - 1)
									allMails.append(object.getString("mobile"))
											.append("; ").append("\n");
								else
									allMails.append(object.getString("mobile"));
							}
						}
						// Any entry, the owner included, can set permission, so the last entry
						// carrying the key wins.
						if (object.has("permission"))
							permission = object.getInt("permission");

						Log.e("detail", allMails.toString());
					} catch (JSONException e) {

						e.printStackTrace();
						// A bad entry marks the response failed, but the loop goes on with the
						// remaining entries.
						response.setException(e);

					}
				}
				// Lists the share's content sorted by name ascending; the result reaches
				// onTaskPostExecute as "dirJsonArray".
				JSONArray dirJsonArray = client.listFiles(contentId, "name",
						"asc", -1, 1000);
				response.put("emails", allMails.toString());
				response.put("dirJsonArray", dirJsonArray);
			} catch (Exception e) {
				e.printStackTrace();
				response.setException(e);
			}
		}

		else if ("delete".equals(params[0])) {
			try {
				client.deletePrivateShare(new String[] { shareId });
				// Renamed so onTaskPostExecute can tell a completed delete apart from a failed
				// request.
				response.setName("afterDelete");
			} catch (HttpException e) {

				e.printStackTrace();
				response.setException(e);

			}
		} else if ("update".equals(params[0])) {
			StringBuffer oldEmail = new StringBuffer();
			int pers = 0;
			String emails = EditTextUtil.getEditTextString(this,
					R.id.edt_privateShare_shareWith).toString().trim();
			// Permission codes sent to the server are 2 for read-write and 1 for read-only, the
			// same values load reads back.
			if (rdgReadWrite.isChecked())
				pers = 2;
			else
				pers = 1;
			String title = EditTextUtil.getTextString(this, R.id.txt_Title);
			if (StringUtil.isValid(emails)) {
				if (!oldEmail.toString().equals(emails)
						|| permission != pers) {
					// Each recipient is sent as "address:permission", so "a@x, b@y" with read-only
					// becomes ["a@x:1", "b@y:1"] after each piece is trimmed.
					if (emails.contains(";") || emails.contains(",")) {
						String everyEmail[] = emails.split("[,;]");
						for (int i = 0; i < everyEmail.length; i++) {
							String ret = StringUtil.trim(everyEmail[i]);
							everyEmail[i] = ret + ":" + pers;
						}
						try {
							client.updatePrivateShare(shareId, new String[0],
									title, null, everyEmail);
						} catch (HttpException e) {

							e.printStackTrace();
							response.setException(e);

						}
					} else {
						// A single address without separators is sent as a one-element array in
						// the same address:permission form.
						String eMail[] = new String[1];
						eMail[0] = emails + ":" + pers;
						try {
							client.updatePrivateShare(shareId, new String[0], title, null, eMail);
						} catch (HttpException e) {

							e.printStackTrace();
							response.setException(e);

						}
					}
				}
			}
		}
		return response;
	}

	@Override
	protected void onTaskPostExecute(AsyncTaskResponse response) {
		super.onTaskPostExecute(response);
		// Dismissed before any branch so the dialog closes on failure as well as on success.
		progressDialog.dismiss();
		// Any failure in the named task, including an empty member list, ends in the same toast
		// with no further change to the screen.
		if (response.getException() != null) {
			ToastUtil.show(this,
					getString(R.string.PrivateShareOutViewActivity_1));
		} else {
			if ("afterDelete".equals(response.getName())) {
				// Result code 2 tells the calling screen that the share was deleted.
				this.setResult(2);
				this.finish();
			}
			// Update keeps its request name, so a successful folder update reloads recipients and
			// permission; single files get no reload.
			if ("update".equals(response.getName()) && folders != 0) {
				executeTask("load");
			}
			if ("load".equals(response.getName())) {

				String shareWith = (String) response.get("emails");
				JSONArray firstObject = (JSONArray) response
						.get("dirJsonArray");
				// Removing the previous header first keeps repeated loads from adding one header
				// per load.
				if (headerView != null) {
					listView.removeHeaderView(headerView);
				}
				// A failed or empty listing still shows the folder name as a bold header, so the
				// share can be identified and cancelled. The recipient box gets whatever text came
				// back, possibly null.
				if (shareWith == null || firstObject == null
						|| firstObject.length() <= 0) {
					/**
					 * load private share error , but i can still display the
					 * docName and delete it
					 * */
					
					Log.e("error", "i get a error info , here is the array i get" +firstObject);
					adapter = null;
					View lineView = this.getLayoutInflater().inflate(
							R.layout.item_private_share, null);
					TextView lineText = (TextView) lineView
							.findViewById(R.id.txt_shareItem);
					lineText.setText(this.folderName);
					lineText.setTextColor(Color.BLACK);
					lineText.setTextSize(15);
					lineText.getPaint().setFakeBoldText(true);
					EditTextUtil.setText(this, R.id.edt_privateShare_shareWith,
							shareWith);
					listView.addHeaderView(lineView);
					headerView = lineView;
					listView.setAdapter(adapter);
					
					
				} else {
					try {
						// Takes the first entry's group_data array itself and appends the other
						// entries' items to it, so entries with 2 and 3 items leave jsonArray with
						// 5.
						for (int i = 0; i < firstObject.length(); i++) {
							if (i == 0) {
								jsonArray = firstObject.getJSONObject(0)
										.getJSONArray("group_data");
							} else {
								JSONArray os = firstObject.getJSONObject(i)
										.getJSONArray("group_data");
								for (int j = 0; j < os.length(); j++) {
									jsonArray.put(os.get(j));
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					EditTextUtil.setText(this, R.id.edt_privateShare_shareWith,
							shareWith);

					// Reflects the permission from the last load; before any member reports one it
					// is 0, which selects read-only.
					if (permission == 2) {
						rdgReadWrite.setChecked(true);

					} else {
						RadioButton check = (RadioButton) findViewById(R.id.rdg_privateShare_readOnly);
						check.setChecked(true);

					}

					// Both branches pass a null adapter, so no rows from jsonArray are shown
					// beneath the header.
					adapter = null;
					View lineView = this.getLayoutInflater().inflate(
							R.layout.item_private_share, null);
					TextView lineText = (TextView) lineView
							.findViewById(R.id.txt_shareItem);
					lineText.setText(this.folderName);
					lineText.setTextColor(Color.BLACK);
					lineText.setTextSize(15);
					lineText.getPaint().setFakeBoldText(false);
					listView.addHeaderView(lineView);
					headerView = lineView;
					listView.setAdapter(adapter);

				}

			}
		}
	}

	/**
	 * Cancels the whole share on the server; the result comes back as "afterDelete".
	 */
	public void onCancelShare(View view) {
		executeTask("delete");
	}

	/**
	 * Works as an Edit/Save toggle and does nothing while the recipient box holds no valid text.
	 */
	public void onEditClicked(final View view) {
		Button cancelBtn = (Button) findViewById(R.id.btn_privateShare_cancel);
		final EditText editText = (EditText) findViewById(R.id.edt_privateShare_shareWith);
		if(StringUtil.isInvalid(editText.getText().toString()))return;
		canEdit = !canEdit;
		// Entering edit mode unlocks the box and radios, relabels the control "Save" and hides
		// cancel, so the share cannot be deleted mid-edit.
		if (canEdit) {
			editText.setEnabled(true);

			TextViewUtil.setText(this, R.id.txt_privateShare_edit, "Save");
			cancelBtn.setVisibility(View.INVISIBLE);
			rdgReadWrite.setEnabled(true);
			rdgReadOnly.setEnabled(true);
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Disables the clicked Edit/Save view whenever the box is emptied, so an empty
					// recipient list cannot be saved.
					if (s.length() <= 0) {
						view.setEnabled(false);
					} else {
						view.setEnabled(true);
					}
				}
			});

		} else {
			// Leaving edit mode locks the controls again and restores "Edit" and the cancel
			// button, then sends the update.
			editText.setEnabled(false);
			rdgReadWrite.setEnabled(false);
			rdgReadOnly.setEnabled(false);
			cancelBtn.setVisibility(View.VISIBLE);
			TextViewUtil.setText(this, R.id.txt_privateShare_edit, "Edit");
			executeTask("update");
		}
	}

	public void onBackClick(View view) {
		// Closes the screen without setting a result.
		this.finish();
	}
}
