/*
 * Holds the client version check reply that Gson decodes: an upgrade code, the latest version
 * string, a download link, and the text for an upgrade prompt. The prompt text comes both as one
 * combined string and as three numbered lines. Unlike the other reply models it does not implement
 * Serializable, so it cannot be put in an Intent or Bundle as a Serializable extra.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionClientResponse {
    /**
     * Mapped from the JSON key upgrade; when the key is absent the field keeps its default of 0.
     */
    @Expose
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

    /**
     * The combined text and the three numbered lines arrive under separate keys, and nothing here
     * joins or splits them, so callers choose which form to show.
     */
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

    public void setUpgradeTitle(String title) {
        this.upgradeTitle = title;
    }

    public String getUpgradeSubTexts() {
        return upgradeSubTexts;
    }

    public void setUpgradeSubTexts(String subTexts) {
        this.upgradeSubTexts = subTexts;
    }

    public String getUpgradeSubText01() {
        return upgradeSubText01;
    }

    public void setUpgradeSubText01(String subText01) {
        this.upgradeSubText01 = subText01;
    }

    public String getUpgradeSubText02() {
        return upgradeSubText02;
    }

    public void setUpgradeSubText02(String subText02) {
        this.upgradeSubText02 = subText02;
    }

    public String getUpgradeSubText03() {
        return upgradeSubText03;
    }

    public void setUpgradeSubText03(String subText03) {
        this.upgradeSubText03 = subText03;
    }

    @Override
    public String toString() {
        // Lists every field for logging, and a null field prints as the word null.
        return "VersionClientResponse{" +
            "upgrade=" + upgrade +
            ", latestVersion='" + latestVersion + '\'' +
            ", downloadUrl='" + downloadUrl + '\'' +
            ", upgradeTitle='" + upgradeTitle + '\'' +
            ", upgradeSubTexts='" + upgradeSubTexts + '\'' +
            ", upgradeSubText01='" + upgradeSubText01 + '\'' +
            ", upgradeSubText02='" + upgradeSubText02 + '\'' +
            ", upgradeSubText03='" + upgradeSubText03 + '\'' +
            '}';
    }

}
