/*
 * Fetches video listings for a sequence of title-index groups on a background thread and delivers
 * each group to the UI as a HomeStorageVideoGroupFileInfo through publishProgress. For each group
 * it builds a JSON-format url whose start and count depend on the group's position in the list. It
 * then sends an authorized GET, passes a 200 body through HomeStorageUtils.repeatRequest, and
 * reads parallel per-item lists with HomeStorageJsonReaders. Groups are handled in list order, and
 * a request failure in one group is logged without stopping the rest. The task itself returns
 * null, so results arrive only as progress updates.
 */
package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageTitleIndexFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageVideoGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetVideosFileInfoTask extends AsyncTask<Object,HomeStorageVideoGroupFileInfo,Void>{
	private static String TAG="HomeStorageGetVideosFileInfoTask";
	private Activity context;
	private List<HomeStorageTitleIndexFileInfo> titleIndexFileInfoList;
	/**
	 * Item offset sent as the start for the first group, and also for the only group when the list
	 * has a single entry.
	 */
	private int currentStartIndex;
	/**
	 * Number of items requested from the last group. Zero means no cap, so the last group then
	 * falls through to the first-group or middle-group rule.
	 */
	private int lastNeedCount;
	private String authorization;
	
	public HomeStorageGetVideosFileInfoTask(Activity context, List<HomeStorageTitleIndexFileInfo> titleIndexFileInfoList, int currentStartIndex, int lastNeedCount, String authorization){
		this.context=context;
		this.titleIndexFileInfoList = titleIndexFileInfoList;
		this.currentStartIndex=currentStartIndex;
		this.lastNeedCount=lastNeedCount;
		this.authorization = authorization;
	}

	@Override
	protected Void doInBackground(Object... params) {
		
		for(int i=0;i<titleIndexFileInfoList.size();i++) {
			HomeStorageTitleIndexFileInfo titleIndexFileInfo = 	titleIndexFileInfoList.get(i);
			String url = titleIndexFileInfo.getUrl();
			
			Log.i(TAG, "Title Index: "+titleIndexFileInfo.getTitleIndex());
			Log.i(TAG, "URL: "+url);
			
			String countStr = titleIndexFileInfo.getChildCount();
			// The child count must be a decimal integer string, and it is parsed before the
			// per-group try block.
			int count=Integer.parseInt(countStr);
			
			// The first group starts at currentStartIndex; the last group is capped at lastNeedCount
			String afterUrl;
			// Worked case: three groups, currentStartIndex 5, lastNeedCount 4, first group count
			// 20. Group 0 asks for start 5 and count 15, group 1 asks for fmt=json only, and group
			// 2 asks for start 0 and count 4. With a single group and the same values, the request
			// is start 5 and count 4.
			if(i==titleIndexFileInfoList.size()-1 && lastNeedCount != 0) {
				if(titleIndexFileInfoList.size()==1){
					Log.i(TAG, "currentStartIndex : "+String.valueOf(currentStartIndex));
					Log.i(TAG, "lastNeedCount: "+String.valueOf(lastNeedCount));
					Log.i(TAG, "count: "+String.valueOf(count));

					afterUrl = HomeStorageUtils.appendUrl(url,"fmt", "json", "start", String.valueOf(currentStartIndex), "count", String.valueOf(lastNeedCount));
				}else{
					Log.i(TAG, "currentStartIndex : "+String.valueOf(currentStartIndex));
					Log.i(TAG, "lastNeedCount: "+String.valueOf(lastNeedCount));
					Log.i(TAG, "count: "+String.valueOf(count));

					afterUrl = HomeStorageUtils.appendUrl(url, "fmt", "json", "start", "0", "count", String.valueOf(lastNeedCount));
				}
			}else if(i==0){
				Log.i(TAG, "currentStartIndex : "+String.valueOf(currentStartIndex));
				Log.i(TAG, "lastNeedCount: "+String.valueOf(lastNeedCount));
				Log.i(TAG, "count: "+String.valueOf(count));

				afterUrl = HomeStorageUtils.appendUrl(url, "fmt", "json", "start", String.valueOf(currentStartIndex), "count", String.valueOf(count-currentStartIndex));
			}else{
				Log.i(TAG, "currentStartIndex : "+String.valueOf(currentStartIndex));
				Log.i(TAG, "lastNeedCount: "+String.valueOf(lastNeedCount));
				Log.i(TAG, "count: "+String.valueOf(count));

				// Middle groups get no start or count parameters.
				afterUrl = HomeStorageUtils.appendUrl(url, "fmt", "json");
			}

			url=afterUrl;
			Log.i(TAG, "URL: "+url);
			String titleIndex = titleIndexFileInfo.getTitleIndex();
			String childCount = titleIndexFileInfo.getChildCount();
			
			// Fresh lists are made for each group, so one group's items never carry into the next
			// group's published object.
			List<String> albumArtUris = new ArrayList<String>();;
			List<String> titles = new ArrayList<String>();
			List<String> resSizes = new ArrayList<String>();
			List<String> pvDurations = new ArrayList<String>();
			List<String> resValues = new ArrayList<String>();
			List<String> videoUris = new ArrayList<String>();

			List<Boolean> isClickList = new ArrayList<Boolean>();
			
			try {
	
				HttpClient httpClient= HomeStorageUtils.getNewHttpClient();
				if(!url.contains("http://") && !url.contains("https://"))
					url="http://"+url;
				
				HttpGet httpGet = new HttpGet(url);
				httpGet.addHeader("Authorization", authorization);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				
				int statusCode=httpResponse.getStatusLine().getStatusCode();
				if(statusCode==200){
					HttpEntity httpEntity = httpResponse.getEntity();
					String resultText = EntityUtils.toString(httpEntity); 
					
					if(resultText != null) {
						resultText = HomeStorageUtils.repeatRequest(context, resultText, httpClient, url, authorization);
						
						HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(resultText);

						List<String> metaAlbumArtlist = jsonReaders.getItemMetaUpnpAlbumArtURI();
						List<String> titleList = jsonReaders.getItemTitle();
						List<String> resSizeList = jsonReaders.getItemMetaResSize();
						List<String> pvDurationList = jsonReaders.getItemMetaPvDuration();
						List<String> resValueList = jsonReaders.getItemMetaResValue();
						List<String> bookmarks=jsonReaders.getItemBookmark();
						// One false flag is added per album-art entry, so the click-state list
						// starts out as long as the album-art list.
						List<Boolean> falseBooleanList = new ArrayList<Boolean>();

						if(metaAlbumArtlist != null && metaAlbumArtlist.size() > 0) {
							for(int j=0;j<metaAlbumArtlist.size();j++) {
								falseBooleanList.add(false);
							}
						}
						
						// The lists are copied only when the album-art list is non-empty and the
						// title, size, duration and value lists are non-null. Their lengths are
						// not compared.
						if(metaAlbumArtlist !=null && titleList != null && resSizeList != null && pvDurationList != null && resValueList != null && metaAlbumArtlist.size() > 0){
							albumArtUris.addAll(metaAlbumArtlist);
							titles.addAll(titleList);
							resSizes.addAll(resSizeList);
							pvDurations.addAll(pvDurationList);
							resValues.addAll(resValueList);
							videoUris.addAll(bookmarks);
							isClickList.addAll(falseBooleanList);
						}
						
						// A group is published only when it has a title index and at least one
						// album-art entry. A group with an empty result never reaches
						// onProgressUpdate.
						if(titleIndex!=null  && albumArtUris.size() > 0) {
							HomeStorageVideoGroupFileInfo temp = new HomeStorageVideoGroupFileInfo(titleIndex,childCount, 	albumArtUris,titles, resSizes, pvDurations, resValues, videoUris, isClickList);
							publishProgress(temp);
						}else{
							Log.e(TAG, "ERROR: some field are null after json read");
						}
					}else {
						Log.e(TAG, "ERROR: json string is null");

					}
				}else{
					Log.e(TAG, "ERROR CODE: "+String.valueOf(statusCode));
					// On a non-200 status, the entity is drained and this group's client is shut
					// down. The next group builds its own client.
					EntityUtils.consume(httpResponse.getEntity());
					httpClient.getConnectionManager().shutdown();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
