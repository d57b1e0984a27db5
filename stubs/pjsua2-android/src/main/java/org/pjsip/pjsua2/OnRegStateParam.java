// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the registration result handed to Account.onRegState.
package org.pjsip.pjsua2;

public class OnRegStateParam {

	private final int code;
	private final String reason;
	private final long expiration;

	OnRegStateParam(int code, String reason, long expiration) {
		this.code = code;
		this.reason = reason;
		this.expiration = expiration;
	}

	public int getCode() {
		return code;
	}

	public String getReason() {
		return reason;
	}

	public long getExpiration() {
		return expiration;
	}
}
