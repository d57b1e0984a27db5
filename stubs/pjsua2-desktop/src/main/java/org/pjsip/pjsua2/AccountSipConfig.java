package org.pjsip.pjsua2;

/** Stand-in for the binding's AccountSipConfig: an account's credentials and outbound proxies. */
public class AccountSipConfig {
	private AuthCredInfoVector authCreds = new AuthCredInfoVector();
	private StringVector proxies = new StringVector();

	public AuthCredInfoVector getAuthCreds() {
		return authCreds;
	}

	public StringVector getProxies() {
		return proxies;
	}

	public void setProxies(StringVector value) {
		proxies = value;
	}
}
