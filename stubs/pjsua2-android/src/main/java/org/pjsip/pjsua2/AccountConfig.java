// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): account settings read by Account.create.
package org.pjsip.pjsua2;

public class AccountConfig {

	private String idUri = "";
	private final AccountRegConfig regConfig = new AccountRegConfig();
	private final AccountSipConfig sipConfig = new AccountSipConfig();
	private final AccountNatConfig natConfig = new AccountNatConfig();

	public String getIdUri() {
		return idUri;
	}

	public void setIdUri(String value) {
		idUri = value;
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}

	public AccountNatConfig getNatConfig() {
		return natConfig;
	}
}
