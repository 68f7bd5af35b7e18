/*
 * Controls for a background contact sync: start, stop, read its stage code and save contact ids.
 */
package com.lannotro.storeshare.contacts;

public interface UpdateDataInterface {

    void startSysContact();

    void stopSysContact();

    int getSysContactStaus();
    
    void startSaveContactId();
}
