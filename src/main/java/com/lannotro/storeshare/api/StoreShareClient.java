/*
 * Wraps a cloud-storage REST API for an Android app: each public method fills an HttpParams, sends
 * it to a fixed path through the shared HttpClient `client` (directly or through `jsonClient`,
 * which wraps it) and returns raw text, parsed JSON or nothing. Every request except login sends
 * the shared `headers`, so login, setToken or the token constructor must set the token before
 * calls that need it. Downloads are written to a `.tmp` file and then renamed; the task variants
 * run on a caller-supplied ThreadPoolExecutor and report through FileListener, while thumbnail
 * fetching and one folder listing start their own Threads. Media sync keeps a `.uploaded` list in
 * the sync folder to skip files it already sent.
 */
package com.lannotro.storeshare.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lannotro.storeshare.util.ContextService;
import com.lannotro.storeshare.util.FileHashUtil;
import com.lannotro.storeshare.util.StoreShareUtil;
import com.lannotro.storeshare.view.FoldReader;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.file.FileListener;
import com.landatro.javase.file.FileUtil;
import com.landatro.javase.http.HttpClient;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.http.HttpHeaders;
import com.landatro.javase.http.HttpJavaClient;
import com.landatro.javase.http.HttpParams;
import com.landatro.javase.json.HttpJsonClient;
import com.landatro.javase.lang.ArrayUtil;
import com.landatro.javase.lang.StringUtil;
import com.landatro.javase.util.StreamInterceptor;
import com.landatro.javase.util.StreamUtil;
import com.landatro.javase.util.crypto.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class StoreShareClient {
    /**
     * Base host for every request this class sends; it is set by the constructors and setURL, and
     * all request methods go through it directly or through jsonClient.
     */
    HttpClient       client     = new HttpJavaClient();
    /**
     * Built over `client`, so it uses whatever host `client` has at call time and parses response
     * bodies into JSONObject or JSONArray.
     */
    HttpJsonClient   jsonClient = new HttpJsonClient(client);
    /**
     * One header set shared by all requests except login; login and setToken change it in place,
     * and worker threads started by this class read the same object.
     */
    HttpHeaders      headers    = new HttpHeaders();
    /**
     * Fallback that getClient returns for any path not found in `clients`.
     */
    HttpClient serverClient = new HttpJavaClient();

    /**
     * Maps exact API path strings to the upload or download client; all three constructors fill it
     * with the same eight entries.
     */
    private Map<String,HttpClient> clients  =new HashMap<String, HttpClient>();

    String           token;

    /**
     * Picks the base host from app resources: the boolean resource version_type selects url_base
     * when true and url_base_test when false. No headers are added here, so a later login or
     * setToken is needed before authenticated calls.
     */
    public StoreShareClient() {
        HttpClient uploadClient = new HttpJavaClient();
        HttpClient downloadClient = new HttpJavaClient();
        try {
            // If any URL here throws, the exception is only printed and the remaining setHost
            // calls in this block are skipped.
            serverClient.setHost(new URL("http://server.test.example"));
            uploadClient.setHost(new URL("http://upload.test.example"));
            downloadClient.setHost(new URL("http://dl.test.example"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // One upload client is shared by four upload paths and one download client by four
        // download paths, so changing a host affects all paths mapped to it.
        clients.put("/api/2/file/preupload/",uploadClient);
        clients.put("/api/2/file/upload/",uploadClient);
        clients.put("/api/1/file/upload_media/",uploadClient);
        clients.put("/api/2/file/put_media/",uploadClient);
        clients.put("/api/0/multi/objs/dl",downloadClient);
        clients.put("/api/0/public/multi/objs/dl/",downloadClient);
        clients.put("/api/0/file/thumbnail/",downloadClient);
        clients.put("/api/1/file/slide_image/",downloadClient);
        try {
            // Resources are read through the Context held by ContextService.
            boolean flag = ContextService.getInstance().getContext().getResources().getBoolean(R.bool.version_type);
            URL u = new URL(ContextService.getInstance().getContext().getResources().getString(flag?R.string.url_base:R.string.url_base_test));
            client.setHost(u.getProtocol(), u.getHost(), u.getPort());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same setup as the default constructor, but it also stores the token and adds the user-agent
     * and token headers so requests can be sent without calling login first.
     */
    public StoreShareClient(String token) {

        HttpClient uploadClient = new HttpJavaClient();
        HttpClient downloadClient = new HttpJavaClient();
        try {
            serverClient.setHost(new URL("http://server.test.example"));
            uploadClient.setHost(new URL("http://upload.test.example"));
            downloadClient.setHost(new URL("http://dl.test.example"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        clients.put("/api/2/file/preupload/",uploadClient);
        clients.put("/api/2/file/upload/",uploadClient);
        clients.put("/api/1/file/upload_media/",uploadClient);
        clients.put("/api/2/file/put_media/",uploadClient);
        clients.put("/api/0/multi/objs/dl",downloadClient);
        clients.put("/api/0/public/multi/objs/dl/",downloadClient);
        clients.put("/api/0/file/thumbnail/",downloadClient);
        clients.put("/api/1/file/slide_image/",downloadClient);
        this.token = token;
        try {
            boolean flag = ContextService.getInstance().getContext().getResources().getBoolean(R.bool.version_type);
            URL u = new URL(ContextService.getInstance().getContext().getResources().getString(flag?R.string.url_base:R.string.url_base_test));
            client.setHost(u.getProtocol(), u.getHost(), u.getPort());
            // These headers are added inside the same try as the URL parse, so a malformed base
            // URL also leaves them unset.
            headers.put("user-agent",StoreShareUtil.getUserAgent());
            headers.put("X-hydra-token", token);
        }catch(MalformedURLException e){
                e.printStackTrace();
        }
    }
    /**
     * The caller supplies the base host directly, so no resources are read and no headers are
     * added; a null URL fails on getProtocol with a NullPointerException.
     */
    public StoreShareClient(URL u){
        HttpClient uploadClient = new HttpJavaClient();
        HttpClient downloadClient = new HttpJavaClient();
        try {
            serverClient.setHost(new URL("http://server.test.example"));
            uploadClient.setHost(new URL("http://upload.test.example"));
            downloadClient.setHost(new URL("http://dl.test.example"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        clients.put("/api/2/file/preupload/",uploadClient);
        clients.put("/api/2/file/upload/",uploadClient);
        clients.put("/api/1/file/upload_media/",uploadClient);
        clients.put("/api/2/file/put_media/",uploadClient);
        clients.put("/api/0/multi/objs/dl",downloadClient);
        clients.put("/api/0/public/multi/objs/dl/",downloadClient);
        clients.put("/api/0/file/thumbnail/",downloadClient);
        clients.put("/api/1/file/slide_image/",downloadClient);
        client.setHost(u.getProtocol(), u.getHost(), u.getPort());
    }
    /**
     * Looks up an exact path string, so a path that differs only by a trailing slash falls back to
     * serverClient.
     */
    public HttpClient getClient(String path){
        HttpClient returnClient = clients.get(path);
        if(returnClient==null){
          returnClient = serverClient;
        }
        return returnClient;
    }
    /**
     * Updates both the field and the shared header, so every request sent afterwards, including
     * ones from worker threads, carries the new token.
     */
    public void setToken(String token) {
        this.token = token;
        headers.put("X-hydra-token", token);
    }

    /**
     * Moves the base host for both `client` and `jsonClient`; a malformed URL is printed and the
     * previous host stays in place.
     */
    public void setURL(String url){
        try {
            URL u = new URL(url);
            client.setHost(u.getProtocol(), u.getHost(), u.getPort());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sample run: builds a client for a fixed host, logs in, then prints the access_url JSON; an
     * HttpException also prints its status code.
     */
    public static void main(String[] args) {
        try {
            StoreShareClient shareClient = new StoreShareClient(new URL("http://admin.storage.example"));
            shareClient.setURL("http://admin.storage.example");
            shareClient.login("tester@mail.example", "PASSWORD_PLACEHOLDER");
            System.out.println("--------------------------------------------");
            JSONObject jsonObject = shareClient.getLinkURLInfo();
            System.out.println(jsonObject.toString());
            System.out.println("--------------------------------------------");
        } catch(HttpException e){
            e.printStackTrace();
            System.out.print("============statusCode="+e.getStatusCode());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Sends HTTP Basic credentials built as Base64 of "username:password" (String.getBytes uses
     * the platform default charset) in a separate header set `h`, so no stale token goes out. The
     * response text is taken as the new token and overwrites both the field and the shared header.
     */
    public String login(String username, String password) throws HttpException {

        HttpHeaders h = new HttpHeaders();
        String auth = "Basic "
                + Base64.encodeToString((username + ":" + password).getBytes());
        h.put("Authorization", auth);
        // The Usersource header carries a Base64-encoded constant string.
        h.put("Usersource", Base64.encodeToString("USER_SOURCE_PLACEHOLDER".getBytes()));
        token = client.getText("/api/0/auth/token", h);

        headers.put("X-hydra-token", token);
        return token;
    }

    /**
     * Posts the three identifiers to remove_token; the token field and shared header are left
     * unchanged afterwards.
     */
    public void logout(String cpRequestId, String otac, String applicationId) throws HttpException {
        HttpParams params = new HttpParams();
        params.put("cp_request_id",cpRequestId);
        params.put("otac", otac);
        params.put("application_id",applicationId);
        client.postGetText("/api/1/auth/remove_token/", params, headers);
    }

    public JSONObject getAccountInfo() throws HttpException, ParseException {
        return jsonClient.getJsonObject("/api/0/account/view/", headers);
    }
    /**
     * Returns the account's access_url JSON; main prints it right after login.
     */
    public JSONObject getLinkURLInfo() throws HttpException, ParseException {
        return jsonClient.getJsonObject("/api/0/account/access_url/", headers);
    }

    public JSONObject getNotification() throws HttpException, ParseException {
        return jsonClient.getJsonObject("/api/1/notification/threshold/",headers);
    }

    /**
     * The server's answer is returned as raw text without any parsing.
     */
    public String CheckPrivateShareWhetherExists(int fileId, String fileType) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        params.put("file_type", fileType);
        params.put("file_id",fileId);
        return client.getText("/api/0/share/link/chk/",params,headers);
    }

    /**
     * Uploads device media files not yet listed in localPath/.uploaded, one at a time on the
     * calling thread, while the autoSync preference stays on.
     */
    public void syncMediaPath(Context context, File localPath) throws HttpException, ParseException, JSONException, FileNotFoundException {
        File ucf = new File(localPath, ".uploaded");
        List<String> readPaths ;
        // .uploaded holds one path per line; when it is missing, every media file is a candidate.
        if(ucf.exists()){
            readPaths = FileUtil.readFileLines(ucf);
        }else{
            readPaths = new ArrayList<String>();
        }
        Set<String> files = StoreShareUtil.getMediaFiles(context);

        SharedPreferences sp = context.getSharedPreferences("config",0);
        for (String file:files) {
            // The preference is read again before each file, so turning autoSync off stops the
            // loop at the next file; a missing preference defaults to false and nothing is
            // uploaded.
            if(!sp.getBoolean("autoSync",false)) break;
            // Paths are matched as exact strings in a list, so the same file reached by a
            // different path string is uploaded again.
            if(!readPaths.contains(file)){
               // A result of 0 means both upload requests returned normally, 2 means the server
               // answered 402, and 1 means it answered 201. A file with result 1 is not recorded,
               // so it is tried again on the next sync. Any other HttpException propagates and
               // ends the loop.
               int result = uploadMediaFile(new File(file));
                if(result == 0){
                    readPaths.add(file);
                    //通知队列更新
                    Intent intent = new Intent("com.lannotro.storeshare.service.SyncFileService");

                    context.sendBroadcast(intent);
                    // Appends only the new path instead of rewriting the whole file, keeping the
                    // file in step with the in-memory readPaths.
                    FileUtil.writeFileLines(Collections.singletonList(file),new File(localPath, ".uploaded"), true);
               }else if(result ==2){
                    // Shows a toast for each file that got 402; the loop still moves on to the
                    // next file.
                    ToastUtil.postShow(context,context.getString(R.string.sync_tip));
                }
            }
        }

    }

    /**
     * stat_trash is sent as "1" with the space-usage query.
     */
    public JSONObject getSpaceUsage() throws HttpException, ParseException {
       HttpParams params = new HttpParams();
       params.put("stat_trash","1");
       return jsonClient.getJsonObject("/api/0/self/space",params,headers);
    }

    public JSONObject getMobileGalleryFolder() throws HttpException, ParseException {
       return jsonClient.getJsonObject("/api/0/media_dir/",headers);
    }

    /**
     * Uploads a media file in two steps: a metadata POST to upload_media, then a multipart POST of
     * the file body to put_media. Returns 0 when both succeed, 1 when either answers 201, and 2
     * when either answers 402.
     */
    public int uploadMediaFile(File mediaFile, StreamInterceptor interceptor) throws HttpException, FileNotFoundException {
        int status =0;

        // The same hash string goes into both requests and comes from FileHashUtil.sha512Encode on
        // the absolute path, computed on the calling thread.
        String hash = FileHashUtil.sha512Encode(mediaFile.getAbsolutePath());

        String ext = FileUtil.getExtFromName(mediaFile);
        String type = "1";
        // The extension check ignores case, so "clip.MP4" sends category "2"; any other extension,
        // for example "photo.jpg", sends "1".
        if("mp4".equalsIgnoreCase(ext) || "3gp".equalsIgnoreCase(ext) || "avi".equalsIgnoreCase(ext)){
            type = "2";
        }

        try {
            HttpParams params = new HttpParams();
            params.put("category", type);
            params.put("file_name", mediaFile.getName());
            params.put("filehash", hash);
            params.put("filesize", mediaFile.length());
            // lastModified is in milliseconds and integer division gives whole seconds, e.g. 12345
            // ms becomes 12. The ctime field uses the same value because java.io.File has no
            // creation-time getter.
            params.put("filectime", mediaFile.lastModified() / 1000);
            params.put("filemtime", mediaFile.lastModified() / 1000);
            // If this metadata request throws, the multipart request below is never sent.
            client.postGetText("/api/1/file/upload_media/", params, headers);

            HttpParams params2 = new HttpParams();
            params2.put("category", type);
            params2.put("name", mediaFile.getName());
            params2.put("hash", hash);
            params2.put("size", mediaFile.length());
            params2.put("ctime", mediaFile.lastModified() / 1000);
            params2.put("mtime", mediaFile.lastModified() / 1000);
            // The second request uses different field names (name, hash, size, ctime, mtime) from
            // the first, and adds the file itself as the upload part.
            params2.put("file_upload", mediaFile);

            client.multipartPostGetText("/api/2/file/put_media/", params2, headers, interceptor);
        }catch (HttpException e){
            status = 1;
            if(e.getStatusCode()!=201 && e.getStatusCode()!=402){
                throw e;
            }
            if(e.getStatusCode()==402){
                status = 2;
            }
        }
        return status;
    }

    /**
     * Same upload without a progress interceptor.
     */
    public int uploadMediaFile(File mediaFile)  throws HttpException, FileNotFoundException {
        return uploadMediaFile(mediaFile,null);
    }

    /**
     * Adds one file_id and file_type pair per index, so fileTypes must be at least as long as
     * fileIds or the loop throws ArrayIndexOutOfBoundsException. The server's response text is
     * returned.
     */
    public String shareToPublic(String[] fileIds,String[] fileTypes,String pub_url_desc,String pub_url_title,String public_url_key) throws HttpException {
        HttpParams params = new HttpParams();
        for (int i = 0; i < fileIds.length; i++) {
            params.put("file_id",fileIds[i]);
            params.put("file_type",fileTypes[i]);
        }
        params.put("public_url_desc",pub_url_desc);
        params.put("public_url_title",pub_url_title);
        params.put("public_url_key",public_url_key);
        return client.postGetText("/api/0/multi/links/add/",params,headers);
    }

    /**
     * publicKey is concatenated into the path as given, with no escaping; the share-content call
     * below does the same.
     */
    public JSONObject getPublicShareInfo(String publicKey) throws HttpException, ParseException {
        return jsonClient.getJsonObject("/api/0/share/url/info/"+publicKey,headers);
    }
    public JSONArray getPublicShareContent(String publicKey) throws HttpException, ParseException {
        return jsonClient.getJsonArray("/api/0/share/url/file/"+publicKey,headers);
    }
    /**
     * Adds one public_url_paths entry per element; a null array throws NullPointerException.
     */
    public void updatePublicShare(String[] paths,String pub_url_desc,String pub_url_title,String public_url_key) throws HttpException {
        HttpParams params = new HttpParams();
        for (int i = 0; i <paths.length; i++) {
             params.put("public_url_paths",paths[i]);
        }
        params.put("public_url_desc",pub_url_desc);
        params.put("public_url_title",pub_url_title);
        params.put("public_url_key",public_url_key);
        client.postGetText("/api/0/share/url/modify/",params,headers);
    }
    /**
     * The keys are sent as one string, exactly as the caller formatted them.
     */
    public void deletePublicShare(String publicKeys) throws HttpException {
        HttpParams params = new HttpParams();
        params.put("public_url_keys",publicKeys);
        client.postGetText("/api/0/share/url/rm/",params,headers);
    }
    public JSONArray listPublicShare() throws HttpException, ParseException {
        return jsonClient.getJsonArray("/api/0/share/url/list/",headers);
    }

    /**
     * Every id is sent with file type "Directory" whatever it refers to; both arrays must be
     * non-null, because the for-each over permission throws NullPointerException on null.
     */
    public void shareToPrivate(int []fileIds,String shareLinkTitle,String shareLinkDescription,String []permission) throws HttpException {
        HttpParams params = new HttpParams();
        for (int i = 0; i < fileIds.length; i++) {
            params.put("file_ids",fileIds[i]);
            params.put("file_types","Directory");
        }
        params.put("share_link_title",shareLinkTitle);
        params.put("share_link_description",shareLinkDescription);
        for(String id:permission){
            params.put("shared_user_permissions",id);
        }
        client.postGetText("/api/0/share/link/add/",params,headers);
    }
    /**
     * Paths and permissions are added only when ArrayUtil.isValid accepts the array, which lets
     * the three-argument overload pass null for both.
     */
    public void updatePrivateShare(String shareId,String []paths,String shareLinkTitle,String shareLinkDescription,String[] permission) throws HttpException {
        HttpParams params = new HttpParams();
        if(ArrayUtil.isValid(paths)){
            for(int i = 0; i < paths.length; i++){
                params.put("shared_file_paths",paths[i]);
            }
        }
        params.put("share_link_id",shareId);
        params.put("share_link_title",shareLinkTitle);
        params.put("share_link_description",shareLinkDescription);
        if(ArrayUtil.isValid(permission)){
            for(String id:permission){
                params.put("shared_user_permissions",id);
            }
        }
        client.postGetText("/api/0/share/link/modify/",params,headers);
    }

    /**
     * Changes only title and description; paths and permissions are left out of the request.
     */
    public void updatePrivateShare(String shardId,String title,String desc) throws HttpException {
        updatePrivateShare(shardId,null,title,desc,null);
    }

    /**
     * The request is sent even when the array is rejected by ArrayUtil.isValid, in which case it
     * carries no ids.
     */
    public void deletePrivateShare(String[] shareId) throws HttpException {
        HttpParams params = new HttpParams();
        if(ArrayUtil.isValid(shareId)){
        for (int i = 0; i < shareId.length; i++) {
           params.put("share_link_ids",shareId[i]);
         }
        }
        client.postGetText("/api/0/share/link/rm/",params,headers);
    }
    public void leavePrivateShare(String shareMemberId) throws HttpException {
       HttpParams params = new HttpParams();
       params.put("share_member_id",shareMemberId);
        client.postGetText("/api/0/share/member/quit/",params,headers);
    }
    /**
     * Uses the same rm path as deletePrivateShare, but sends the ids under share_link_receive_ids.
     */
    public void deletePrivateShareReceiver(String[] shareReceiverId) throws HttpException {
       HttpParams params = new HttpParams();
        if(ArrayUtil.isValid(shareReceiverId)){
          for(int i=0;i<shareReceiverId.length;i++){
              params.put("share_link_receive_ids",shareReceiverId[i]);
          }
        }
        client.postGetText("/api/0/share/link/rm/",params,headers);
    }

    public JSONArray listPrivateShareOut() throws HttpException, ParseException {
        return jsonClient.getJsonArray("/api/0/share/link/list/owner",headers);
    }
    public JSONArray listPrivateShareIn() throws HttpException, ParseException {
        return jsonClient.getJsonArray("/api/0/share/link/list/receiver",headers);
    }

    /**
     * The string "True" asks the shared info endpoint for the owner's view; getPrivateShareInInfo
     * sends "False" for the receiver's view.
     */
    public JSONArray getPrivateShareOutInfo(String shareLinkId) throws HttpException, ParseException {
       HttpParams params = new HttpParams();
       params.put("share_link_owner","True");
       params.put("share_link_id",shareLinkId);
       return jsonClient.getJsonArray("/api/0/share/link/info/",params,headers);
    }

    public JSONArray getPrivateShareInInfo(String shareLinkId) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        params.put("share_link_owner","False");
        params.put("share_link_id",shareLinkId);
        return jsonClient.getJsonArray("/api/0/share/link/info/",params,headers);
    }

    /**
     * The argument is sent under the key share_id.
     */
    public JSONArray getPrivateShareMembers(String shareMemberId) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        params.put("share_id",shareMemberId);
        return jsonClient.getJsonArray("/api/0/share/member/list/",params,headers);
    }
    public JSONObject getWarningUsage() throws HttpException, ParseException {
        return jsonClient.getJsonObject("/api/1/notification/usage/", headers);
    }

    //以下为移动网盘app功能
    //list folder
    public JSONArray listFoldersDirectory(String parentId) throws HttpException, ParseException {
        // Synchronous listing on the /api/0 path, parsed into a JSONArray.
        HttpParams params = new HttpParams();
        params.put("parent_dir_id", parentId);
        return jsonClient.getJsonArray("/api/0/dir/list",params, headers);
    }
    //list all folder
    public JSONArray getAllFolders() throws HttpException, ParseException {
       // The fmt=json query is part of the path string itself rather than a parameter.
       return jsonClient.getJsonArray("/api/0/dirs/?fmt=json",headers);
    }

    /**
     * Starts a new Thread per call and GETs the /api/1 listing as raw text. The listener runs on
     * that worker thread, not the Android main thread. Only HttpException is caught and mapped to
     * onFail with its status code.
     */
    public void listFoldersDirectory(final String parentId, final FoldReader.NetWorkListener listener){
        new Thread(){
            @Override
            public void run() {
                HttpParams params = new HttpParams();
                params.put("parent_dir_id", parentId);
                try {
                    listener.onSuccess(client.getText("/api/1/dir/list",params, headers));
                } catch (HttpException e) {
                    e.printStackTrace();
                    listener.onFail(e.getStatusCode());

                }
            }
        }.start();
    }


    /**
     * When fileType is shorter than fileId, the missing types default to "File": ids {a,b,c} with
     * types {"Directory"} send Directory, File, File. The response text is returned.
     */
    public String copyFiles(String[] fileId,String[] fileType,String destId) throws HttpException {
        HttpParams params = new HttpParams();
        params.put("dest_folder_type","Directory");
        params.put("dest_folder_id",destId);
        for(int i = 0;i<fileId.length;i++){
          params.put("file_id",fileId[i]);
            if(i<fileType.length){
              params.put("file_type",fileType[i]);
            }else{
              params.put("file_type","File");
            }
        }
        return client.postGetText("/api/0/multi/objs/cp/",params,headers);
    }

    /**
     * Same padding rule as copyFiles, posted to the move path; the response is discarded.
     */
    public void moveFiles(String[] fileId,String[] fileType,String destId) throws HttpException {
        HttpParams params = new HttpParams();
        params.put("dest_folder_type","Directory");
        params.put("dest_folder_id",destId);
        for(int i = 0;i<fileId.length;i++){
            params.put("file_id",fileId[i]);
            if(i<fileType.length){
                params.put("file_type",fileType[i]);
            }else{
                params.put("file_type","File");
            }
        }
         client.postGetText("/api/0/multi/objs/mv/",params,headers);
    }

    /**
     * srcName is not sent; only the id, type and new name go to the server.
     */
    public void renameFile(String fileId, String fileType, String srcName, String toName) throws HttpException {
      HttpParams params = new HttpParams();
      params.put("new_file_name",toName);
      params.put("file_id",fileId);
      params.put("file_type",fileType);
      client.postGetText("/api/1/file/rename/",params,headers);
    }

    /**
     * Unlike copyFiles there is no default type, so fileType must be at least as long as fileId.
     */
    public void deleteFiles(String[] fileId,String[] fileType) throws HttpException {
        HttpParams params = new HttpParams();
        for (int i = 0; i <fileId.length; i++) {
           params.put("file_type",fileType[i]);
            params.put("file_id",fileId[i]);
        }
        client.postGetText("/api/0/multi/objs/rm/",params,headers);
    }

    public void deleteFile(String fileId, String fileType) throws HttpException {
        deleteFiles(new String[]{fileId},new String[]{fileType});
    }

    /**
     * With a non-empty option map, it GETs a resized slide image for the given width and height
     * and copies the stream to localFile itself. Otherwise it POSTs to the multi-object download
     * path and lets the client save the body to localFile.
     */
    public void downloadFile(String fileId,String fileType,String localFile,StreamInterceptor interceptor, HashMap option) throws HttpException {
        HttpParams params = new HttpParams();
        params.put("file_id", fileId);
        params.put("file_type", fileType);

        if (option != null && option.size() > 0) {
            // Both values are cast to String, so non-String map values throw ClassCastException.
            String width = (String) option.get("width");
            String height = (String) option.get("height");
            params.put("width", width);
            params.put("height", height);
            Log.i("Test", "width : " + width + " height :"+height);
            InputStream  inputStream = client.getStream("/api/1/file/slide_image/",params,headers,interceptor);

            BufferedOutputStream oStream = null;
            try {
                oStream = new BufferedOutputStream(new FileOutputStream(new File(localFile)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                StreamUtil.streamCopy(inputStream,oStream,interceptor);
            } catch (IOException e) {
                // An IOException during the copy is rethrown unchecked, so the signature stays
                // HttpException-only; the downloadFileTask callers catch Exception and pass it to
                // onFileException.
                throw new RuntimeException(e);
            }finally {
                // The finally block closes both streams on success and on failure.
                StreamUtil.close(oStream);
                try { if (inputStream != null) inputStream.close(); } catch (IOException ignored) { }
            }


        } else {

            // The body is saved straight to localFile by the client, with no manual stream
            // handling.
            client.postSaveStream("/api/0/multi/objs/dl/",params,headers,new File(localFile),interceptor);
        }

    }
    public void downloadFile(String fileId,String fileType,String localFile) throws HttpException{
        downloadFile(fileId,fileType,localFile,null, null);
    }

    /**
     * Resolves a cached-download path under the ".files" store folder through StoreShareUtil.
     */
    public File getDownloadFileCache(Context context, String file_id, String fileName) {
        return StoreShareUtil.getFileCache(context,".files",file_id,fileName);
    }

    /**
     * Creates the folder <store>/.files/<file_id> when missing and returns the file named fileName
     * inside it, e.g. ids "42" and "a.jpg" give .files/42/a.jpg.
     */
    public File getDownloadFile( String file_id,String fileName) {
        File file = new File(StoreShareUtil.getStoreDir(ContextService.getInstance().getContext(), ".files"),file_id);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file,fileName);
    }
    /**
     * Queues one download on the given pool; the result is reported only through fileListener,
     * which is called on the pool thread.
     */
    public void downloadFileTask(final String fileId , final String fileName , final String fileType,
                                 final FileListener fileListener, final StreamInterceptor interceptor,
                                 ThreadPoolExecutor threadPool, final HashMap option) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                File localFile;

                if(StringUtil.isInvalid(fileName)){
                  localFile =getDownloadFile(fileId,fileName);
                }else {
                    localFile = getDownloadFile(fileId,fileName);
                }
                // onFileCreated fires before any network work, including when the file is already
                // present.
                fileListener.onFileCreated(localFile);
                // An existing file counts as already downloaded. Data is written to "<name>.tmp"
                // first and renamed only after downloadFile returns, so an interrupted download
                // never leaves a file under the final name.
                if(!localFile.exists()){
                    File tempFile = new File(localFile.getAbsolutePath()  + ".tmp");
                    try {
                        downloadFile(fileId, fileType, tempFile.getAbsolutePath(),interceptor,option);
                        tempFile.renameTo(localFile);
                        fileListener.onFileWrited(localFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the partial temp file is removed so the next attempt starts
                        // fresh; the listener gets the final path, not the temp path.
                        tempFile.delete();
                        fileListener.onFileException(localFile,e);
                    }
                }else{
                    fileListener.onFileWrited(localFile);
                }

            }

        });
    }

    /**
     * Same flow as the other downloadFileTask, but the target is localPath/fileName and a freshly
     * written file is announced to the media scanner.
     */
    public void downloadFileTask(final String fileId, final String fileName, final String localPath, final String fileType,
                                 final FileListener fileListener, final StreamInterceptor interceptor,
                                 ThreadPoolExecutor threadPool, final HashMap option, final Context context) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                File localFile = new File(localPath, fileName);
                fileListener.onFileCreated(localFile);
                if(!localFile.exists()){
                    File tempFile = new File(localFile.getAbsolutePath()  + ".tmp");
                    try {
                        downloadFile(fileId, fileType, tempFile.getAbsolutePath(),interceptor,option);
                        tempFile.renameTo(localFile);
                        fileListener.onFileWrited(localFile);
                        // The scan broadcast is sent only after a new download, not when an
                        // existing file is reused.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(localFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        tempFile.delete();
                        fileListener.onFileException(localFile,e);
                    }
                }else{
                    fileListener.onFileWrited(localFile);
                }

            }

        });
    }

    /**
     * Two-step upload: the metadata POST runs first, then the same params are sent with the file
     * as a PUT body; if the first call throws, the PUT is skipped.
     */
    public void uploadFile(String folderId,File file,StreamInterceptor interceptor) throws HttpException, FileNotFoundException {
        HttpParams params = new HttpParams();
        String hash = FileHashUtil.sha512Encode(file.getAbsolutePath());
        params.put("parent_dir_id",folderId);
        params.put("file_name",file.getName());
        params.put("filehash",hash);
        params.put("filesize",file.length());
        params.put("filectime", file.lastModified() /1000);
        params.put("filemtime",file.lastModified() /1000);
        client.postGetText("/api/1/file/upload/",params,headers);
        client.putGetText("/api/1/file/put",params,headers,file,interceptor);
    }
    public void uploadFile(String folderId,File file) throws HttpException, FileNotFoundException {
        uploadFile(folderId,file,null);
    }

    /**
     * Upload through the /api/2 paths: preupload takes the folder as parent_dir_id, while the
     * multipart upload takes it as parent_id and adds the file part.
     */
    public void uploadFile1(String folderId,File file,StreamInterceptor interceptor) throws HttpException, FileNotFoundException, UnsupportedEncodingException {
        HttpParams params = new HttpParams();

        String hash = FileHashUtil.sha512Encode(file.getAbsolutePath());
        params.put("parent_dir_id", folderId);
        params.put("name", file.getName());
        params.put("hash",hash);
        params.put("size",file.length());
        params.put("ctime",file.lastModified() / 1000);
        params.put("mtime",file.lastModified() / 1000);
        client.postGetText("/api/2/file/preupload/", params, headers);

        HttpParams params2 = new HttpParams();
        params2.put("parent_id", folderId);
        params2.put("name", file.getName());
        params2.put("hash", hash);
        params2.put("size", file.length());
        params2.put("ctime", file.lastModified() / 1000);
        params2.put("mtime", file.lastModified() / 1000);
        params2.put("file_upload", file);

        client.multipartPostGetText("/api/2/file/upload/", params2,headers,interceptor);
    }

    /**
     * Sends the same request as createFolder and discards the response.
     */
    public void createFolderFormatText(String folderId,String folderName, int isRename) throws HttpException {
       HttpParams params = new HttpParams();
        params.put("dir_name",folderName);
        params.put("parent_id",folderId);
        params.put("is_rename",isRename);
        client.postGetText("/api/0/dir/make/",params,headers);
   }


    /**
     * 创建文件夹
     * @param folderId
     * @param folderName
     * @param isRename
     * @return 服务器返回的JSON
     * @throws HttpException
     */
    public JSONObject createFolder(String folderId,String folderName, int isRename) throws HttpException, ParseException {
        // isRename is passed through unchanged as is_rename, and the server's reply is parsed into
        // a JSONObject.
        HttpParams params = new HttpParams();
        params.put("dir_name",folderName);
        params.put("parent_id",folderId);
        params.put("is_rename",isRename);
        return jsonClient.postGetJsonObject("/api/0/dir/make/", params, headers);
    }

    /**
     * fileType must be at least as long as fileId, because it is indexed with no default.
     */
    public void restoreFiles(String[] fileId,String[] fileType) throws HttpException {
        HttpParams params = new HttpParams();
        for (int i = 0; i <fileId.length; i++) {
            params.put("file_type",fileType[i]);
            params.put("file_id",fileId[i]);
        }
        client.postGetText("/api/0/multi/objs/rs/",params,headers);

    }
    /**
     * start and limit are sent as offset and length through a POST, and from_mobile is fixed at
     * "1".
     */
    public JSONArray searchFiles(String searchFileName,String sortField,String sortType, int start, int limit) throws HttpException, ParseException {
         HttpParams params = new HttpParams();
         params.put("search_file_name",searchFileName);
         params.put("sort_field",sortField);
         params.put("sort_type",sortType);
         params.put("from_mobile","1");
         params.put("offset",start);
         params.put("length",limit);
         return jsonClient.postGetJsonArray("/api/1/file/search/", params, headers);
    }

    /**
     * Same search as searchFiles, but it returns the raw response text.
     */
    public String searchFilesFormatText(String searchFileName,String sortField,String sortType, int start, int limit) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        params.put("search_file_name",searchFileName);
        params.put("sort_field",sortField);
        params.put("sort_type",sortType);
        params.put("from_mobile","1");
        params.put("offset",start);
        params.put("length",limit);
        return  client.postGetText("/api/1/file/search/", params, headers);
    }

    /**
     * Paged folder listing through a GET; listFilesFormatText sends the same query and returns the
     * text.
     */
    public JSONArray listFiles(String parentid,String sortField,String sortType, int start, int limit) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        params.put("parent_dir_id",parentid);
        params.put("sort_field",sortField);
        params.put("sort_type",sortType);
        params.put("from_mobile","1");
        params.put("offset",start);
        params.put("length",limit);
        return jsonClient.getJsonArray("/api/1/dir/group/", params, headers);
    }

    public String listFilesFormatText(String parentid,String sortField,String sortType, int start, int limit) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        params.put("parent_dir_id",parentid);
        params.put("sort_field",sortField);
        params.put("sort_type",sortType);
        params.put("from_mobile","1");
        params.put("offset",start);
        params.put("length",limit);
        return client.getText("/api/1/dir/group/", params, headers);
    }


    /**
     * permissions is added only when StringUtil.isValid accepts it.
     */
    public JSONArray listFilesInDirectory(String fileId,String fileType,String permission) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        params.put("file_id",fileId);
        params.put("file_type",fileType);
        if(StringUtil.isValid(permission)){
           params.put("permissions",permission);
        }
        return jsonClient.getJsonArray("/api/0/obj/",params,headers);
    }

    /**
     * One media_type entry per element; paging is fixed at offset 1 and length 10.
     */
    public JSONArray listFilesByGroup(String[] mediaType,String sortField,String sortType) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        for(String m:mediaType){
            params.put("media_type",m);

        }
        params.put("sort_field",sortField);
        params.put("sort_type",sortType);
        params.put("from_mobile","1");
        params.put("offset",1);
        params.put("length",10);
        return jsonClient.getJsonArray("/api/1/file/group/", params, headers);
    }

    /**
     * Lets the caller choose paging and sends the request as a POST, where the JSON variant above
     * uses a GET.
     */
    public String listFilesByGroupFormatText(String[] mediaType,String sortField,String sortType,int offset,int length) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        for(String m:mediaType){
            params.put("media_type",m);

        }
        params.put("sort_field",sortField);
        params.put("sort_type",sortType);
        params.put("from_mobile","1");
        params.put("offset",offset);
        params.put("length",length);
        return client.postGetText("/api/1/file/group/", params, headers);
    }

    /**
     * Wraps a single media type in an array for the array overload.
     */
    public JSONArray listFilesByGroup(String mediaType,String sortField,String sortType) throws HttpException, ParseException {
       return listFilesByGroup(new String[] {mediaType},sortField,sortType);
    }

    /**
     * A null sortField falls back to "trash_time"; the other arguments are sent as given.
     */
    public JSONArray listTrashFiles(String searchFileName,String sortField,String sortType,int start,int limit) throws HttpException, ParseException {
        String field = sortField==null?"trash_time":sortField;
        HttpParams params = new HttpParams();
        params.put("search_file_name",searchFileName);
        params.put("sort_field",field);
        params.put("sort_type",sortType);
        params.put("offset",start);
        params.put("length",limit);
       return jsonClient.getJsonArray("/api/1/trash/group/",params,headers);
    }

    /**
     * Same trash query as listTrashFiles, returned as raw text.
     */
    public String listTrashFilesFormat(String searchFileName,String sortField,String sortType,int start,int limit) throws HttpException, ParseException {
        String field = sortField==null?"trash_time":sortField;
        HttpParams params = new HttpParams();
        params.put("search_file_name",searchFileName);
        params.put("sort_field",field);
        params.put("sort_type",sortType);
        params.put("offset",start);
        params.put("length",limit);
        return client.getText("/api/1/trash/group/",params,headers);
    }

    /**
     * Missing types default to "File", as in copyFiles; each pair is added type first, then id.
     */
    public void keepFiles(String[] fileId,String[] fileType) throws HttpException {
        HttpParams params = new HttpParams();
        for (int i = 0; i < fileId.length; i++) {
           if(i<fileType.length){
               params.put("file_type",fileType[i]);
           }else{
               params.put("file_type","File");
           }
            params.put("file_id",fileId[i]);
        }
        client.postGetText("/api/1/file/favorite/mark/",params,headers);
    }

    /**
     * Same padding rule as keepFiles, posted to the favorite-cancel path.
     */
    public void unkeepFiles(String[] fileId,String[] fileType) throws HttpException {
        HttpParams params = new HttpParams();
        for (int i = 0; i < fileId.length; i++) {
            if(i<fileType.length){
                params.put("file_type",fileType[i]);
            }else{
                params.put("file_type","File");
            }
            params.put("file_id",fileId[i]);
        }
        client.postGetText("/api/1/file/favorite/cancel/",params,headers);
    }

    /**
     * fileName must be at least as long as fileIds. fetchFileThumbnails reads the result as a map
     * from each file id to an array of thumbnail keys.
     */
    public JSONObject getFileThumbnails(String[] fileName, String[] fileIds) throws HttpException, ParseException {
        HttpParams params = new HttpParams();
        for (int i = 0; i <fileIds.length; i++) {
            params.put("file_names",fileName[i]);
            params.put("file_ids", fileIds[i]);
        }
        return  jsonClient.postGetJsonObject("/api/0/short_obj/", params, headers);
    }
    /**
     * 批量下载文件缩略图
     * @param fileNames
     * @param fileIds
     * @param downIndex  下载文件数量 （ -1 = 全部 其他为其第几张）
     * @param dir  保存目录
     * @param listener
     */
    public void fetchFileThumbnails(final String[] fileNames, final String[] fileIds, final int downIndex, final File dir, final  FileListener listener) throws HttpException, ParseException {
        // This request runs on the calling thread before the worker starts, so its HttpException
        // or ParseException reaches the caller directly.
        final JSONObject jsonObject = getFileThumbnails(fileNames,fileIds);
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Each id has its own try, so a missing key (getJSONArray throws JSONException) or
                // a failed download skips only that id.
                for (String fileID : fileIds) {
                    try {
                        JSONArray array = jsonObject.getJSONArray(fileID);
                        if (array != null) {
                            // -1 downloads every key for the id; any other value picks one entry,
                            // e.g. 0 picks the first, and an index past the end throws
                            // JSONException, which the catch absorbs.
                            if( downIndex == -1){  //全部下载
                                for(int i = 0 ;i<array.length();i++){
                                    downloadThumbnailFile(fileID, array.getString(i), dir, listener);
                                }
                            }else{
                                downloadThumbnailFile(fileID, array.getString(downIndex), dir, listener);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    //下载到默认缩略图目录
    public void fetchFileThumbnails(final String[] fileNames, final String[] fileIds, final int downType,  final FileListener listener) throws HttpException, ParseException {
        // Saves into the "thumbnails" store folder resolved through ContextService's Context.
        fetchFileThumbnails(fileNames,fileIds,downType, StoreShareUtil.getStoreDir(ContextService.getInstance().getContext(),"thumbnails"),listener);
    }



    /**
     * Saves one thumbnail as dir/<fileID>_<id>.jpg and reports through listener on the calling
     * worker thread.
     */
    private void downloadThumbnailFile(String fileID, String id, File dir, FileListener listener) {
        if(!dir.exists()){
            dir.mkdirs();
        }
        // For example, fileID "42" and id "abc" give 42_abc.jpg.
        final File localFile = new File(dir, fileID + "_" + id + ".jpg");
        // Refuses names that resolve outside dir, such as an id containing "../", and reports them
        // as an IOException instead of writing.
        if (!isInsideDir(dir, localFile)) {
            listener.onFileException(localFile, new IOException("Thumbnail path is outside of " + dir));
            return;
        }
        listener.onFileCreated(localFile);
        // An existing file is reused without a download; new data is written directly under the
        // final name, with no temp file.
        if (!localFile.exists()) {
            try {
                downloadThumbnail(id, localFile);
                listener.onFileWrited(localFile);
            } catch (Exception e) {
                listener.onFileException(localFile, e);
            }
        } else {
            listener.onFileWrited(localFile);
        }
    }

    /**
     * Compares canonical paths, which resolves "." and ".." segments and symbolic links. A
     * trailing separator is added so a sibling folder sharing the prefix fails: base "/d/thumbs/"
     * does not match "/d/thumbs2/a.jpg". Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The key is appended to the short_obj path; the boolean comes straight from
     * client.saveStream.
     */
    public boolean downloadThumbnail(String otac, File file) throws HttpException {
       return client.saveStream("/api/0/short_obj/" + otac, headers,file);
    }

    public boolean downloadThumbnailNewApi(String fileid, File file) throws HttpException {
        HttpParams httpParams = new HttpParams();
        httpParams.put("file_id",fileid);
        httpParams.put("size_mode","2");
        File tempFile = new File(file.getAbsolutePath()+".tmp");
        try {
            // When a temp file already exists, createNewFile leaves it in place and the save goes
            // into it.
            tempFile.createNewFile();
            client.saveStream("/api/1/file/thumbnail/", httpParams, headers, tempFile);
            return tempFile.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Runs on every path: after a successful rename the temp name no longer exists, and
            // after a failure it removes partial data.
            tempFile.delete();
        }
       return false;
    }

}
