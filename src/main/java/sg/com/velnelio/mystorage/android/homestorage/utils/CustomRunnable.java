/*
 * Runnable that carries a URL, a view and either a string id or a file info object. Its run method
 * has an empty body.
 */
package sg.com.velnelio.mystorage.android.homestorage.utils;

import android.view.View;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFamilyRGFileInfo;

/**
 * 
 * Runnable that carries a url, a view and either an RG id or a file info
 * 
 *
 */
public class CustomRunnable implements Runnable{

	private String url;
	private View v;
	private String rgId;
	private HomeStorageFamilyRGFileInfo info;
	
	/**
	 * Leaves rgId null. Only info is set alongside the URL and view.
	 */
	public CustomRunnable(String url, View v, HomeStorageFamilyRGFileInfo info) {
		this.url = url;
		this.v = v;
		this.info = info;
	}
	
	/**
	 * Leaves info null. Callers can tell which constructor was used by which of the two fields is
	 * non-null, unless a setter has changed it since.
	 */
	public CustomRunnable(String url, View v, String rgId) {
		this.url = url;
		this.v = v;
		this.rgId = rgId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public View getV() {
		return v;
	}

	public void setV(View v) {
		this.v = v;
	}

	public HomeStorageFamilyRGFileInfo getInfo() {
		return info;
	}

	public void setInfo(HomeStorageFamilyRGFileInfo info) {
		this.info = info;
	}

	public String getRgId() {
		return rgId;
	}

	public void setRgId(String rgId) {
		this.rgId = rgId;
	}

	@Override
	public void run() {
	}
}
