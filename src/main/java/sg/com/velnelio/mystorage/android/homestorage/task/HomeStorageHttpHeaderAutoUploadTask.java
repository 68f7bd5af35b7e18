/*
 * Runs off the main thread as an AsyncTask. doInBackground builds the list of pending files from
 * the upload database and the folder listing, asks the cloud for a target partition through
 * getTargetPartition, and then calls upload for each file while the switch stays on. upload chains
 * its three requests and stops at the first one that fails. Every request goes through execute,
 * which picks the header set and turns the response into a body or null, and one HttpClient serves
 * all requests of a run.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.entity.FileEntity;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.commons.URLEncoderUtil;
import sg.com.velnelio.mystorage.android.homestorage.db.HomeStorageUploadDataBaseHelper;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDiskFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsUploadFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStoragePartitionFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonArrayReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Uploads the files of the sync folder that have no successful upload record yet, one after the
 * other, into the root of the device's first working partition: pre upload, PUT to the file
 * server, register (the same three steps as the upload screens), then an upload record.
 * Progress is published as "done/total"; the result is the number of files to upload.
 */
public class HomeStorageHttpHeaderAutoUploadTask extends AsyncTask<Object, String, Integer> {
	private static String TAG = "HomeStorageHttpHeaderAutoUploadTask";

	private Service context;
	private String syncPath;
	private String userName;
	private String headerToken;
	private String headerAgent;
	private String headerRgId;
	private String fileServerUrl;
	private String authorization;
	/**
	 * volatile because setmSwitchOn is called from another thread while doInBackground reads the
	 * flag before each file. A file that has already started still finishes and gets its record.
	 */
	private volatile boolean mSwitchOn = true;

	public HomeStorageHttpHeaderAutoUploadTask(Service context, String syncPath, String userName, String headerToken,
			String headerAgent, String headerRgId, String fileServerUrl) {
		this.context = context;
		this.syncPath = syncPath;
		this.userName = userName;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
		this.headerRgId = headerRgId;
		this.fileServerUrl = fileServerUrl;
		// Read once, at construction, from the default shared preferences; it is used only for the
		// file server's PUT.
		authorization = "Bearer " + PreferenceManager.getDefaultSharedPreferences(context)
				.getString("device_token", null);
	}

	/**
	 * Switching off stops the task before its next file.
	 */
	public void setmSwitchOn(boolean switchOn) {
		this.mSwitchOn = switchOn;
	}

	@Override
	protected Integer doInBackground(Object... args) {
		HomeStorageUploadDataBaseHelper dataBaseHelper = new HomeStorageUploadDataBaseHelper(context, userName);
		Set<String> uploaded = new HashSet<String>();
		for (HomeStorageDocumentsUploadFileInfo record : dataBaseHelper.queryHomeStorageDocumentsUploadRecord("DESC")) {
			// Only records with status 1 count as uploaded, so a file whose earlier try failed
			// (status 0) is tried again on the next run. Paths are matched as absolute paths.
			if (record.getUploadStatus() == 1) {
				uploaded.add(record.getFilePath());
			}
		}
		List<File> files = new ArrayList<File>();
		// listFiles gives null for a missing or unreadable folder, which ends the run with 0
		// files. Subfolders and hidden files are skipped, so the scan does not recurse.
		File[] all = new File(syncPath).listFiles();
		if (all != null) {
			for (File file : all) {
				if (file.isFile() && !file.isHidden() && !uploaded.contains(file.getAbsolutePath())) {
					files.add(file);
				}
			}
		}
		int total = files.size();
		Log.i(TAG, "Files to upload: " + total);
		if (total == 0) {
			dataBaseHelper.close();
			return 0;
		}

		HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
		HomeStoragePartitionFileInfo partition = getTargetPartition(httpClient);
		// Without a partition nothing is sent and no record is written, yet the result is still
		// the count of pending files.
		if (partition == null) {
			Log.e(TAG, "No partition to upload to");
			dataBaseHelper.close();
			return total;
		}
		publishProgress("0/" + total);
		// The switch is tested before each file. For example, with 5 files and the switch turned
		// off during the third, the third finishes, progress stops at 3/5, and the result is still
		// 5.
		for (int i = 0; i < total && mSwitchOn; i++) {
			File file = files.get(i);
			// Announces the file about to be sent, with its name, absolute path and size in bytes.
			Intent intent = new Intent("cn.com.broadcast.auto.upload.file.info");
			intent.putExtra("auto_upload_file_info_name", file.getName());
			intent.putExtra("auto_upload_file_info_path", file.getAbsolutePath());
			intent.putExtra("auto_upload_file_info_size", file.length());
			context.sendBroadcast(intent);

			// A record is saved for every attempted file: status 1 on success, 0 when any step
			// fails, stamped with the current time in milliseconds.
			int status = upload(httpClient, file, partition) ? 1 : 0;
			dataBaseHelper.saveHomeStorageDocumentsUploadRecord(new HomeStorageDocumentsUploadFileInfo(file.getName(),
					file.getAbsolutePath(), file.length(), Utils.getFileNameSuffix(file.getName()), System.currentTimeMillis(), status));
			publishProgress((i + 1) + "/" + total);
		}
		dataBaseHelper.close();
		return total;
	}

	/**
	 * The first partition of the device's disks whose status is not "error".
	 */
	private HomeStoragePartitionFileInfo getTargetPartition(HttpClient httpClient) {
		String json = execute(httpClient, new HttpGet(HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/disks")), true);
		if (json == null) {
			return null;
		}
		// Disks and their partitions are tried in the order the server lists them, and disks
		// without a partition list are skipped.
		for (HomeStorageDiskFileInfo disk : new HomeStorageJsonArrayReaders(json).getHomeStorageDiskFileInfos()) {
			if (disk.getHomeStoragePartitionFileInfos() == null) {
				continue;
			}
			for (HomeStoragePartitionFileInfo partition : disk.getHomeStoragePartitionFileInfos()) {
				if (!"error".equals(partition.getPartitionStatus())) {
					return partition;
				}
			}
		}
		return null;
	}

	private boolean upload(HttpClient httpClient, File file, HomeStoragePartitionFileInfo partition) {
		// The partition's file id is the parent for both cloud calls, so files land in the
		// partition's root. The name is encoded once for both query strings.
		String parentId = String.valueOf(partition.getPartitionFileId());
		String fileName = URLEncoderUtil.encodeUFT8(file.getName());
		String preUploadUrl = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/file/preupload"),
				"parent_id", parentId, "file_name", fileName, "file_size", String.valueOf(file.length()));
		if (execute(httpClient, new HttpGet(preUploadUrl), true) == null) {
			return false;
		}
		// The partition name, a slash and the file name are encoded as one string before being
		// joined to the file server's url.
		HttpPut put = new HttpPut(HomeStorageUtils.getBaseUrl(fileServerUrl,
				URLEncoderUtil.encodeUFT8(partition.getPartitionName() + "/" + file.getName())));
		put.setEntity(new FileEntity(file));
		// false selects the device's authorization header instead of the cloud headers.
		if (execute(httpClient, put, false) == null) {
			return false;
		}
		String uploadUrl = HomeStorageUtils.appendUrl(HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/file/upload"),
				"parent_id", parentId, "file_name", fileName, "size", String.valueOf(file.length()));
		// The register call names the size parameter size, where pre upload names it file_size.
		return execute(httpClient, new HttpPost(uploadUrl), true) != null;
	}

	/**
	 * Sends the request with the cloud headers, or with the device's authorization for the file
	 * server; returns the body on success (200 or 201), else null.
	 */
	private String execute(HttpClient httpClient, HttpRequestBase request, boolean cloud) {
		try {
			if (cloud) {
				request.addHeader("X-Hydra-Token", headerToken);
				request.addHeader("X-User-Agent", headerAgent);
				request.addHeader("X-Route-Identifier", headerRgId);
			} else {
				request.addHeader("Authorization", authorization);
			}
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// A missing entity gives an empty body. For example, a 201 without a body returns "",
			// while a 204 returns null because only 200 and 201 pass.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			Log.i(TAG, request.getMethod() + " " + request.getURI() + " Code: " + statusCode);
			return statusCode == 200 || statusCode == 201 ? body : null;
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			// The request is aborted after any exception before the shared client is used for the
			// next request.
			request.abort();
			return null;
		}
	}
}
