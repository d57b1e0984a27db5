/*
 * Unlike the binding's class, this stub has no status or rdata field.
 */
package org.pjsip.pjsua2;

/** Stand-in for the binding's OnRegStateParam: the registrar's answer. */
public class OnRegStateParam {
	private final pjsip_status_code code;
	private final String reason;
	private final int expiration;

	OnRegStateParam(int code, String reason, int expiration) {
		this.code = pjsip_status_code.swigToEnum(code);
		this.reason = reason;
		this.expiration = expiration;
	}

	public pjsip_status_code getCode() {
		return code;
	}

	public String getReason() {
		return reason;
	}

	public int getExpiration() {
		return expiration;
	}
}
