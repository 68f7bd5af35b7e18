/*
 * Maps each file sort choice to its field name string; a null choice reads as NAME, giving "name".
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public enum FileSortField {
    NAME("name"),
    MODIFIED_TIME("modified_time"),
    SIZE("size"),
    /**
     * Unlike the first three, these two field strings contain a space rather than an underscore.
     */
    EXTENSION("extension name"),
    LAST_MODIFIED_TIME("last modified time");

    private String field;

    FileSortField(String field) {
        this.field = field;
    }

    public static String asString(FileSortField fileSortField) {
        if (fileSortField == null) {
            fileSortField = NAME;
        }
        return fileSortField.field;
    }

}//end FileSortField
