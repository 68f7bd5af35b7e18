package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One address book (a contacts account of the device) with its contacts, as backed up and restored.
 */
public class AddressBookItem<T> implements Serializable {

    @Expose
    @SerializedName("name")
    private String addressBookName;

    @Expose
    private List<T> contacts;

    public void setAddressBookName(String addressBookName) {
        this.addressBookName = addressBookName;
    }

    public List<T> getContacts() {
        return contacts;
    }

    public void setContacts(List<T> contacts) {
        this.contacts = contacts;
    }
}
