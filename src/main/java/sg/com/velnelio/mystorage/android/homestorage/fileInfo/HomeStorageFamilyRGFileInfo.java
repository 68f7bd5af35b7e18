/*
 * Carries an id, an owner name and two server URL strings as a plain mutable bean. The
 * four-argument constructor fills every field, while the empty constructor leaves all four null
 * until the setters run.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

public class HomeStorageFamilyRGFileInfo {
	
	private String rgId;
	private String ownerName;
	private String dmsServerUrl;
	private String fileServerUrl;
	
	/**
	 * Arguments are stored as given, with no null check or format check on either URL.
	 */
	public HomeStorageFamilyRGFileInfo(String rgId, String ownerName, String dmsServerUrl, String fileServerUrl) {
		this.rgId = rgId;
		this.ownerName = ownerName;
		this.dmsServerUrl = dmsServerUrl;
		this.fileServerUrl = fileServerUrl;
	}
	
	public HomeStorageFamilyRGFileInfo() {
	}

	public String getRgId() {
		return rgId;
	}

	public void setRgId(String rgId) {
		this.rgId = rgId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getDmsServerUrl() {
		return dmsServerUrl;
	}

	public void setDmsServerUrl(String dmsServerUrl) {
		this.dmsServerUrl = dmsServerUrl;
	}

	public String getFileServerUrl() {
		return fileServerUrl;
	}

	public void setFileServerUrl(String fileServerUrl) {
		this.fileServerUrl = fileServerUrl;
	}
}
