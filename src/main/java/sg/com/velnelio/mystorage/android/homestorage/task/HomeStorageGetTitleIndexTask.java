/*
 * Loads a title index from the server on a background thread and turns it into a list of
 * HomeStorageTitleIndexFileInfo entries. doInBackground sends an authorized GET to the stored url,
 * passes a 200 body through HomeStorageUtils.repeatRequest, and reads parallel title, url and
 * child-count lists with HomeStorageJsonReaders. Entry i combines the i-th element of each of the
 * three lists.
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
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Builds one HomeStorageTitleIndexFileInfo per item of a title index. A non-200 status, a null
 * body or unusable field lists give null. An exception gives null as well.
 */
public class HomeStorageGetTitleIndexTask extends AsyncTask<Object,Void,List<HomeStorageTitleIndexFileInfo>>{
	private static String TAG="HomeStorageGetTitleIndexTask";
	private Activity context;
	private String url;
	/**
	 * The result list is created empty in the constructor and filled in place, and every failure
	 * path replaces it with null. On success it therefore holds at least one entry, so callers
	 * test for null rather than for an empty list.
	 */
	private List<HomeStorageTitleIndexFileInfo> titleIndexFileInfos;
	private String authorization;
	
	public HomeStorageGetTitleIndexTask(Activity context,String url, String authorization){
		this.context=context;
		this.url=url;
		this.titleIndexFileInfos = new ArrayList<HomeStorageTitleIndexFileInfo>();
		this.authorization = authorization;
	}

	@Override
	protected List<HomeStorageTitleIndexFileInfo> doInBackground(
			Object... params) {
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
					// The body that gets parsed is the one returned by repeatRequest, not the
					// first response body.
					resultText = HomeStorageUtils.repeatRequest(context, resultText, httpClient, url, authorization);
					
					HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(resultText);
					List<String> itemTitles = jsonReaders.getItemTitle();
					List<String> itemUrls = jsonReaders.getItemUrl();
					List<String> itemCounts = jsonReaders.getItemChildCount();
					
					// All three lists must be non-null and of equal length, with at least one
					// item. For example, 3 titles, 3 urls and 2 counts fail this check and give
					// null rather than a partial list.
					if(itemTitles !=null && itemUrls != null && itemCounts != null && itemTitles.size() == itemUrls.size() && itemTitles.size() == itemCounts.size() && itemUrls.size() > 0){
						HomeStorageTitleIndexFileInfo titleIndexFileInfo;
						for(int i=0;i<itemTitles.size();i++) {
							titleIndexFileInfo = new HomeStorageTitleIndexFileInfo(itemTitles.get(i), itemUrls.get(i), itemCounts.get(i));
							titleIndexFileInfos.add(titleIndexFileInfo);
						}
					}else{
						Log.e(TAG, "ERROR: some field are null after json read");
						titleIndexFileInfos = null;
					}
				}else {
					Log.e(TAG, "ERROR: json string is null");
					titleIndexFileInfos = null;
				}
			}else{
				Log.e(TAG, "ERROR CODE: "+String.valueOf(statusCode));
				titleIndexFileInfos = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			titleIndexFileInfos = null;
		}
		
		return titleIndexFileInfos;
	}

}
