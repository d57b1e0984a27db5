/*
 * Accepts a login only when both strings match one built-in pair.
 */
package org.pjsip.pjsua2.app;

public class Login {

	public static boolean authenticate(String userName, String password) {
		if (userName.equals("5550100000") && password.equals("PASSWORD_PLACEHOLDER")) {
			return true;
		}
		return false;
	}

}
