package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

/**
 * Sort direction, sent as sort_type.
 */
public enum SortType {
    ASC("asc"),
    DESC("desc"),
    ;

    private String type;

    private SortType(String type) {
        this.type = type;
    }

    /**
     * A null value is sent as ASC.
     */
    public static String asString(SortType value) {
        return (value != null ? value : ASC).type;
    }
}
