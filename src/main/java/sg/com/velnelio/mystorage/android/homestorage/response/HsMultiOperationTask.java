/*
 * Sends one multipart POST off the main thread, carrying three custom headers and a list of
 * plain-text values. All values share the part name in bodyType. The first constructor sends
 * numeric ids under the name "file_id". The second sends bookmark strings under a caller-chosen
 * name. The status code and response body are copied into the returned ResponseFileInfo, and any
 * exception becomes its message.
 */
package sg.com.velnelio.mystorage.android.homestorage.response;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HsMultiOperationTask extends
		AsyncTask<Object, Void, ResponseFileInfo> {

	private String url;
	
	private String headerToken;
	private String headerAgent;
	private String headerRgId;
	
	private List<Long> idList;
	
	private String bodyType;
	/**
	 * Choosing the branch in doInBackground compares bodyType with this value. The first
	 * constructor sets bodyType to it, so that constructor always sends idList.
	 */
	private String defaultBodyType = "file_id";
	
	private List<String> bookmarkList;

	/**
	 * Log lines from this task appear under HsHttpGetResponseTask's simple name.
	 */
	private static String TAG = HsHttpGetResponseTask.class.getSimpleName();
	
	private Activity context;
	
	public HsMultiOperationTask(Activity context, String url, String headerToken, String headerAgent, String headerRgId, List<Long> idList){

		this.context = context;
		this.url = url;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
		this.headerRgId = headerRgId;
		this.idList = idList;
		// The id constructor sets only idList and the bookmark constructor sets only bookmarkList.
		// Which list exists therefore follows from which constructor built the task.
		this.bodyType = defaultBodyType;

	}
	
	public HsMultiOperationTask(Activity context, String url, String headerToken, String headerAgent, String headerRgId, List<String> bookmarkList, String bodyType){

		this.context = context;
		this.url = url;
		this.headerToken = headerToken;
		this.headerAgent = headerAgent;
		this.headerRgId = headerRgId;
		this.bookmarkList = bookmarkList;
		this.bodyType = bodyType;
		
	}

	@Override
	protected ResponseFileInfo doInBackground(Object... arg0) {
		Log.i(TAG, "Multi Operation URL: " + url);

		ResponseFileInfo responseFileInfo = new ResponseFileInfo();

		try {

			HttpClient httpClient = HomeStorageUtils.getNewHttpClient();
			HttpPost httpPost = new HttpPost(url);

			httpPost.addHeader("X-Hydra-Token", headerToken);
			httpPost.addHeader("X-User-Agent", headerAgent);
			httpPost.addHeader("X-Route-Identifier", headerRgId);
			
			//--------------Build Post---------------
			String boundary = "-------------" + System.currentTimeMillis(); 
			// The same boundary string goes into both the header and the builder, so the receiver
			// can split the body at the separators the builder actually writes. The current time
			// keeps it different from call to call.
			httpPost.setHeader("Content-type", "multipart/form-data; boundary="+boundary);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.setBoundary(boundary);
			
			// One part per file id, or per bookmark under the given body type
			if(bodyType.equals(defaultBodyType)){

				// Each id becomes its own text part under the same name. For example, ids [12, 34]
				// produce two parts, "file_id"=12 and "file_id"=34, in list order.
				for(int i=0; i<idList.size();i++){
					StringBody body = new StringBody(String.valueOf(idList.get(i)), ContentType.TEXT_PLAIN);
					builder.addPart(bodyType,body);
				}
				
			}else{

				// Bookmarks are added the same way, one part per string in list order, under the
				// name passed to the constructor.
				for(int i=0; i<bookmarkList.size();i++){
					StringBody body = new StringBody((bookmarkList.get(i)), ContentType.TEXT_PLAIN);
					builder.addPart(bodyType,body);
				}
				
			}
			
			httpPost.setEntity(builder.build());

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(httpPost);

			// As with the GET task, the code is stored before the body is read, so a body error
			// keeps the code.
			responseFileInfo.setCode(response.getStatusLine().getStatusCode());

			String jsonString = EntityUtils.toString(response.getEntity());

			if (jsonString != null) {

				responseFileInfo.setJsonString(jsonString);

			}

		} catch (Exception e) {

			e.getMessage();

			responseFileInfo.setExceptionMessage(e.getMessage());

		}

		
		return responseFileInfo;
	}
}
