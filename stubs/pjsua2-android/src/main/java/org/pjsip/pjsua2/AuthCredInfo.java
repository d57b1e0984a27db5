// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): one digest credential.
package org.pjsip.pjsua2;

public class AuthCredInfo {

	final String scheme;
	final String realm;
	final String username;
	final int dataType;
	final String data;

	public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
		this.scheme = scheme;
		this.realm = realm;
		this.username = username;
		this.dataType = dataType;
		this.data = data;
	}
}
