/*
 * Converts between media types and their one-letter codes, with OTHER as the fallback in both
 * directions.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

import sg.com.velnelio.mystorage.android.cloud.util.StringUtil;

public enum FileMediaType {
    AUDIO("A"),
    DOCUMENT("D"),
    IMAGE("P"),
    VIDEO("V"),
    OTHER("O");

    private String mediaType;

    FileMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public static String asString(FileMediaType mediaType) {
        return (mediaType == null ? OTHER : mediaType).mediaType;
    }

    public static FileMediaType getFileMediaType(String mediaType) {
        // Strings that StringUtil.isInvalid rejects skip the scan and give OTHER.
        if (StringUtil.isInvalid(mediaType)) {
            return OTHER;
        }
        for (FileMediaType type : values()) {
            // The match is exact and case-sensitive, so "p" maps to OTHER while "P" maps to IMAGE.
            if (type.mediaType.equals(mediaType)) {
                return type;
            }
        }
        return FileMediaType.OTHER;
    }
}
