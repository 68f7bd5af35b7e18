/*
 * Shows the private shares the signed-in user has created and opens one for viewing. onStart runs
 * the "start" task, which fetches the list through the client, and shows a spinner dialog that
 * onTaskPostExecute dismisses. The adapter stores each row's JSON object as its view tag, and the
 * click listener reads it back to fill the extras for PrivateShareOutViewActivity. That screen is
 * started with request code 1, and a result code of 2 from it triggers another fetch.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.util.NetWorkUtils;
import com.landatro.android.adapter.JSONArrayAdapter;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.ImageViewUtil;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.http.HttpException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class PrivateShareOutListActivity extends BaseActivity {
	StoreShareClient client;
	BaseAdapter listAdapter;
	ProgressDialog processDialog;
	TextView noPrivateShares;
	TextView noPrivateSharesInfo;
	ListView listView;

	/**
	 * One formatter serves every row; it is static, so it is shared across instances too.
	 */
	static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	boolean selectMode = false;
	private android.widget.LinearLayout mNoContextUI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_private_share);
		noPrivateShares = (TextView) findViewById(R.id.no_private_shares);
		mNoContextUI = (LinearLayout) findViewById(R.id.no_context_view4);
		noPrivateSharesInfo = (TextView) findViewById(R.id.no_private_shares_info);
		listView = (ListView) findViewById(R.id.list_privateShare_byMe);
		listView.setOnItemClickListener(new ListViewItemClickListener());
		client = ((StoreShareApplication) getApplication()).getClient();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// initDialog runs after the task is queued and shows the spinner that onTaskPostExecute
		// dismisses.
		executeTask(getResources().getInteger(R.integer.time_out), true, new String[] { "start" });
		initDialog();
	}

	public void initDialog() {
		processDialog = new ProgressDialog(this);
		processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		processDialog.setIcon(android.R.drawable.ic_menu_info_details);
		processDialog.setMessage(getResources().getString(R.string.progressTips));
		processDialog.show();
	}

	@Override
	protected AsyncTaskResponse doTaskInBackground(String... params) {
		AsyncTaskResponse asyncTaskResponse = null;
		String taskPhase = params[0];
		// Only "start" does any work; any other phase returns null.
		if ("start".equals(taskPhase)) {
			try {
				JSONArray myJsonArray = client.listPrivateShareOut();
				asyncTaskResponse = new AsyncTaskResponse();
				asyncTaskResponse.put("json", myJsonArray);
			} catch (HttpException e) {
				// Failures leave the response null, which onTaskPostExecute reports with a toast.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return asyncTaskResponse;
	}

	@Override
	protected void onTaskPostExecute(AsyncTaskResponse asyncTaskResponse) {
		super.onTaskPostExecute(asyncTaskResponse);
		processDialog.dismiss();
		// The list is shown only when a response came back and the network is usable at this
		// moment; otherwise an error toast appears.
		if (asyncTaskResponse != null && NetWorkUtils.isNetworkUsable(this)) {
			JSONArray myarray = (JSONArray) asyncTaskResponse.get("json");

			// An empty array shows the placeholder, and the adapter is still set so the list is
			// emptied.
			if (myarray.length() == 0) {
				mNoContextUI.setVisibility(View.VISIBLE);
				noPrivateShares.setText(R.string.no_private_shared);
				noPrivateSharesInfo.setText(R.string.no_private_shared_info);
			} else {
				mNoContextUI.setVisibility(View.GONE);
			}

			listAdapter = new JSONArrayAdapter(PrivateShareOutListActivity.this,
					R.layout.item_checkbox_textview, myarray) {
				@Override
				public void fillView(ViewGroup parent, View view, JSONObject obj, int idx) {

					// The tag carries the row's JSON to ListViewItemClickListener, which has no
					// other source for it.
					view.setTag(obj);
					try {
						ImageViewUtil.setImageSrcId(view, R.id.img_item_shareType,
								R.drawable.private_share_normal);
						TextViewUtil.setText(view, R.id.txt_title, obj.getString("share_link_title"));
						// Converts seconds to milliseconds; the long operand keeps the product
						// from overflowing the int range.
						long share_link_date = obj.getInt("share_link_date");
						Date date1 = new Date(share_link_date * 1000);
						String formateDate = format.format(date1);
						TextViewUtil.setText(view, R.id.txt_summary, "shared on:" + formateDate);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			listView.setAdapter(listAdapter);
		} else {
			ToastUtil.show(this, getString(R.string.PrivateShareOutListActivity_1));
		}
	}

	@Override
	protected void onTaskTimeout() {
		super.onTaskTimeout();
		ToastUtil.show(this, getString(R.string.network_error_tip));
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call below, and 2 is the result code
		// that asks for the list to be reloaded.
		if (requestCode == 1 && resultCode == 2) {
			// This reload uses no timeout and does not recreate the dialog.
			executeTask(new String[] { "start" });
		}
	}

	class ListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// Reads the JSONObject that fillView stored as the row's tag.
			JSONObject object = (JSONObject) view.getTag();
			Intent intent = new Intent(PrivateShareOutListActivity.this,
					PrivateShareOutViewActivity.class);
			try {
				intent.putExtra("shareTitle", object.getString("share_link_title"));
				intent.putExtra("shareId", object.getInt("share_link_id"));
				// Missing content fields fall back to "" or 0 instead of throwing; only the title
				// and id are required.
				intent.putExtra("folderName", object.optString("share_link_content", ""));
				intent.putExtra("contentId", object.optInt("share_content_id"));
				String type = object.optString("share_content_type");
				// folders is 1 for a "Directory" share and 0 for any other type.
				intent.putExtra("folders", (type.equals("Directory") ? 1 : 0));
				startActivityForResult(intent, 1);
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON error is shown to the user as the exception text.
				ToastUtil.show(PrivateShareOutListActivity.this, e.toString());
			}

		}
	}

}
