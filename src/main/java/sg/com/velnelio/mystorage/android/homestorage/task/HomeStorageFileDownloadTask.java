package sg.com.velnelio.mystorage.android.homestorage.task;

import android.app.Activity;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Streams the body of one GET into a local file and returns the HTTP status, or 0 when the request
 * or the copy fails. The file content is not checked against the status.
 */
public class HomeStorageFileDownloadTask extends AsyncTask<Object, Void, ResponseFileInfo> {

    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private static String TAG = "HomeStorageFileDownloadTask";

    private Activity context;
    private String downloadFilePath;
    private String serverUrl;

    private String authorization;

    public HomeStorageFileDownloadTask(Activity context, String downloadFilePath, String serverUrl, String authorization){
        this.context = context;
        this.downloadFilePath = downloadFilePath;
        this.serverUrl = serverUrl;
        android.util.Log.i(TAG, "downloadFilePath: "+downloadFilePath);
        android.util.Log.i(TAG,"serverUrl: "+serverUrl);
        this.authorization = authorization;

    }

    @Override
    protected ResponseFileInfo doInBackground(Object[] params) {
        return downloadFromUrl(serverUrl, downloadFilePath);
    }

    private ResponseFileInfo downloadFromUrl(String serverUrl, String fpath) {

        try {

            ResponseFileInfo fileInfo = new ResponseFileInfo();

            HttpClient httpClient = null;

            BufferedInputStream inpStream = null;

            FileOutputStream fOutStream = null;
            BufferedOutputStream bufOutStrem = null;

            try{

                // The target file is created or truncated before the request is sent. It therefore
                // exists, possibly empty, even when the request fails.
                fOutStream = new FileOutputStream(new File(fpath));

                httpClient = HomeStorageUtils.getNewHttpClient();

                HttpGet httpGet = new HttpGet(serverUrl);
                httpGet.addHeader("Authorization",authorization);
                android.util.Log.i(TAG,"==== Authorization ====");

                HttpResponse response = httpClient.execute(httpGet);
                int code = response.getStatusLine ().getStatusCode();

                // The status is recorded before the body is read. A failure during the copy sets it
                // back to 0 in the catch below. If execute throws, the code is never set.
                fileInfo.setCode(code);
                //Display code
                android.util.Log.i(TAG,"==== Code ====");
                android.util.Log.i(TAG, "Code: " + code);

                //Get Entity of the message which is used to get stream for saving file.
                HttpEntity entityRes = response.getEntity();
                // With no entity, only the status is returned and the file stays empty. The
                // finally block still runs on this return.
                if (entityRes == null) {
                    return fileInfo;
                }

                inpStream = new BufferedInputStream(entityRes.getContent(), IO_BUFFER_SIZE);
                bufOutStrem = new BufferedOutputStream(fOutStream, IO_BUFFER_SIZE);

                int nextCh;
                // Copies one byte per call. Both streams are buffered at IO_BUFFER_SIZE (8 * 1024
                // = 8192 bytes), so this is not one file write per byte.
                while ((nextCh = inpStream.read()) != -1) {
                    bufOutStrem.write(nextCh);
                }

            }catch(Exception e){
                e.printStackTrace();
                fileInfo.setCode(0);
            }finally {

                // Releases the connection on every path, including the early return and
                // exceptions.
                if(httpClient !=null){
                    httpClient.getConnectionManager().shutdown();
                }

                try {
                    // Closing the buffered output flushes the last partial buffer into the file
                    // first. Errors on close are ignored.
                    if (bufOutStrem != null) {
                        bufOutStrem.close();
                    } else if (fOutStream != null) {
                        fOutStream.close();
                    }
                    if (inpStream != null) {
                        inpStream.close();
                    }

                } catch (IOException e) { }
            }

            return fileInfo;

        } catch (Throwable localThrowable) {
            throw localThrowable;
        }

    }
}
