/*
 * Lists private shares that other users have shared with the signed-in account, and opens one on
 * tap or from a long-press menu that also offers leaving the share. Each background job is a
 * single command string passed to executeTask: "load" fetches the list, "leaveTask,<member_id>"
 * leaves the share and then refetches, and "getInfo,<share_link_id>" finds the share's root
 * content id and the caller's permission. doTaskInBackground fills an AsyncTaskResponse.
 * onTaskPostExecute then either rebuilds the list, when the response carries a "jsonArray", or
 * starts PrivateShareInViewActivity for a "view" response. The jsonArray field is written by the
 * background job and read by the click handlers, so row positions map straight onto it.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.landatro.android.adapter.JSONArrayAdapter;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.ImageViewUtil;
import com.landatro.android.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class PrivateShareInListActivity extends BaseActivity {
	JSONArrayAdapter adapter;
	/**
	 * Last list fetched from the server, the same array the adapter is built from; click and
	 * context-menu positions index into it.
	 */
	JSONArray jsonArray;
	TextView noSharesFromOthers;
	TextView noSharesFromOthersInfo;
	ListView listView;
	StoreShareClient client;
	ProgressDialog progressDialog;
	/**
	 * Title of the share being opened. The click handlers set it before the getInfo task, and it
	 * is passed on as the "Title" extra.
	 */
	String title;
	/**
	 * Caller's permission on the share being opened, reset to 1 during each getInfo lookup; it is
	 * static, so all instances share one value.
	 */
	static int permission = 1;
	private LinearLayout mNoContextUI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_share);
		noSharesFromOthers = (TextView) findViewById(R.id.no_shares_from_others);
		mNoContextUI = (LinearLayout) findViewById(R.id.no_context_view3);
		noSharesFromOthersInfo = (TextView) findViewById(R.id.no_shares_from_others_info);
		StoreShareApplication application = (StoreShareApplication) getApplication();
		client = application.getClient();
		listView = (ListView) findViewById(R.id.list_otherShareWithMe);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				try {
					// Position i indexes jsonArray directly: tapping the third row reads element 2
					// and builds the command "getInfo,<id>".
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int shareId = jsonObject.getInt("share_link_id");
					title = jsonObject.getString("share_link_title");
					executeTask(new String[] { "getInfo," + shareId });

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		registerForContextMenu(listView);

	}

	/**
	 * Item ids for the context menu; they are final constants so they can serve as switch case
	 * labels below.
	 */
	final int idView = 1;
	final int idLeave = 2;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The long-pressed row's position comes from the adapter context menu info.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		JSONObject object = null;
		switch (item.getItemId()) {
		case idView:
			try {
				object = (JSONObject) jsonArray.getJSONObject(menuInfo.position);
				int shareId = object.getInt("share_link_id");
				title = object.getString("share_link_title");
				// Unlike a plain tap, this path passes the configured timeout and true to
				// executeTask.
				executeTask(getResources().getInteger(R.integer.time_out), true, new String[] { "getInfo," + shareId });

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case idLeave:
			try {
				// Leaving uses the row's member_id rather than its share id.
				object = (JSONObject) jsonArray.get(menuInfo.position);
				int member_id = object.getInt("member_id");
				executeTask(new String[] { "leaveTask," + member_id });

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Registers the view and leave items under the ids matched in onContextItemSelected.
		menu.add(0, idView, 1, getString(R.string.PrivateShareInListActivity_1));
		menu.add(0, idLeave, 1, getString(R.string.PrivateShareInListActivity_2));
		menu.setHeaderTitle(getString(R.string.PrivateShareInListActivity_3));
	}

	@Override
	protected void onTaskPreExecute() {
		super.onTaskPreExecute();
		// progressDialog is built in onStart, which runs before any click can start a task.
		progressDialog.show();
	}

	// Run task when task is being executed
	@Override
	protected AsyncTaskResponse doTaskInBackground(String... params) {
		AsyncTaskResponse atr = new AsyncTaskResponse();
		String param = params[0];
		if ("load".equals(params[0])) {
			try {
				jsonArray = client.listPrivateShareIn();
				atr.put("jsonArray", jsonArray);
				Log.e("listPrivateShareIn", jsonArray.toString());
				return atr;
			} catch (Exception e) {
				e.printStackTrace();
				atr.setException(e);
				return atr;
			}
		} else {
			if (param.contains("leaveTask")) {
				// Takes the text after the last comma, so "leaveTask,17" yields "17".
				String member_id = param.substring(param.lastIndexOf(",") + 1, param.length());
				try {
					client.leavePrivateShare(member_id);
					// The list is refetched after leaving. If either call fails, the exception is
					// recorded and the previous jsonArray is still returned.
					jsonArray = client.listPrivateShareIn();

				} catch (Exception e) {
					atr.setException(e);
					e.printStackTrace();
				}
				atr.put("jsonArray", jsonArray);
				return atr;
			} else if (param.contains("getInfo")) {
				String share_link_id = param.substring(param.lastIndexOf(",") + 1, param.length());
				try {
					JSONArray memberInfo = client.getPrivateShareInInfo(share_link_id);
					Log.e("memberInfo", memberInfo.toString());
					// Only the first info entry is used; its share_content_id becomes the folder
					// id to open.
					JSONObject obj = memberInfo.getJSONObject(0);
					int parentId = obj.getInt("share_content_id");
					Log.e("parentId", "" + parentId);
					atr.put("id", parentId);
					// Naming the response "view" and leaving out "jsonArray" sends
					// onTaskPostExecute to its open-share branch.
					atr.setName("view");

					// This local jsonArray shadows the field, so the member list does not replace
					// the displayed shares.
					JSONArray jsonArray = client.getPrivateShareMembers(share_link_id);
					Log.e("getPrivateShareMembers", "" + jsonArray.toString());
					JSONObject accountObj = client.getAccountInfo();
					Log.e("getAccountInfo", accountObj.toString());
					String mobileStr = null;
					if (accountObj.has("mobile")) {
						mobileStr = accountObj.getString("mobile");
						if (mobileStr == null || "null".equals(mobileStr)) {
							mobileStr = null;
						}
					}
					// A usable email overrides the mobile number; the string "null" counts as
					// absent for both.
					if (accountObj.has("email")) {
						String emailStr = accountObj.getString("email");
						if (emailStr != null && !"null".equals(emailStr)) {
							mobileStr = emailStr;
						}
					}
					Log.e("mobile src", mobileStr + "");
					// The default is 1. The loop keeps the permission of the last member whose
					// email matches the account's identifier, ignoring case. With no identifier,
					// equalsIgnoreCase(null) is false and 1 stays.
					permission = 1;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject ob = jsonArray.getJSONObject(i);
						if (ob.has("permission") && ob.optString("email").equalsIgnoreCase(mobileStr)) {
							permission = ob.getInt("permission");
						}
					}
					return atr;

				} catch (Exception e) {
					e.printStackTrace();
					atr.setException(e);
					return atr;
				}
			}
		}
		// Reached only for a command that is none of the three known forms.
		return null;
	}

	@Override
	protected void onTaskPostExecute(AsyncTaskResponse result) {

		progressDialog.dismiss();
		// A null result, from an unknown command, does nothing beyond dismissing the dialog.
		if (result != null) {
			if (result.getException() != null) {
				ToastUtil.show(this, getResources().getString(R.string.exception));
			} else {
				// Present only for load and leave results; getInfo results leave it null.
				final JSONArray jsonArray = (JSONArray) result.get("jsonArray");
				if (jsonArray != null) {
					// An empty list shows the placeholder view with its two texts; otherwise the
					// placeholder is hidden.
					if (jsonArray.length() == 0) {
						mNoContextUI.setVisibility(View.VISIBLE);
						noSharesFromOthers.setText(R.string.no_shares_from_others);
						noSharesFromOthersInfo.setText(R.string.no_shares_from_others_info);
					} else {
						mNoContextUI.setVisibility(View.GONE);
					}
				}
				if (jsonArray != null) {
					adapter = new JSONArrayAdapter(PrivateShareInListActivity.this,
							R.layout.item_checkbox_textview, jsonArray) {

						@Override
						public void fillView(ViewGroup parent, View view, JSONObject jsonObject, int idx) {

							ImageViewUtil.setImageSrcId(view, R.id.img_item_shareType, R.drawable.other_share_normal);

							try {
								TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
								txt_title.setText(jsonObject.getString("share_link_title"));

								// share_link_date is in seconds, and multiplying the long by 1000
								// gives milliseconds for Date; for example, 90 becomes 90000.
								long share_link_date = jsonObject.getInt("share_link_date");
								Date date1 = new Date(share_link_date * 1000);
								// A new formatter is built for each row.
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String formateDate = format.format(date1);
								TextView summary = (TextView) view.findViewById(R.id.txt_summary);
								summary.setText("shared on:" + formateDate);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					listView.setAdapter(adapter);
				} else {

					// Open path: the root folder id goes into a Bundle, which is passed as both
					// the table and the gallery load parameters.
					if ("view".equals(result.getName())) {
						int parentId = result.getInt("id");
						Log.e("parentId", parentId + "");
						Bundle b = new Bundle();
						b.putString("RootDirId", String.valueOf(parentId));
						b.putString("SortName", "name");
						b.putInt("LoadDataType", 0);
						Intent intent = new Intent(this, PrivateShareInViewActivity.class);
						if(title == null){
							title = "Other Share With me";
						}
						intent.putExtra("Title", title);
						// permission holds the static value set by the last getInfo task.
						intent.putExtra("permission", permission);
						Log.e("send permission",permission+"");
						intent.putExtra("LoadDataParamsTableStyle", b);
						intent.putExtra("LoadDataParamsGalleryStyle", b);
						startActivity(intent);
					}
				}
			}
		}

	}

	@Override
	protected void onTaskTimeout() {
		super.onTaskTimeout();
		ToastUtil.show(this, getString(R.string.network_error_tip));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start recreates the dialog and reloads the list, so the list is refreshed on
		// returning from the view screen.
		progressDialog = ProgressDialogUtil.initDialog(this, getResources().getString(R.string.progressTips));
		executeTask(new String[] { "load" });

	}

	public void onBack(View view) {
		finish();
	}

}
