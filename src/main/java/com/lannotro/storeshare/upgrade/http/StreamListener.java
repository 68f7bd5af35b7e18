/*
 * Callback for tracking a transfer's size and progress, and for cancelling it.
 */
package com.lannotro.storeshare.upgrade.http;

public interface StreamListener {
	public void total(long total);

	public void transfer(long transferred);

	public void cancel();

	public boolean isCancel();
}
