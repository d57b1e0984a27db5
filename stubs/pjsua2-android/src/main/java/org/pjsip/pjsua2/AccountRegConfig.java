// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the registrar of an account.
package org.pjsip.pjsua2;

public class AccountRegConfig {

	private String registrarUri = "";

	public String getRegistrarUri() {
		return registrarUri;
	}

	public void setRegistrarUri(String value) {
		registrarUri = value;
	}
}
