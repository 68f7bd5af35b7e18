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

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRendererFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageGetRendererTask extends AsyncTask<Object, Void, List<HomeStorageRendererFileInfo>>{

	private Activity context;
	private String url;
	/**
	 * Filled by doInBackground and returned; replaced by null on any failure.
	 */
	private List<HomeStorageRendererFileInfo> rendererFileInfos;
	private static String TAG = HomeStorageGetRendererTask.class.getSimpleName();
	private String authorization;
	
	public HomeStorageGetRendererTask(Activity context, String url, String authorization){
		this.context = context;	
		this.url = url;
		rendererFileInfos = new ArrayList<HomeStorageRendererFileInfo>();
		this.authorization = authorization;
	}

	@Override
	protected List<HomeStorageRendererFileInfo> doInBackground(Object... params) {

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
				// read json
				String jsonString = EntityUtils.toString(httpResponse.getEntity());
				if(jsonString != null){
					// The result of repeatRequest replaces the first body before parsing.
					jsonString = HomeStorageUtils.repeatRequest(context, jsonString, httpClient, url, authorization);
					
					HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
					List<String> itemTitleList = reader.getItemTitle();
					List<String> itemBookmarkList = reader.getItemBookmark();
					List<String> itemUrlList = reader.getItemUrl();
					
					// Lengths must match exactly, so 3 titles with 2 URLs, or 3 titles with 4
					// bookmarks, gives null; an empty title list also fails.
					if(itemTitleList==null || itemUrlList==null || itemBookmarkList==null || 
							(itemTitleList.size()!=itemUrlList.size()) || (itemTitleList.size()!=itemBookmarkList.size())
							|| itemTitleList.size()<=0){
						Log.e(TAG, "ERROR: some field are null after json read");
						rendererFileInfos = null;
					}
					else{
						// Index i pairs the title, bookmark and URL of one renderer, and the
						// equal-length check keeps every get in range.
						for(int i=0; i<itemTitleList.size(); i++){
							HomeStorageRendererFileInfo rendererFileInfo = new HomeStorageRendererFileInfo(itemTitleList.get(i), itemBookmarkList.get(i), itemUrlList.get(i));
							rendererFileInfos.add(rendererFileInfo);
						}
					}
				}
				else{
					Log.e(TAG, "ERROR: json string is null");
					rendererFileInfos = null;
				}
			}
			else{
				// A non-200 status gives null.
				Log.e(TAG, "ERROR CODE: " + String.valueOf(code));
				rendererFileInfos = null;
			}
		}catch (Exception e) {
			// An exception sets the result to null, like the other failures.
			e.printStackTrace();
			rendererFileInfos = null;
		}
		
		return rendererFileInfos;
	}

}
