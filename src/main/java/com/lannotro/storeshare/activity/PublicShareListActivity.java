/*
 * Shows the user's public shares as a list, fetched through the application's client on a
 * background task each time the screen starts. onStart builds the progress dialog and starts the
 * task. onTaskPreExecute shows the dialog, doTaskInBackground stores the fetched JSON array under
 * "jsonArray", and onTaskPostExecute reads it back, shows either the empty-state views or the
 * rows, and binds an adapter. Each row carries its JSON object as its view tag, which the click
 * listener reads to open that share's detail screen. A result code of 2 from that screen triggers
 * another fetch.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.util.NetWorkUtils;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.landatro.android.adapter.JSONArrayAdapter;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class PublicShareListActivity extends BaseActivity {

    /**
     * Static, so one client reference is shared by every instance of this activity and is
     * reassigned from the application each time one is created.
     */
    private static StoreShareClient client;

    ListView listView;

    BaseAdapter listAdapter;

    ProgressDialog progressDialog;

    /**
     * Chooses what a row tap does: false opens the share, true toggles the row's check box
     * instead.
     */
    private boolean canSelect = false;

    TextView noPublicShares;

    private LinearLayout mNoContextUI;

    TextView noPublicSharesInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.public_share_list);
        noPublicShares = (TextView) findViewById(R.id.no_public_shares);
        mNoContextUI = (LinearLayout) findViewById(R.id.no_context_view2);
        noPublicSharesInfo = (TextView) findViewById(R.id.no_public_shares_info);
        StoreShareApplication application = (StoreShareApplication) getApplication();
        client = application.getClient();

        listView = (ListView) findViewById(R.id.list_publicShare);

        listView.setOnItemClickListener(new ItemClicked());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new dialog is built on every start, because onStart, unlike onCreate, runs again each
        // time the activity comes back to the foreground, so the list is refetched then too.
        this.progressDialog = ProgressDialogUtil.initDialog(this, getResources().getString(R.string.progressTips));
        executeTask(
                getResources().getInteger(R.integer.time_out), true
        );
    }

    @Override
    protected void onTaskPreExecute() {
        super.onTaskPreExecute();
        progressDialog.show();
    }

    @Override
    protected AsyncTaskResponse doTaskInBackground(String... params) {
        AsyncTaskResponse response = new AsyncTaskResponse();

        try {
            // Any failure is kept in the response rather than thrown, so onTaskPostExecute decides
            // how to report it.
            response.setObject("jsonArray", client.listPublicShare());
        } catch (Exception e) {
            e.printStackTrace();
            response.setException(e);
        }
        return response;
    }

    @Override
    protected void onTaskPostExecute(AsyncTaskResponse response) {
        Exception exception = response.getException();
        // An error toast appears only when the network is usable, with a ParseException getting
        // its own message. With no usable network an exception falls through to the else branch,
        // where the array check decides what is shown.
        if (exception != null && NetWorkUtils.isNetworkUsable(this)) {
            progressDialog.dismiss();
            if (exception instanceof ParseException) {
                ToastUtil.show(this, this.getString(R.string.PublicShareListActivity_1));
            } else {
                ToastUtil.show(this, this.getString(R.string.PublicShareListActivity_2));
            }
        } else {
            progressDialog.dismiss();
            JSONArray jsonArray = (JSONArray) response.get("jsonArray");
            // Without an array nothing is bound, and any adapter from an earlier load stays in
            // place.
            if (jsonArray == null) {
                return;
            }
            // An empty array shows the no-content container with both messages and a non-empty one
            // hides the container; the adapter is bound in both cases.
            if (jsonArray.length() == 0) {
                mNoContextUI.setVisibility(View.VISIBLE);
                noPublicShares.setText(R.string.no_public_shared);
                noPublicShares.setVisibility(View.VISIBLE);
                noPublicSharesInfo.setText(R.string.no_public_shared_info);
                noPublicSharesInfo.setVisibility(View.VISIBLE);
            } else {
                mNoContextUI.setVisibility(View.GONE);
            }
            listAdapter = new JSONArrayAdapter(PublicShareListActivity.this, R.layout.item_checkbox_textview, jsonArray) {
                // One formatter per adapter, using the device's default time zone and locale.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                @Override
                public void fillView(ViewGroup parent, View view, JSONObject obj, int position) {
                    // Stored so that ItemClicked can read the row's title and publickey back from
                    // the tapped view.
                    view.setTag(obj);
                    try {
                        //fill the Title to List
                        TextViewUtil.setText(view, R.id.txt_title, obj.getString("title"));
                        // The date arrives in seconds; casting to long before multiplying keeps
                        // the milliseconds from overflowing int, e.g. 1,000,000,000 s becomes
                        // 1,000,000,000,000 ms, far past int's 2,147,483,647.
                        long timeValue = (long) obj.getInt("date") * 1000;
                        Date date = new Date(timeValue);
                        String dateString = format.format(date);
                        //fill the date info to list
                        TextViewUtil.setText(view, R.id.txt_summary, "shared on:" + dateString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            listView.setAdapter(listAdapter);
        }
    }

    @Override
    protected void onTaskTimeout() {
        super.onTaskTimeout();
        ToastUtil.show(this, getString(R.string.network_error_tip));
    }

    public void onBackClick(View view) {
        finish();
    }

    class ItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (canSelect == false) {
                JSONObject jsonObject = (JSONObject) view.getTag();
                Intent intent = new Intent(PublicShareListActivity.this, PublicShareViewActivity.class);
                try {
                    //set the intent title
                    intent.putExtra("title", jsonObject.getString("title"));
                    //set the publickey
                    intent.putExtra("publicKey", jsonObject.getString("publickey"));
                    // Request code 1 is what onActivityResult checks for.
                    startActivityForResult(intent, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // selection mode: toggle the item's check box
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.ck_check);
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request code 1 and result code 2, which PublicShareViewActivity sets after a
        // delete, must match before the list is fetched again, this time with no timeout
        // arguments.
        boolean flag = requestCode == 1;
        flag &= resultCode == 2;
        if (flag) {//delete Public Share
            executeTask();
        }
    }
}
