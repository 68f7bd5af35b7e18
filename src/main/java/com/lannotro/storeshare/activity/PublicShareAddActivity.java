/*
 * Creates a public link share for the files passed in as "ids" and "fileTypes". The create control
 * is clickable only while the typed share name is non-blank. Clicking it stores the name in title
 * and runs the background task, which creates the share, builds a link from the portal URL and the
 * returned key, and returns that link. On success the link and name go to
 * PublicShareAddSuccessActivity and this screen closes; on failure a toast appears and create
 * becomes clickable again.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.EditTextUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.lang.StringUtil;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class PublicShareAddActivity extends BaseActivity {

    private StoreShareClient client;
    TextView createText;
    ProgressDialog progressDialog;
    /**
     * Parallel arrays from the caller, passed unchanged to shareToPublic together with fileTypes.
     */
    String[] ids;
    String[] fileTypes;
    /**
     * Share name captured at click time and read by the background task.
     */
    String title;
    EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_public_share);
        StoreShareApplication app = (StoreShareApplication) this.getApplication();
        client = app.getClient();
        Intent intent = getIntent();
        ids = intent.getStringArrayExtra("ids");
        fileTypes = intent.getStringArrayExtra("fileTypes");
        createText = (TextView) findViewById(R.id.txt_addPublicShare_create);
        content = (EditText) findViewById(R.id.edt_addPublicShare_shareName);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that text made only of spaces keeps create disabled and grey.
                if (StringUtil.isValid(content.getText().toString().trim())) {
                    createText.setClickable(true);
                    createText.setTextColor(Color.BLACK);
                    createText.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.select));
                } else {
                    createText.setClickable(false);
                    createText.setTextColor(getResources().getColor(R.color.selecor_color));
                    createText.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.gray_bg));
                }
            }
        });
    }

    @Override
    protected AsyncTaskResponse doTaskInBackground(String... params) {
        String key;
        // stays null on any failure, which onTaskPostExecute reports
        AsyncTaskResponse response = null;
        try {
            // The returned key becomes the last part of the link built below.
            key = client.shareToPublic(ids, fileTypes, "", title, "");
            try {
                JSONObject jobject = client.getLinkURLInfo();
                // A portal value P and key K give the link P/link/view/K.
                String url = jobject.getString("WEB_PORTAL_URL") + "/link/view/" + key;
                response = new AsyncTaskResponse();
                response.put("url", url);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (HttpException e) {

        }
        return response;
    }

    @Override
    protected void onTaskPreExecute() {

        super.onTaskPreExecute();
        progressDialog = ProgressDialogUtil.initDialog(PublicShareAddActivity.this, getResources()
                .getString(R.string.progressTips));
        progressDialog.show();

    }

    @Override
    protected void onTaskPostExecute(AsyncTaskResponse response) {
        super.onTaskPostExecute(response);
        // Dismissed first so the dialog closes whichever branch follows.
        progressDialog.dismiss();
        if (response != null) {
            String url = (String) response.get("url");
            Intent intent1 = new Intent(PublicShareAddActivity.this,
                PublicShareAddSuccessActivity.class);
            intent1.putExtra("url", url);
            // The name passed on is trimmed, while title was sent to the server untrimmed.
            String shareName = content.getText().toString().trim();
            intent1.putExtra("shareName", shareName);
            startActivity(intent1);
            this.finish();

        } else {
            ToastUtil.show(this, getString(R.string.PublicShareAddActivity_1));
            // Made clickable again because onCreateShareClick disabled it before starting the
            // task.
            createText.setClickable(true);
        }
    }

    @Override
    protected void onTaskTimeout() {
        super.onTaskTimeout();
        // Adds a network toast on top of the base timeout handling.
        ToastUtil.show(this, getString(R.string.netTip));
    }

    public void onCreateShareClick(View view) {
        // Disabled first to block a second tap while the request runs. If title is not valid, no
        // task starts and create stays unclickable until the text changes again.
        createText.setClickable(false);
        title = EditTextUtil.getEditTextString(this, R.id.edt_addPublicShare_shareName).toString();
        // The task name "add" is not checked by doTaskInBackground, which always creates a share.
        if (StringUtil.isValid(title))
            executeTask(30000, true, "add");
    }

    public void onCancelClicked(View view) {
        this.finish();
    }

}
