/*
 * Callback contract for passing contact record and backup response maps and the phone's contact
 * count.
 */
package com.lannotro.storeshare.contactbackup;

import java.util.HashMap;

public interface ContextCallback {
	void returnContactRecord(HashMap<String, String> result);
	void returnBackupResponse(HashMap<String, String> result);
	void returnContactOnPhone(int contactCount);
}
