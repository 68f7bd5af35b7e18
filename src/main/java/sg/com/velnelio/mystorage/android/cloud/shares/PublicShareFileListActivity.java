package sg.com.velnelio.mystorage.android.cloud.shares;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * The files of one of the user's public links (extras link_id and link_name).
 */
public class PublicShareFileListActivity extends FragmentActivity {

    private List<FileResponse> mFiles = new ArrayList<FileResponse>();
    private View mProgressBar;
    private View mEmptyView;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_share_file_list);

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("link_name"));
        findViewById(R.id.dropdown).setVisibility(View.INVISIBLE);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mProgressBar = findViewById(R.id.loading_bar);
        mEmptyView = findViewById(R.id.empty_text);

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mFiles.size();
            }

            @Override
            public Object getItem(int position) {
                return mFiles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(PublicShareFileListActivity.this)
                            .inflate(R.layout.hs_item_listview_photo, parent, false);
                    view.findViewById(R.id.hs_file_checkbox_area).setVisibility(View.GONE);
                }
                FileResponse file = mFiles.get(position);
                Utils.setThumbnail((ImageView) view.findViewById(R.id.thumbnail), file);
                ((TextView) view.findViewById(R.id.item_title)).setText(file.getName());
                String time = Utils.getFormatTime(Long.parseLong(file.getModifiedTime()) * 1000);
                ((TextView) view.findViewById(R.id.item_info)).setText(file.isDirectory() ? time
                        : getString(R.string.file_detail_text, Utils.getDisplaySize(file.getSize()), time));
                return view;
            }
        };
        ((ListView) findViewById(R.id.filelist)).setAdapter(mAdapter);

        new LoadLinkFilesTask().execute(getIntent().getLongExtra("link_id", -1));
    }

    private class LoadLinkFilesTask extends AsyncTask<Long, Void, List<FileResponse>> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<FileResponse> doInBackground(Long... params) {
            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager == null) {
                return null;
            }
            try {
                return clientManager.getLinkClient().listLinkFiles(params[0]);
            } catch (SNCClientException e) {
                int errCode = e.getStatusCode();
                // These two status codes send the user to log in again
                if (errCode == NetConfs.INVALID_USER_TOKEN || errCode == NetConfs.AUTH_USER_FAILED) {
                    CommonManager.relogin(PublicShareFileListActivity.this, e.getMessage());
                } else {
                    Utils.toastErrorMessage(PublicShareFileListActivity.this, e);
                }
            } catch (Exception e) {
                Utils.toastErrorMessage(PublicShareFileListActivity.this, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<FileResponse> files) {
            mProgressBar.setVisibility(View.GONE);
            if (files != null) {
                mFiles.addAll(files);
                mAdapter.notifyDataSetChanged();
            }
            mEmptyView.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
