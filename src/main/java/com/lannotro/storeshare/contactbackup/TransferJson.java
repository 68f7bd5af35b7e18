/*
 * Holds a restore time string and a list of maps from string keys to VCardProtocol lists, through
 * plain getters and setters. @Expose marks both fields for a Gson instance built to serialize only
 * exposed fields.
 */
package com.lannotro.storeshare.contactbackup;

import sg.com.velnelio.mystorage.android.cloud.webapi.model.VCardProtocol;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

public class TransferJson {
    @Expose
    public String restore_time;
    @Expose
    public ArrayList<HashMap<String, ArrayList<VCardProtocol>>> contacts;

    public void setRestore_time(String time) {
        this.restore_time = time;
    }

    public void setContacts(ArrayList<HashMap<String, ArrayList<VCardProtocol>>> con) {
        this.contacts = con;
    }

    public String getRestore_time() {
        return restore_time;
    }

    public ArrayList<HashMap<String, ArrayList<VCardProtocol>>> getContacts() {

        return contacts;
    }
}
