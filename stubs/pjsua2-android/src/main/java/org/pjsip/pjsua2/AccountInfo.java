// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): what Account.getInfo tells of an account.
package org.pjsip.pjsua2;

public class AccountInfo {

	private final String uri;

	AccountInfo(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
