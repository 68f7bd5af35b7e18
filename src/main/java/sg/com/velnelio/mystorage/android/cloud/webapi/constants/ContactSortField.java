/*
 * Maps the contact sort choice to its field name; only BACKUP_TIME exists, so asString returns
 * "backup_time" both for it and for null.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public enum ContactSortField {

    BACKUP_TIME("backup_time");

    private String field;

    ContactSortField(String field) {
        this.field = field;
    }

    public static String asString(ContactSortField contactSortField){
        if(contactSortField == null) {
            contactSortField = BACKUP_TIME;
        }
        return contactSortField.field;
    }

}
