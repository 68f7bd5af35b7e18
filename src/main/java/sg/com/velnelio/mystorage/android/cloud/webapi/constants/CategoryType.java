/*
 * Maps each file category to the short code it carries, such as PHOTO to "P".
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public enum CategoryType {
    ALL("ALL"),
    PHOTO("P"),
    AUDIO("A"),
    VIDEO("V"),
    DOCUMENT("D"),
    OTHER("O");

    private String category;

    CategoryType(String category) {
        this.category = category;
    }

    public static String asString(CategoryType categoryType) {
        // A null argument is treated as ALL, so null returns the string "ALL".
        if (categoryType == null) {
            categoryType = ALL;
        }
        return categoryType.category;
    }

}//end CategoryType
