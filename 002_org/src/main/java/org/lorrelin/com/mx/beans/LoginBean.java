/*
 * Mutable holder for one user's sign-in data. It keeps the id, user name, password and an optional
 * token given at construction, plus the app id, folder, description and interface id set
 * afterwards from the settings service's answer.
 */
package org.lorrelin.com.mx.beans;

/**
 * A user's sign-in data: the credentials typed or saved, and the settings the settings service returned.
 */
public class LoginBean {

	private int id;
	private String userName;
	private String password;
	private String appId;
	private String folder;
	private String description;
	private String interfaceId;
	private String token;

	public LoginBean() {
	}

	public LoginBean(int id, String userName, String password) {
		this.id = id;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Chains to the three-argument constructor, so the token is the only field it adds.
	 */
	public LoginBean(int id, String userName, String password, String token) {
		this(id, userName, password);
		this.token = token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * HomeController.getFolder returns this value and puts it into the path of every integration
	 * request.
	 */
	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setInterface(String interfaceId) {
		this.interfaceId = interfaceId;
	}

	public String getToken() {
		return token;
	}

}
