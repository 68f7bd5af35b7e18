/*
 * Shows the contents of one public share, identified by the title and publicKey extras, and lets
 * the user delete that share. Both jobs run through the base activity's task. The first parameter
 * chooses loading or deleting in doTaskInBackground, which names the response "afterLoad" or
 * "afterDelete". onTaskPostExecute branches on that name to bind rows or close the screen. A
 * finished delete sets result code 2 so the caller reloads its list.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.util.IconUtl;
import com.lannotro.storeshare.util.LocalIconCache;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.lannotro.storeshare.view.FileIconView;
import com.landatro.android.adapter.JSONArrayAdapter;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.lang.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class PublicShareViewActivity extends BaseActivity {

    ListView listView;

    ProgressDialog progressDialog;

    private TextView titleView;

    private StoreShareClient client;

    private String title = null;

    private String publicKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_share_view);
        listView = (ListView) findViewById(R.id.list_publicShareView);
        StoreShareApplication application = (StoreShareApplication) getApplication();
        client = application.getClient();

        // Either extra may be null if the launching intent lacks it; a null title leaves the
        // layout's title view as it is.
        title = getIntent().getStringExtra("title");
        publicKey = getIntent().getStringExtra("publicKey");

        if (title != null) {
            titleView = (TextView) findViewById(R.id.txt_Title);
            titleView.setText(title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.progressDialog = ProgressDialogUtil.initDialog(this, getResources().getString(R.string.progressTips));
        // The "load" parameter routes doTaskInBackground to the fetch branch, and since onStart
        // runs on every return to the foreground, the contents are refetched each time.
        executeTask(
                getResources().getInteger(R.integer.time_out), true, "load"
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
        // params[0] must be present; any value other than "load" or "delete" yields an unnamed,
        // error-free response that onTaskPostExecute ignores apart from dismissing the dialog.
        if (params[0].equals("load")) {
            try {
                JSONArray jsonArray = client.getPublicShareContent(publicKey);
                response.setName("afterLoad");
                response.put("array", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
                response.setException(e);
            }
        } else if ("delete".equals(params[0])) {
            try {
                // An invalid key skips the server call but still reaches "afterDelete", so the
                // screen closes with result 2 either way.
                if (StringUtil.isValid(publicKey)) {
                    client.deletePublicShare(publicKey);
                }
            } catch (HttpException e) {
                e.printStackTrace();
                response.setException(e);
                return response;
            }
            response.setName("afterDelete");
        }
        return response;
    }

    @Override
    protected void onTaskPostExecute(AsyncTaskResponse response) {
        super.onTaskPostExecute(response);
        progressDialog.dismiss();
        if (response != null) {
            // True for any non-null exception, so every failure, load or delete, shows the same
            // toast and the screen stays open.
            if (response.getException() instanceof Exception) {
                ToastUtil.show(this, this.getResources().getString(R.string.exception));
            } else if ("afterLoad".equals(response.getName())) {
                JSONArray jsonArray = (JSONArray) response.get("array");
                JSONArrayAdapter adapter = new JSONArrayAdapter(PublicShareViewActivity.this, R.layout.item_public_share, jsonArray) {
                    @Override
                    public void fillView(ViewGroup parent, View view, JSONObject obj, int position) {
                        try {
                            FileIconView img = (FileIconView) view.findViewById(R.id.img_shareItem);
                            String fileName = obj.getString("name");
                            // The text after the last dot picks the icon, e.g. "photo.jpg" gives
                            // "jpg"; a name with no dot is drawn as a folder.
                            if (fileName.contains(".")) {
                                String suffixName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                                int resId = IconUtl.getIconResId(suffixName);
                                // A positive id is used directly; -1 and -2 first show the image
                                // or video placeholder and then pass the item's id to the view;
                                // any other result sets no icon on this row.
                                if (resId > 0) {
                                    img.setIcon(LocalIconCache.getInstance().setupIcon(resId));
                                } else if (resId == -1) {
                                    img.setIcon(LocalIconCache.getInstance().setupIcon(R.drawable.fic_image));
                                    img.setIcon(obj.getInt("id"));
                                } else if (resId == -2) {
                                    img.setIcon(LocalIconCache.getInstance().setupIcon(R.drawable.fic_video));
                                    img.setIcon(obj.getInt("id"));
                                }
                            } else {
                                img.setResIcon(R.drawable.fic_folder);
                                // Folder rows get a fixed 70 by 70 pixel size and a 17 pixel left
                                // padding.
                                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(70, 70);
                                img.setLayoutParams(ll);
                                img.setPadding(17, 0, 0, 0);
                            }
                            TextView textView = (TextView) view.findViewById(R.id.txt_shareItem);
                            textView.setText(fileName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                listView.setAdapter(adapter);
            } else if ("afterDelete".equals(response.getName())) {
                // Result code 2 is what PublicShareListActivity checks before refetching its list.
                setResult(2);
                finish();
            }
        }
    }

    @Override
    protected void onTaskTimeout() {
        super.onTaskTimeout();
        ToastUtil.show(this, getString(R.string.network_error_tip));
    }

    public void onCancelPublicShare(View view) {
        // Unlike the call in onStart, this one passes no timeout arguments.
        executeTask("delete");
    }

    public void onBackClicked(View view) {
        finish();
    }
}
