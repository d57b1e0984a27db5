/*
 * Registration settings, only five of the binding's fields; others, such as headers, are absent.
 */
package org.pjsip.pjsua2;

/** Stand-in for the binding's AccountRegConfig: registration settings of an account. */
public class AccountRegConfig {
	private String registrarUri = "";
	private boolean registerOnAdd = true;
	private long timeoutSec = 300;
	private long retryIntervalSec = 300;
	private long firstRetryIntervalSec = 0;

	public String getRegistrarUri() {
		return registrarUri;
	}

	public void setRegistrarUri(String value) {
		registrarUri = value;
	}

	public boolean getRegisterOnAdd() {
		return registerOnAdd;
	}

	public void setRegisterOnAdd(boolean value) {
		registerOnAdd = value;
	}

	public long getTimeoutSec() {
		return timeoutSec;
	}

	public void setTimeoutSec(long value) {
		timeoutSec = value;
	}

	public long getRetryIntervalSec() {
		return retryIntervalSec;
	}

	public void setRetryIntervalSec(long value) {
		retryIntervalSec = value;
	}

	public long getFirstRetryIntervalSec() {
		return firstRetryIntervalSec;
	}

	public void setFirstRetryIntervalSec(long value) {
		firstRetryIntervalSec = value;
	}
}
