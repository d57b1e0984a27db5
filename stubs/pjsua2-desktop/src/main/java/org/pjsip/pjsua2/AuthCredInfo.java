/*
 * A credential with no setters or no-argument constructor, unlike the binding.
 */
package org.pjsip.pjsua2;

/** Stand-in for the binding's AuthCredInfo: one digest credential (data type 0: plain password). */
public class AuthCredInfo {
	private String scheme = "digest";
	private String realm = "";
	private String username = "";
	private int dataType;
	private String data = "";

	public String getScheme() {
		return scheme;
	}

	public String getRealm() {
		return realm;
	}

	public String getUsername() {
		return username;
	}

	public int getDataType() {
		return dataType;
	}

	public String getData() {
		return data;
	}

	public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
		this.scheme = scheme;
		this.realm = realm;
		this.username = username;
		this.dataType = dataType;
		this.data = data;
	}

}
