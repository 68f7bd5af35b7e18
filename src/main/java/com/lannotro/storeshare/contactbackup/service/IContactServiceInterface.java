/*
 * Operations that ContactService's binder exposes to bound clients; each one except the status
 * query queues a message for the service's worker thread.
 */
package com.lannotro.storeshare.contactbackup.service;

public interface IContactServiceInterface {

    //return the present contact status
    public int getSysContactStaus();
    public void startSysContact();
    public void getBackupHistory();
    public void deleteBackupItem(java.lang.String itemId);
    public void restoreContact(java.lang.String itemId);
    public void startRestoreSysContact(String itemId);
}
