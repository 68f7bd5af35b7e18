/*
 * Holds the version server's answer, filled from JSON by the keys named in @SerializedName.
 * UpdateCheckTask reads it to choose the dialog, its title and message, the version key for a
 * decline, and where to get the update. toString lists every field and is written to the debug log
 * for each response.
 */
package com.lannotro.storeshare.upgrade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Store version client response data here.
 */
public class VersionClientResponse {

	@Expose
	@SerializedName("upgrade")
	private int upgrade;
	
	@Expose
	@SerializedName("latest_version")
	private String latestVersion;
	
	@Expose
	@SerializedName("download_url")
	private String downloadUrl;
	
	@Expose
	@SerializedName("upgrade_title")
	private String upgradeTitle;
	
	@Expose
	@SerializedName("upgrade_sub_texts")
	private String upgradeSubTexts;
	
	@Expose
	@SerializedName("upgrade_sub_text_01")
	private String upgradeSubText01;
	
	@Expose
	@SerializedName("upgrade_sub_text_02")
	private String upgradeSubText02;
	
	@Expose
	@SerializedName("upgrade_sub_text_03")
	private String upgradeSubText03;
	
	public int getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(int upgrade) {
		this.upgrade = upgrade;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpgradeTitle() {
		return upgradeTitle;
	}

	public void setUpgradeTitle(String upgradeTitle) {
		this.upgradeTitle = upgradeTitle;
	}

	public String getUpgradeSubTexts() {
		return upgradeSubTexts;
	}

	public void setUpgradeSubTexts(String upgradeSubTexts) {
		this.upgradeSubTexts = upgradeSubTexts;
	}

	public String getUpgradeSubText01() {
		return upgradeSubText01;
	}

	public void setUpgradeSubText01(String upgradeSubText01) {
		this.upgradeSubText01 = upgradeSubText01;
	}

	public String getUpgradeSubText02() {
		return upgradeSubText02;
	}

	public void setUpgradeSubText02(String upgradeSubText02) {
		this.upgradeSubText02 = upgradeSubText02;
	}

	public String getUpgradeSubText03() {
		return upgradeSubText03;
	}

	public void setUpgradeSubText03(String upgradeSubText03) {
		this.upgradeSubText03 = upgradeSubText03;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("VersionClientResponse");
		sb.append("{upgrade=").append(upgrade);
		sb.append(", latestVersion='").append(latestVersion).append('\'');
		sb.append(", downloadUrl='").append(downloadUrl).append('\'');
		sb.append(", upgradeTitle='").append(upgradeTitle).append('\'');
		sb.append(", upgradeSubTexts='").append(upgradeSubTexts).append('\'');
		sb.append(", upgradeSubText01='").append(upgradeSubText01).append('\'');
		sb.append(", upgradeSubText02='").append(upgradeSubText02).append('\'');
		sb.append(", upgradeSubText03='").append(upgradeSubText03).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
