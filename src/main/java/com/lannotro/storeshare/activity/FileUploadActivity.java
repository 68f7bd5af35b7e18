/*
 * Lists finished and unfinished uploads in one list, with running uploads shown alongside them.
 * getAllRecord merges the records returned by DatabaseHelper with the records of the proxies in
 * UploadFileService.proxyList and passes them to UploadListAdapter. The adapter reorders them into
 * three parts: records not yet uploaded, one separator row, and uploaded records. A receiver
 * registered in onCreate and unregistered in onDestroy reruns getAllRecord on every
 * upload-complete broadcast, so the list is rebuilt instead of patched. Rows of running uploads
 * get a progress bar bound through ProgressProxyUtil to the first proxy, which is unbound before
 * each reload and on destroy.
 */
package com.lannotro.storeshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.datamodel.FileUploadRecord;
import com.lannotro.storeshare.db.DatabaseHelper;
import com.lannotro.storeshare.service.UploadFileService;
import com.lannotro.storeshare.service.UploadFileService.FileUploadProxy;
import com.lannotro.storeshare.util.IconUtl;
import com.lannotro.storeshare.util.LocalIconCache;
import com.lannotro.storeshare.util.ProgressProxyUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import sg.com.velnelio.mystorage.android.R;

public class FileUploadActivity extends BaseActivity {

    /**
     * Action the receiver below filters on; any broadcast with this action makes the activity
     * reload the whole list.
     */
    public static final String ACTION_UPLOADFILE_COMPLETE = "com.lannotro.storeshare.UPLOADFILECOMPLETE";

	private DatabaseHelper databaseHelper;
	private LocalIconCache localIconCache;
	private ListView uploadList;
	private UploadListAdapter uploadListAdapter;
	/**
	 * First proxy of the service's running-upload list at the last reload, or null if none has run
	 * yet; the adapter binds progress bars to it, so it must be unbound before it is replaced.
	 */
	private FileUploadProxy mProxy;
    /**
     * Same list object as UploadFileService.proxyList, reassigned at each reload rather than
     * copied.
     */
    private Vector<FileUploadProxy> proxyList;
	private UploadFileReceiver uploadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_list);
        this.databaseHelper = ((StoreShareApplication) getApplication()).getDataBaseHelper();
		uploadList = (ListView) findViewById(R.id.list);
		uploadListAdapter = new UploadListAdapter(null);
		uploadList.setAdapter(uploadListAdapter);
		uploadList.setOnCreateContextMenuListener(this);
		// The adapter must exist before this call, because getAllRecord pushes its data straight
		// into it.
		getAllRecord();
		uploadReceiver = new UploadFileReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPLOADFILE_COMPLETE);
		registerReceiver(uploadReceiver, filter);
	}	

	
	public void onConfigurationChanged(Configuration config) 
	{
		super.onConfigurationChanged(config);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
		}
	}
	
	private void getAllRecord()
	{
		// Releasing the old binding first stops the previously bound proxy from driving a progress
		// bar after the list is rebuilt, possibly around a different proxy.
		if(mProxy != null)
		{
			ProgressProxyUtil.unbindProgressBar(mProxy);
		}
		// Stored upload records plus the records of the uploads still running
		List<FileUploadRecord> records=databaseHelper.queryAllUploadRecord();
        proxyList = UploadFileService.proxyList;
        // Only the first running proxy becomes mProxy, while every running proxy's record is
        // appended, so the database result must be a mutable list; when the service list is null
        // or empty, mProxy keeps its previous value.
        if (proxyList != null && proxyList.size() > 0){
            mProxy = proxyList.get(0);
            for (FileUploadProxy p : proxyList){
                records.add(p.getRecord());
            }
        }
		uploadListAdapter.swapData(records, mProxy);
	}

	
	
	/**
	 * Reloads on every matching broadcast and ignores the intent's contents.
	 */
	private class UploadFileReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			getAllRecord();
		}
		
	}
	
	@Override
	protected void onStart()
	{
		// Sends a fixed-action broadcast each time the activity starts; this activity's own
		// receiver does not listen for that action.
		Intent i = new Intent("com.lannotro.storeshare.START");
		sendBroadcast(i);
		// getView reads localIconCache for file icons, and it is assigned here, not in onCreate.
		localIconCache = LocalIconCache.getInstance();
		databaseHelper = ((StoreShareApplication) getApplication()).getDataBaseHelper();
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(uploadReceiver);
		if(mProxy != null)
		{
			ProgressProxyUtil.unbindProgressBar(mProxy);
		}
		super.onDestroy();
	}

	/**
	 * Once data is set, the list always holds one extra separator row, so n records show as n + 1
	 * rows.
	 */
	private class UploadListAdapter extends BaseAdapter
	{
		
		/**
		 * Shadows the activity's mProxy and is set only through swapData.
		 */
		private FileUploadProxy mProxy;

		/**
		 * Type value of the separator row that initData inserts and getView recognises.
		 */
		public static final String TITLE_TYPE_FLAG = "_title_";
		
		/**
		 * Always two fraction digits, e.g. 1.5 formats as "1.50".
		 */
		private DecimalFormat df = new DecimalFormat("#.00");
		
		private List<FileUploadRecord> theRecords;
		
		public UploadListAdapter(List<FileUploadRecord> records)
		{
			theRecords = records;
            initData();
		}
		
		
		
		public void swapData(List<FileUploadRecord> records, FileUploadProxy proxy)
		{
			theRecords = records;
			mProxy = proxy;
            initData();
			notifyDataSetChanged();
		}
        /**
         * Rebuilds theRecords in place and keeps the original order within each group. For [A
         * uploaded, B pending, C uploaded] the result is [B, separator, A, C]. A null list is left
         * alone, and an empty list still gets the separator.
         */
        private void initData(){
            if (theRecords != null){

                List<FileUploadRecord> noUploadRecords = new ArrayList<FileUploadRecord>();
                List<FileUploadRecord> uploadedRecords = new ArrayList<FileUploadRecord>();
                for(FileUploadRecord record:theRecords){
                    if(record.isUploaded()){
                        uploadedRecords.add(record);
                    }else{
                        noUploadRecords.add(record);
                    }
                }
                // The list itself is rewritten, so the caller's list built in getAllRecord changes
                // too.
                theRecords.clear();
                theRecords.addAll(noUploadRecords);
                theRecords.add(new FileUploadRecord(TITLE_TYPE_FLAG));
                theRecords.addAll(uploadedRecords);
            }
        }

		@Override
		public int getCount()
		{
			return theRecords != null ? theRecords.size() : 0;
		}

		@Override
		public FileUploadRecord getItem(int position)
		{
			return theRecords != null ? theRecords.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Child views are looked up only for newly inflated rows; recycled rows reuse the
			// holder stored in the tag.
			if(convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.upload_list_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.result = (ImageView) convertView.findViewById(R.id.result);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.size = (TextView) convertView.findViewById(R.id.size);
				viewHolder.utime = (TextView) convertView.findViewById(R.id.utime);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				convertView.setTag(viewHolder);
			}
			
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			FileUploadRecord record = getItem(position);
			// Each branch sets visibility and background for every child, because a recycled view
			// may come from a row of the other kind.
			if(TITLE_TYPE_FLAG.equals(record.getType())){
				viewHolder.icon.setVisibility(View.GONE);
                viewHolder.result.setVisibility(View.GONE);
                viewHolder.name.setVisibility(View.GONE);
				viewHolder.size.setVisibility(View.GONE);
                viewHolder.utime.setVisibility(View.GONE);
				viewHolder.title.setVisibility(View.VISIBLE);
				viewHolder.progress.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.DKGRAY);
			}else{
				// The suffix is the text after the last dot. A result of -1 means an icon built
				// from the file's path through the cache, and -2 means a video thumbnail decoded
				// from the path; any other value is used directly as a drawable id.
				int resId=IconUtl.getIconResId(getSuffixName(record.getName()));
	            if (resId==-1) {
	            	Bitmap iconBitmap = localIconCache.setupIcon(record.getPath());
	            	// A null or recycled bitmap falls back to the generic image icon.
	            	if(iconBitmap == null || iconBitmap.isRecycled()){
	                	viewHolder.icon.setImageBitmap(localIconCache.setupIcon(R.drawable.fic_image));
	            	}else{
		            	viewHolder.icon.setImageBitmap(iconBitmap);
	            	}

	            } else if (resId ==-2){ 
	            	// MICRO_KIND asks for the smallest thumbnail; if decoding yields nothing, the
	            	// default icon is used.
	            	Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(record.getPath(), Thumbnails.MICRO_KIND);
	            	if(bitmap==null || bitmap.isRecycled()){
	            		viewHolder.icon.setImageResource(R.drawable.fic_default);
	            	}else{
	            		viewHolder.icon.setImageBitmap(bitmap);
	            	}
	            }else{
	                viewHolder.icon.setImageResource(resId);
	            }
	            
	            viewHolder.name.setVisibility(View.VISIBLE);
	            viewHolder.icon.setVisibility(View.VISIBLE);
	            viewHolder.title.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.WHITE);
	            // isUploading is tested before isUploaded, so a record reporting both is still
	            // shown as in progress.
	            if(record.isUploading())
				{
		            viewHolder.result.setVisibility(View.GONE);
	            	viewHolder.size.setVisibility(View.GONE);
	            	viewHolder.utime.setVisibility(View.GONE );
	            	viewHolder.progress.setVisibility(View.VISIBLE);
	            	// Zeroing the bar before binding clears any value left from the row it was
	            	// recycled from; every uploading row binds to the same adapter proxy.
	            	viewHolder.progress.setMax(0);
	            	viewHolder.progress.setProgress(0);
					ProgressProxyUtil.bindProgressBar(viewHolder.progress, mProxy);
		            viewHolder.name.setText(record.getName());
				}
				else if(!record.isUploaded()){
	            	viewHolder.result.setVisibility(View.GONE);
	            	viewHolder.size.setVisibility(View.VISIBLE);
	                viewHolder.utime.setVisibility(View.GONE );
	                viewHolder.progress.setVisibility(View.GONE);
	                viewHolder.name.setText(record.getName());
	                // Pending rows show only a fixed status string in the size field, with no size
	                // or time.
	                viewHolder.size.setText(getString(R.string.FileUploadActivity_1));
				    
				}else{
		            viewHolder.name.setText(record.getName());
		            // The size steps up by 1024 per unit, using the _2, _3 and _4 unit strings in
		            // turn. 1536 bytes gives 1.5, shown as "1.50". 3221225472 bytes gives 3145728,
		            // then 3072, and the check below turns that into 3, shown as "3.00".
		            double fsize= record.getSize()/1024.0;
		        	
	                if((fsize < 1024)){
	                    viewHolder.size.setText(df.format(fsize)+getString(R.string.FileUploadActivity_2));
	                }else{
	    	        	fsize=fsize/1024;
	    	        	
	    		            viewHolder.size.setText(df.format(fsize)+getString(R.string.FileUploadActivity_3));
	                }
		            // Runs after either branch, but it can only fire after the second division,
		            // because the first branch leaves fsize below 1024.
		            if(fsize>1024){
        					fsize=fsize/1024;
                   		 viewHolder.size.setText(df.format(fsize)+getString(R.string.FileUploadActivity_4));
                    }
	        		final Date d = new Date(record.getCtime());
	        		viewHolder.utime.setText(d.toLocaleString());
	        		// isUploadStatus picks the success or the error marker for a finished upload.
	        		viewHolder.result.setImageResource(record.isUploadStatus() ? R.drawable.righ : R.drawable.error);
	                //the uploading finished.				
		            viewHolder.result.setVisibility(View.VISIBLE);
		            viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.size.setVisibility(View.VISIBLE);
		            viewHolder.utime.setVisibility(View.VISIBLE);
		            viewHolder.progress.setVisibility(View.GONE);
				}
            }
			return convertView;
		}
		
	    /**
	     * Returns the text after the last dot, for example "a.tar.gz" gives "gz". It returns ""
	     * for a null or empty name, a name with no dot, or a name ending in a dot such as
	     * "notes.".
	     */
	    private String getSuffixName(String filename){
	        if(filename!=null&&filename.length()>0){
	            int i=filename.lastIndexOf('.');
	            if(i>-1&&i<filename.length()-1){
	                return filename.substring(i+1);
	            }
	        }
	        return "";
	    }
		private class ViewHolder{
			public ImageView icon;
			public ImageView result;
			public TextView name;
            public TextView size;
			public TextView utime;
			public TextView title;
			public ProgressBar progress;
		}
		
	}



}
