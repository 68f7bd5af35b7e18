/*
 * Pairs each share sort option with the field name string it stands for; asString maps null to
 * SHARED_TIME, whose string is "modified_time".
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

/**
 * Share API sort field.
 */
public enum ShareSortField {

    TITLE("title"),

    SHARED_TIME("modified_time"),

    CREATED_TIME("shared_time"),

    FAVORITE_TIME("favorite_time"),
    ;

    private String field;

    private ShareSortField(String temp) {
        this.field = temp;
    }

    public static String asString(ShareSortField value) {
        return (value != null ? value : SHARED_TIME).field;
    }
}
