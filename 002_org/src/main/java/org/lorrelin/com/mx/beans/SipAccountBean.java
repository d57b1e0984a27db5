/*
 * Mutable holder for the sign-in service's result. It keeps the response code and raw JSON text,
 * the provisioned SIP identity (user name, phone number, auth name, display name, password, realm)
 * and where to reach it (address, port, registrar). Every field starts as 0 or null until its
 * setter runs.
 */
package org.lorrelin.com.mx.beans;

/**
 * The sign-in service's answer: its response code and message, and the SIP account it provisioned.
 */
public class SipAccountBean {

	/**
	 * The only numeric field; it stays 0 until setResponseCode is called.
	 */
	private int responseCode;
	private String jsonResponse;
	private String userName;
	private String phoneNumber;
	private String authName;
	private String displayName;
	private String password;
	private String realm;
	/**
	 * The port is kept as text, so a caller that needs a number must parse it and handle null or
	 * non-numeric values.
	 */
	private String port;
	private String address;
	private String registrar;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getJsonResponse() {
		return jsonResponse;
	}

	public void setJsonResponse(String jsonResponse) {
		this.jsonResponse = jsonResponse;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAuthName() {
		return authName;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}

	/**
	 * HomeController shows the display name and the phone number as the signed-in user's name and
	 * number.
	 */
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRegistrar() {
		return registrar;
	}

	public void setRegistrar(String registrar) {
		this.registrar = registrar;
	}

}
