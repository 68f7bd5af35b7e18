/*
 * Shows a dialog that lets the user browse local storage and pick a folder, listing only readable,
 * non-hidden directories. readLocal fills the FileReaderAdapter from either the writable entries
 * under /mnt or a given folder, sorted by LocalFileComparator. Tapping a row records it as the
 * choice and descends into it. Each descent pushes the parent path onto folderstack, so the cancel
 * button, relabelled Back, can pop and reload it; with the stack empty it reports onCancel and
 * dismisses. The complete button hands the last tapped path to the ChooseDirectoryListener, and
 * the list stays empty until readLocal is first called.
 */
package com.lannotro.storeshare.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.storeshare.util.FileFolderStack;
import com.lannotro.storeshare.util.LocalIconCache;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;

/**
 * Handles both listener roles itself: list taps navigate, and button taps either confirm, step
 * back or cancel.
 */
public class DirectoryChoose extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Activity mActivity;
	private Button completeBtn,cancelBtn;
	private ListView fileList;
	private LocalFileComparator localFileComparator;
	private LayoutAnimationController listAnimationController;
	private String theServerFolderId;
	/**
	 * Paths of parent folders seen while descending, popped by the cancel/Back button to step back
	 * up one level at a time.
	 */
	private FileFolderStack<String> folderstack;
	private LocalIconCache localIconCache;

    private Handler mainHandler = new Handler();

    /**
     * Last tapped directory; its path is what the complete button reports.
     */
    private MFileBean selectBean;
	
    private FileReaderAdapter adapter;
    
	public DirectoryChoose(Activity activity) {
		// Uses the platform full-screen Theme and registers the activity as owner, which the
		// themed constructor below does not do.
		super(activity, android.R.style.Theme);
		this.setOwnerActivity(activity);
		init(activity);
	}
	
	public DirectoryChoose(Activity activity,int theme) {
		super(activity, theme);
		init(activity);
	}
	
	/**
	 * Wires the layout, adapter and both buttons; the complete button starts disabled so nothing
	 * can be confirmed before a folder is tapped.
	 */
	private void init(Activity activity){
		mActivity = activity;
		setTitle("Select directory...");
		this.setContentView(R.layout.dialog_filereader_list);
		fileList = (ListView) findViewById(R.id.list);
		adapter = new FileReaderAdapter();
		folderstack = new FileFolderStack<String>();
		localFileComparator = new LocalFileComparator();
		listAnimationController = (LayoutAnimationController) AnimationUtils
				.loadLayoutAnimation(mActivity, R.anim.animated_layout_pop);
		fileList.setLayoutAnimation(listAnimationController);
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(this);
		completeBtn = (Button) findViewById(R.id.complete);
		cancelBtn = (Button) findViewById(R.id.cancel);
		completeBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		completeBtn.setEnabled(false);
		// init local icon cache.
		localIconCache = LocalIconCache.getInstance();
	}
	
	public void setButtonTitle(String completestr,String cancelstr){
		completeBtn.setText(completestr);cancelBtn.setText(cancelstr);
	}
	
	

	private DecimalFormat df = new DecimalFormat("#.00");

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// Enabled before readLocal runs, so readLocal can switch it off again when the tapped
		// folder is /mnt/sdcard.
		completeBtn.setEnabled(true);
		MFileBean bean = adapter.getItem(position);
		if(bean != null){
			selectBean = bean;
			File f = new File(bean.filePath);
			readLocal(f);
		}
	}

	
	public interface ChooseDirectoryListener{
		public void onSussess(String path);
		public void onCancel();
	}
	
	private ChooseDirectoryListener chooseDirectoryListener;
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.complete){
			System.out.println("select Bean path:"+selectBean.filePath);
			if(chooseDirectoryListener != null){
				chooseDirectoryListener.onSussess(selectBean.filePath);
			}
			this.dismiss();
		}else{
			if(v.getId() == R.id.cancel ){
				// Back: reload the most recent parent; if the popped path no longer exists, this
				// falls through and closes the dialog as a cancel.
				if(!folderstack.isEmpty()){ 
					File back = new File(folderstack.pop()); 
					if(back.exists()){
						readLocal(back);
						return;
					}
				}
				if(chooseDirectoryListener != null){
					chooseDirectoryListener.onCancel();
				}
				// The icon cache is cleared only on this cancel path, not when a folder is
				// confirmed.
				localIconCache.clearCache();
				this.dismiss();
			}
		}
	}
	
	/**
	 * Counts entries of /mnt that are readable, writable and not hidden, the same filter readLocal
	 * uses for the mount list; readLocal uses the count to choose which top folder counts as the
	 * root.
	 */
	public int checkRootFolder(){
		int num = 0;
		File root = new File("/mnt/");
		if(root.exists()){
			File[] fs = root.listFiles();
			if (fs != null) {
				for (File f : fs) {
					if (f.canRead() && !f.isHidden()) {
						if(f.canWrite()){
							num++;
						}
					}
				}
			}
		}
		return num;
	}
	
	/**
	 * Returns true when the adapter received a new, possibly empty, list; false leaves the current
	 * rows in place, as when the /mnt listing is empty or thefile cannot be listed.
	 */
	public boolean readLocal(File thefile) {
		File[] files = null;
		File theRootFolder = null;
		// no folder or /mnt given: list the writable mounts
		if (thefile == null || thefile.equals(new File("/mnt"))) {
			completeBtn.setEnabled(false);
			File root = new File("/mnt/");
			theRootFolder = root;
			List<File> Fs = new ArrayList<File>();
			if(root.exists()){
				File[] fs = root.listFiles();
				if (fs != null) {
					for (File f : fs) {
						if (f.canRead() && !f.isHidden()) {
							if(f.canWrite()){
								Fs.add(f);
							}
						}
					}
				}
			}
			// a single writable mount: list its contents directly
			if (Fs.size() == 1) {
				// Example: if only /mnt/sdcard is writable, its children are shown and
				// theRootFolder becomes /mnt/sdcard.
				theRootFolder = Fs.get(0);
				files = Fs.get(0).listFiles();
			} else {
				files = Fs.toArray(new File[Fs.size()]);
			}
			if (files == null || files.length == 0)
				return false;
		} else {
			// File.equals compares normalized paths, so /mnt/sdcard with or without a trailing
			// slash matches here.
			if(thefile.equals(new File("/mnt/sdcard/"))){
				completeBtn.setEnabled(false);
			}
			files = thefile.listFiles();
			theRootFolder = thefile;
		}
		List<MFileBean> beans = null;
		if (files != null) {
			beans = new ArrayList<MFileBean>();
			// From here theRootFolder is the parent of the listed folder. Trace: the /mnt listing
			// has parent /, which is the expected top when two or more mounts are writable, so the
			// label stays Cancel; with one mount, /mnt/sdcard is listed and its parent /mnt is the
			// expected top.
			theRootFolder = theRootFolder.getParentFile();
			if (theRootFolder.getAbsolutePath().equals((checkRootFolder() <= 1) ? "/mnt":"/")) {
				cancelBtn.setText("Cancel");
			} else {
				// Deeper folders push their parent so Back can return to it; listing
				// /mnt/sdcard/DCIM pushes /mnt/sdcard. A path that folderstack.exist reports is
				// skipped, so re-listing a popped folder does not push again.
				if (!folderstack.exist(theRootFolder.getPath())) {
					folderstack.push(theRootFolder.getPath());
					cancelBtn.setText("Back");
					Log.d("demo", "folderStack push "+ theRootFolder.getPath());
				}
			}
			// create lists
			for (final File f : files) {
				// Only readable, non-hidden directories become rows; plain files are dropped, so
				// every row is navigable.
				if (!f.canRead() || f.isHidden())
					continue;
				if(f.isDirectory()){ //directory select
					// The id is the File hash code as a decimal string, parsed back by getItemId;
					// fileSize holds File.length of the directory.
					MFileBean bean = new MFileBean(String.valueOf(f.hashCode()), f.getName(), f.getPath(), f.length(), f.isDirectory(), true);
					beans.add(bean);
					continue;
				}
			}
		}
		if (beans != null) {
			// Sorted before swapping so the adapter shows the final order in one refresh.
			Collections.sort(beans, localFileComparator);
			adapter.swapData(beans);
			return true;
		}

		return false;
	}


	@SuppressWarnings("unused")
	private String getSuffixName(String filename) {
		String suffixName = "";
		if (filename != null && filename.length() > 0) {
			int i = filename.lastIndexOf('.');
			if (i != -1 && i < (filename.length() - 1)) {
				return filename.substring(i + 1);
			}
		}
		return suffixName;
	}
	
	/**
	 * Row model for one listed entry; filePath drives both navigation and the reported result.
	 */
	private class MFileBean {

		public MFileBean() {
		}
		
		public MFileBean(String fid, String fname, String fpath, Long fsize, boolean isdir,boolean islocal){
			fileId = fid;
			fileName = fname;
			filePath = fpath;
			fileSize = fsize;
			isDirectory = isdir;
			isLocal = islocal;
		}
		
		String fileId;
		String fileName;
		String fileType;
		String filePath;
		long fileSize;
		boolean isDirectory;
		boolean isSelect;
		boolean isLocal;
	}
	
	
	public void setChooseDirectoryListener(ChooseDirectoryListener chooseListener){
		this.chooseDirectoryListener = chooseListener;
	}
	
	/**
	 * Holds the current directory rows; theBeans is null until the first swapData, which getCount
	 * and getItem treat as an empty list.
	 */
	private class FileReaderAdapter extends BaseAdapter {

		private List<MFileBean> theBeans;
		private int what = -1;
		private MFileBean selectBean;

		public void swapData(List<MFileBean> beans) {
			theBeans = beans;
			notifyDataSetChanged();
		}
		
		public MFileBean getSelectBean(){
			return selectBean;
		}

		/**
		 * Collects the beans whose isSelect flag is set, in list order; theBeans must already be
		 * set by swapData.
		 */
		public List<MFileBean> getSelectedData() {
			List<MFileBean> beans = new ArrayList<MFileBean>();
			for (MFileBean mFileBean : theBeans) {
				if (mFileBean.isSelect) {
					beans.add(mFileBean);
				}
			}
			return beans;
		}

		public boolean isSelectEmpty() {
			for (MFileBean mFileBean : theBeans) {
				if (mFileBean.isSelect) {
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			MFileBean bean = theBeans.get(position);
			return bean.isDirectory;
		}

		@Override
		public int getCount() {
			return theBeans == null ? 0 : theBeans.size();
		}

		@Override
		public MFileBean getItem(int position) {
			return theBeans == null ? null : theBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Long.valueOf accepts a leading minus, so negative hash codes parse back correctly.
			return theBeans == null ? 0 : Long
					.valueOf(theBeans.get(position).fileId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.filereader_list_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.file_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.file_name);
				viewHolder.size = (TextView) convertView
						.findViewById(R.id.file_size);
				viewHolder.mtime = (TextView) convertView
						.findViewById(R.id.file_mtime);
				viewHolder.select = (CheckBox) convertView
						.findViewById(R.id.select);
				// The checkbox must not take focus, or it would swallow the row's item clicks.
				viewHolder.select.setFocusable(false);
				convertView.setTag(viewHolder);
			}
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			final MFileBean bean = theBeans.get(position);

			// Reset recycled fields, since a reused row may still carry values from another
			// position.
			viewHolder.select.setVisibility(View.INVISIBLE);
			viewHolder.size.setText("");
			viewHolder.mtime.setText("");
			// load icon
			if (bean.isDirectory) {
				viewHolder.icon.setImageResource(R.drawable.fic_folder);
			}
			viewHolder.name.setText(bean.fileName);
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView name;
			TextView size;
			TextView mtime;
			CheckBox select;
		}
	}

	/**
	 * Directories sort before files; within the same kind, names compare with String.compareTo,
	 * which is case-sensitive, so "Zip" sorts before "apps".
	 */
	private class LocalFileComparator implements Comparator<MFileBean> {

		public int compare(MFileBean itemBean1, MFileBean itemBean2) {
			if (itemBean1.isDirectory && !itemBean2.isDirectory) {
				return -1;
			}
			if (!itemBean1.isDirectory && itemBean2.isDirectory) {
				return 1;
			} else {
				if ((itemBean1.isDirectory && itemBean2.isDirectory)
						|| (!itemBean1.isDirectory && !itemBean2.isDirectory)) {
					return itemBean1.fileName.compareTo(itemBean2.fileName);
				} else {
					return 0;
				}
			}
		}

	}
	
}
