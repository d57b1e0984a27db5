// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the digest credentials of an account.
package org.pjsip.pjsua2;

public class AccountSipConfig {

	private final AuthCredInfoVector authCreds = new AuthCredInfoVector();

	public AuthCredInfoVector getAuthCreds() {
		return authCreds;
	}
}
