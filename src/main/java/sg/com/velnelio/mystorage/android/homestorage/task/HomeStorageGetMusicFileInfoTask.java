/*
 * Fetches the items of each artist in the given list with one authorised GET per artist. Each
 * artist's parsed items are handed to the UI thread through publishProgress as one group, and the
 * task itself returns nothing. currentStartIndex and lastNeedCount shape paging. The first artist
 * is read from the offset to its end, the last artist is cut to lastNeedCount items when that is
 * non-zero, and the rest are fetched whole. Each body passes through
 * HomeStorageUtils.repeatRequest before HomeStorageJsonReaders splits it into parallel lists of
 * album art, title, duration, resource value and bookmark.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageArtistFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetMusicFileInfoTask extends AsyncTask<Object, HomeStorageMusicGroupFileInfo, Void>{

	private static String TAG = HomeStorageGetMusicFileInfoTask.class.getSimpleName();
	private Activity context;
	private List<HomeStorageArtistFileInfo> artistFileInfoList;
	/**
	 * Offset into the first artist's items where this page begins.
	 */
	private int currentStartIndex;
	/**
	 * Number of items wanted from the last artist; zero makes the last artist follow the
	 * first-or-middle rules instead.
	 */
	private int lastNeedCount;
	private String authorization;
	
	public HomeStorageGetMusicFileInfoTask(Activity context, List<HomeStorageArtistFileInfo> artistFileInfoList, int currentStartIndex, int lastNeedCount, String authorization) {
		this.context = context;
		this.artistFileInfoList = artistFileInfoList;
		this.currentStartIndex = currentStartIndex;
		this.lastNeedCount = lastNeedCount;
		this.authorization = authorization;
	}
	
	@Override
	protected Void doInBackground(Object... params) {

		// Artists are processed in list order, so groups are published in that order.
		for(int i=0; i<artistFileInfoList.size(); i++){
			HomeStorageArtistFileInfo artistFileInfo = artistFileInfoList.get(i);
			String url = artistFileInfo.getUrl();
			Log.i(TAG, "Artist: " + artistFileInfo.getArtist());
			Log.i(TAG, "URL: " + url);
			
			String artist = artistFileInfo.getArtist();
			String childCount = artistFileInfo.getChildCount();
			// The parse is outside the try, so a non-numeric childCount throws out of
			// doInBackground rather than skipping one artist.
			int count = Integer.parseInt(childCount);

			// Example with three artists, currentStartIndex 5, lastNeedCount 4 and childCount 20
			// each: artist 0 gets start=5 count=15, artist 1 gets no paging parameters, and artist
			// 2 gets start=0 count=4.
			if((i==artistFileInfoList.size()-1) && (lastNeedCount!=0)){
				// A single artist is both first and last, so both bounds apply: start at the
				// offset, stop after lastNeedCount items.
				if(artistFileInfoList.size()==1){
					Log.i(TAG, "currentStartIndex : " + String.valueOf(currentStartIndex));
					Log.i(TAG, "lastNeedCount: " + String.valueOf(lastNeedCount));
					Log.i(TAG, "count: " + String.valueOf(count));
					url = HomeStorageUtils.appendUrl(url, "fmt", "json", "start", String.valueOf(currentStartIndex), "count", String.valueOf(lastNeedCount));
				}
				else{
					Log.i(TAG, "currentStartIndex : " + String.valueOf(currentStartIndex));
					Log.i(TAG, "lastNeedCount: " + String.valueOf(lastNeedCount));
					Log.i(TAG, "count: " + String.valueOf(count));
					// A last artist that is not also the first is read from its beginning.
					url = HomeStorageUtils.appendUrl(url, "fmt", "json", "start", "0", "count", String.valueOf(lastNeedCount));
				}
			}
			else if(i==0){
				Log.i(TAG, "currentStartIndex : " + String.valueOf(currentStartIndex));
				Log.i(TAG, "lastNeedCount: " + String.valueOf(lastNeedCount));
				Log.i(TAG, "count: " + String.valueOf(count));
				// The count is what remains after the offset, e.g. childCount 20 and start 5
				// requests 15.
				url = HomeStorageUtils.appendUrl(url, "fmt", "json", "start", String.valueOf(currentStartIndex), "count", String.valueOf(count - currentStartIndex));
			}
			else{
				Log.i(TAG, "currentStartIndex : " + String.valueOf(currentStartIndex));
				Log.i(TAG, "lastNeedCount: " + String.valueOf(lastNeedCount));
				Log.i(TAG, "count: " + String.valueOf(count));
				// Middle artists, and the last one when lastNeedCount is 0, carry no start or
				// count parameters.
				url = HomeStorageUtils.appendUrl(url, "fmt", "json");
			}
			Log.i(TAG, "URL: " + url);

			// Fresh lists per artist, so each published group holds only that artist's items.
			List<String> itemMetaUpnpAlbumArtURIList = new ArrayList<String>();
			List<String> itemTitleList = new ArrayList<String>();
			List<String> itemMetaPvDurationList = new ArrayList<String>();
			List<String> itemMetaResValueList = new ArrayList<String>();
			List<String> itemBookmarkList = new ArrayList<String>();
			List<Boolean> checkboxFlagList = new ArrayList<Boolean>();
			
			try{
				HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
				// make GET request to the given URL
				if (!url.contains("http://") && !url.contains("https://"))
					url = "http://" + url;
				
				HttpGet get = new HttpGet(url);
				get.addHeader("Authorization", authorization);
				HttpResponse httpResponse = httpClient.execute(get);
				int code = httpResponse.getStatusLine().getStatusCode();
				
				if(code == 200){
					String jsonString = EntityUtils.toString(httpResponse.getEntity());
					if(jsonString != null){
						
						// The result of repeatRequest, not the first body, is what gets parsed.
						jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpClient, url, authorization);
						HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
						List<String> tempMetaUpnpAlbumArtURIList = reader.getItemMetaUpnpAlbumArtURI();
						List<String> tempTitleList = reader.getItemTitle();
						List<String> tempMetaPvDurationList = reader.getItemMetaPvDuration();
						List<String> tempMetaResValueList = reader.getItemMetaResValue();
						List<String> tempBookmarkList = reader.getItemBookmark();
						List<Boolean> tempCheckboxFlagList = new ArrayList<Boolean>();
						
						// One false checkbox flag per album-art entry, so the flags line up with
						// the album-art list.
						if(tempMetaUpnpAlbumArtURIList!=null && tempMetaUpnpAlbumArtURIList.size()>0){
							for(int j=0; j<tempMetaUpnpAlbumArtURIList.size(); j++){
								tempCheckboxFlagList.add(false);
							}
						}
						
						// Items are copied only when these four lists are non-null and album art
						// is non-empty; otherwise the lists stay empty and the group is not
						// published below.
						if(tempMetaUpnpAlbumArtURIList!=null && tempTitleList!=null && tempMetaPvDurationList!=null 
								&& tempMetaResValueList!=null && tempMetaUpnpAlbumArtURIList.size()>0){
							itemMetaUpnpAlbumArtURIList.addAll(tempMetaUpnpAlbumArtURIList);
							itemTitleList.addAll(tempTitleList);
							itemMetaPvDurationList.addAll(tempMetaPvDurationList);
							itemMetaResValueList.addAll(tempMetaResValueList);
							itemBookmarkList.addAll(tempBookmarkList);
							checkboxFlagList.addAll(tempCheckboxFlagList);
						}
						
						// create HomeStorageMusicGroupFileInfo instance
						if(artist != null && itemMetaUpnpAlbumArtURIList.size()>0){
							
							HomeStorageMusicGroupFileInfo musicGroupFileInfo = new HomeStorageMusicGroupFileInfo(artist, childCount, 
									itemMetaUpnpAlbumArtURIList, itemTitleList, itemMetaPvDurationList, itemMetaResValueList, itemBookmarkList, checkboxFlagList);
							
							// The group goes to onProgressUpdate on the UI thread while this loop
							// moves on to the next artist.
							publishProgress(musicGroupFileInfo);
						}
						else{
							Log.e(TAG, "ERROR: some field are null after json read");
						}
	
					}
					else{
						Log.e(TAG, "ERROR: json string is null");
					}
				}
				else{
					Log.e(TAG, "ERROR CODE: " + String.valueOf(code));
					// On a non-200 status the body is consumed and the client shut down before the
					// next artist.
					EntityUtils.consume(httpResponse.getEntity());
					httpClient.getConnectionManager().shutdown();
				}
			}catch (Exception e) {
				// An exception here skips only the current artist.
				e.printStackTrace();
			}
		}
		return null;
	}


}
