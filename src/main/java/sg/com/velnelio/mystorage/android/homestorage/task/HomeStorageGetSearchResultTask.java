/*
 * Runs one page of a search on a server with an authorised GET, asking for ONE_PAGE_LOAD_NUM items
 * from startIndex, sorted ascending, as JSON. Parsed items go to the UI thread through
 * publishProgress as a single list. The Boolean result says whether the page came back empty or
 * failed. emptyResult starts false and is set true on a non-200 status, a null body, a missing
 * list, zero titles or an exception.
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

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetSearchResultTask extends AsyncTask<Object, List<HomeStorageMusicFileInfo>, Boolean>{
	
	private Activity context;
	private String url;
	private String serverBookmark;
	/**
	 * Sent unchanged as the search query parameter.
	 */
	private String searchHexString;
	private Boolean emptyResult = false;
	/**
	 * Offset of this page within the whole result, sent as the start parameter.
	 */
	private int startIndex;
	private List<HomeStorageMusicFileInfo> musicFileInfoList;
	private static final String TAG = HomeStorageGetSearchResultTask.class.getSimpleName();
	private String authorization;
	/**
	 * Page size taken from APIConstants and sent as the count parameter.
	 */
	private static final int ONE_PAGE_LOAD_NUM = APIConstants.ONE_SEARCH_RESULT_PAGE_LOAD_COUNT;
	
	public HomeStorageGetSearchResultTask(Activity context, String url, String serverBookmark, String searchHexString, int startIndex, String authorization){
		this.context = context;
		this.url = url;
		this.serverBookmark = serverBookmark;
		this.searchHexString = searchHexString;
		this.startIndex = startIndex;
		musicFileInfoList = new ArrayList<HomeStorageMusicFileInfo>();	
		this.authorization = authorization;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		try{
			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			// make GET request to the given URL
			if (!url.contains("http://") && !url.contains("https://"))
				url = "http://" + url;
			
			// A separate requestUrl is built, so the url field keeps only the scheme fix; e.g.
			// startIndex 40 sends start=40 with count set to ONE_PAGE_LOAD_NUM.
			String requestUrl = HomeStorageUtils.appendUrl(url, "server", serverBookmark, "search", searchHexString, "start", String.valueOf(startIndex), "count", 
					String.valueOf(ONE_PAGE_LOAD_NUM), "sort", "ascending", "fmt", "json");
			
			Log.i(TAG, "Search Url: " + requestUrl);
			
			HttpGet get = new HttpGet(requestUrl);
			get.addHeader("Authorization", authorization);
			HttpResponse httpResponse = httpClient.execute(get);
			int code = httpResponse.getStatusLine().getStatusCode();
			
			if(code == 200){
				// read json
				String jsonString = EntityUtils.toString(httpResponse.getEntity());
				if(jsonString != null){
					// repeatRequest receives requestUrl, the full query.
					jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpClient, requestUrl, authorization);
					
					HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
					List<String> titleList = reader.getItemTitle();
					List<String> itemMetaUpnpAlbumArtURIList = reader.getItemMetaUpnpAlbumArtURI();
					List<String> itemMetaPvDurationList = reader.getItemMetaPvDuration();
					List<String> itemBookmarkList = reader.getItemBookmark();
					List<String> itemMetaResValueList = reader.getItemMetaResValue();
					// Only titles are checked for being non-empty; if another list is shorter, the
					// get in the loop throws and the catch below reports an empty result.
					if(titleList==null || itemMetaUpnpAlbumArtURIList==null || itemMetaPvDurationList==null 
							|| itemBookmarkList==null || itemMetaResValueList==null || titleList.size()<=0){
						emptyResult = true;
						Log.e(TAG, "ERROR: some field are null after json read");
					}
					else{
						for(int i=0; i<titleList.size(); i++){
							HomeStorageMusicFileInfo musicFileInfo = new HomeStorageMusicFileInfo(titleList.get(i), itemMetaUpnpAlbumArtURIList.get(i), 
									itemMetaPvDurationList.get(i), itemBookmarkList.get(i), itemMetaResValueList.get(i));
							musicFileInfoList.add(musicFileInfo);		
						}
						
						// With at least one title the list is non-empty here, so the page is
						// published to the UI thread as one list.
						if(musicFileInfoList!=null && musicFileInfoList.size()>0)
							publishProgress(musicFileInfoList);
						else{
							emptyResult = true;
							Log.e(TAG, "ERROR: some field are null after json read");
						}
					}
					
				}
				else{
					Log.e(TAG, "ERROR: json string is null");
					emptyResult = true;
				}
			}
			else{
				// A non-200 status counts as an empty result.
				Log.e(TAG, "ERROR CODE: " + String.valueOf(code));
				emptyResult = true;
			}
		}catch (Exception e) {
			// An exception means no page was published, so emptyResult is set.
			e.printStackTrace();
			emptyResult = true;
		}
		
		// false means a page was published; true means nothing was.
		return emptyResult;
	}
	
	
}
