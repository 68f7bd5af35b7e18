/*
 * Fetches a renderer's playlist as JSON with one authorised GET and builds one music item per
 * title. HomeStorageJsonReaders supplies parallel lists for title, album art, duration, bookmark
 * and resource value, which are paired by index. The result is the built list, or null for a
 * non-200 status, a null body, a failed check or an exception. The Activity and Service
 * constructors both store a Context for repeatRequest.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetPlaylistInRendererTask extends AsyncTask<Object, Void, List<HomeStorageMusicFileInfo>>{
	
	private Context context;
	private String rendererUrl;
	/**
	 * Starts empty for each task; doInBackground either fills it or replaces it with null, and
	 * that value is returned.
	 */
	private List<HomeStorageMusicFileInfo> musicFileInfoList;
	private static final String TAG = HomeStorageGetPlaylistInRendererTask.class.getSimpleName();
	private String authorization;
	
	public HomeStorageGetPlaylistInRendererTask(Activity context, String rendererUrl, String authorization){
		this.context = context;
		this.rendererUrl = rendererUrl;
		musicFileInfoList = new ArrayList<HomeStorageMusicFileInfo>();
		this.authorization = authorization;
	}
	
	public HomeStorageGetPlaylistInRendererTask(Service context, String rendererUrl, String authorization){
		this.context = context;
		this.rendererUrl = rendererUrl;
		musicFileInfoList = new ArrayList<HomeStorageMusicFileInfo>();
		this.authorization = authorization;
	}
	
	@Override
	protected List<HomeStorageMusicFileInfo> doInBackground(Object... params) {
		try{
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			// make GET request to the given URL
			if (!rendererUrl.contains("http://") && !rendererUrl.contains("https://"))
				rendererUrl = "http://" + rendererUrl;
			
			// fmt=json is appended after the scheme fix, and this full URL is what repeatRequest
			// later receives.
			rendererUrl = HomeStorageUtils.appendUrl(rendererUrl, "fmt", "json");
			
			Log.i(TAG, "Get Playlist URL: " + rendererUrl);
			
			HttpGet get = new HttpGet(rendererUrl);
			get.addHeader("Authorization", authorization);
			HttpResponse httpResponse = httpClient.execute(get);
			int code = httpResponse.getStatusLine().getStatusCode();
			
			if(code == 200){
				// read json
				String jsonString = EntityUtils.toString(httpResponse.getEntity());
				if(jsonString != null){
					// The result of repeatRequest replaces the first body before parsing.
					jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpClient, rendererUrl, authorization);
					
					HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
					List<String> titleList = reader.getItemTitle();
					List<String> itemMetaUpnpAlbumArtURIList = reader.getItemMetaUpnpAlbumArtURI();
					List<String> itemMetaPvDurationList = reader.getItemMetaPvDuration();
					List<String> itemBookmarkList = reader.getItemBookmark();
					List<String> itemMetaResValueList = reader.getItemMetaResValue();
					
					// Only album-art emptiness and list lengths are checked, so an empty title list passes and
					// yields an empty list rather than null.
					if(titleList==null || itemMetaUpnpAlbumArtURIList==null || itemMetaPvDurationList==null 
							|| itemBookmarkList==null || itemMetaResValueList==null || itemMetaUpnpAlbumArtURIList.size()<=0
							|| itemMetaUpnpAlbumArtURIList.size()<titleList.size() || itemMetaPvDurationList.size()<titleList.size()
							|| itemBookmarkList.size()<titleList.size() || itemMetaResValueList.size()<titleList.size()){
						Log.e(TAG, "ERROR: some field are null after json read");
						// Nulling the field makes the task return null rather than an empty list.
						musicFileInfoList = null;
					}
					else{
						// Titles drive the loop, and the other lists were checked to be at least
						// as long, so extra entries are ignored; e.g. 3 titles and 4 album-art
						// URIs give 3 items.
						for(int i=0; i<titleList.size(); i++){
							HomeStorageMusicFileInfo musicFileInfo = new HomeStorageMusicFileInfo(titleList.get(i), itemMetaUpnpAlbumArtURIList.get(i), 
									itemMetaPvDurationList.get(i), itemBookmarkList.get(i), itemMetaResValueList.get(i));
							musicFileInfoList.add(musicFileInfo);
						}
					}
				}
				else{
					Log.e(TAG, "ERROR: json string is null");
					musicFileInfoList = null;
				}
			}
			else{
				Log.e(TAG, "ERROR CODE: " + String.valueOf(code));
				// A non-200 status gives null.
				musicFileInfoList = null;
			}
		}catch (Exception e) {
			// After an exception null is returned rather than a list built so far.
			e.printStackTrace();
			musicFileInfoList = null;
		}
		
		return musicFileInfoList;
	}

}
