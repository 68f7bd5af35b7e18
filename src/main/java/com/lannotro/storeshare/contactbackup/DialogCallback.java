/*
 * Callbacks for reporting backup and restore progress step by step, the final result map, and
 * backup or restore timeouts.
 */
package com.lannotro.storeshare.contactbackup;

import java.util.HashMap;

public interface DialogCallback {
	public void returnUploadProcess(int pro,int type,int c);
	public void returnRestoreUploadProcess(int pro,int type,int c);
	public void returnFinishResponse(HashMap<String, String> result);
	public void returnRestoreTimeout();
	public void returnBackupTimeout();
}
