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

	public void setScheme(String value) {
		scheme = value;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String value) {
		realm = value;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String value) {
		username = value;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int value) {
		dataType = value;
	}

	public String getData() {
		return data;
	}

	public void setData(String value) {
		data = value;
	}

	public AuthCredInfo() {
	}

	public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
		this.scheme = scheme;
		this.realm = realm;
		this.username = username;
		this.dataType = dataType;
		this.data = data;
	}

}
