/*
 * Login.authenticate accepts 5550100000 with its fixed password and refuses the same user with any
 * other.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sample's fixed sign-in check. */
public class LoginTest {

	@Test
	public void onlyTheFixedPairIsAccepted() {
		assertTrue(Login.authenticate("5550100000", "PASSWORD_PLACEHOLDER"));
		assertFalse(Login.authenticate("5550100000", "other"));
	}
}
