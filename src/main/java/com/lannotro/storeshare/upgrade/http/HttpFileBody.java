/*
 * Sends a file as a multipart part, optionally reporting progress and stopping when a listener
 * asks to cancel. Only the three-argument listener constructor sets the listener. With a listener,
 * writeTo reports the file length and then copies the file through HttpStreamHelper.copyStream,
 * which can abort the owning POST.
 */
package com.lannotro.storeshare.upgrade.http;

import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;

public class HttpFileBody extends FileBody{

	private StreamListener streamListener = null;
	private HttpPost httpPost;
	
	public HttpFileBody(File file, String filename, String mimeType,
			String charset) {
		super(file, filename, mimeType, charset);
		
	}
	public HttpFileBody(File file, String mimeType, String charset) {
		super(file, mimeType, charset);
		
	}
	public HttpFileBody(File file, String mimeType) {
		super(file, mimeType);
		
	}
	public HttpFileBody(File file) {
		super(file);
	}
	
	/**
	 * httpPost must be the request this part belongs to, since a cancel aborts it.
	 */
	public HttpFileBody(File file,final StreamListener streamListener,HttpPost httpPost){
		super(file);
		this.streamListener = streamListener;
		this.httpPost = httpPost;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
	    
	    if(streamListener == null){
	        super.writeTo(out);
	    }else{
	        File postFile = getFile();
	        InputStream in = new BufferedInputStream(
	                new FileInputStream(postFile));
	        try {
	            // The full length is reported before any bytes are sent, so the later cumulative
	            // transfer counts can be compared against it.
	            streamListener.total(postFile.length());
	            HttpStreamHelper.copyStream(in, out, httpPost, streamListener);
	        } finally {
	            // The input is closed even when copying throws or stops on cancel.
	            StreamUtil.close(in);
	        }
	    }
	}
}
