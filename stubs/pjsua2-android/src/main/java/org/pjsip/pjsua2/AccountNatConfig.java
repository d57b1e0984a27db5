// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the STUN use of an account (kept; there is no NAT here to traverse).
package org.pjsip.pjsua2;

public class AccountNatConfig {

	private int sipStunUse;
	private int mediaStunUse;

	public int getSipStunUse() {
		return sipStunUse;
	}

	public void setSipStunUse(int value) {
		sipStunUse = value;
	}

	public int getMediaStunUse() {
		return mediaStunUse;
	}

	public void setMediaStunUse(int value) {
		mediaStunUse = value;
	}
}
