package org.pjsip.pjsua2;

/** Stand-in for the binding's AccountMwiConfig: message-waiting settings of an account: enabled makes the account SUBSCRIBE to message-summary. */
public class AccountMwiConfig {
	private boolean enabled;
	private long expirationSec = 3600;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public long getExpirationSec() {
		return expirationSec;
	}

	public void setExpirationSec(long value) {
		expirationSec = value;
	}
}
