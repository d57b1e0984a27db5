package org.lorrelin.com.mx.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javafx.stage.Stage;

import org.junit.Test;
import org.lorrelin.com.mx.FxTest;
import org.lorrelin.com.mx.beans.SystemBean;

/** A sign-in answered 412 is tried again at once, and the retry's 200 signs in. */
public class LoginRetryTest extends FxTest {

	@Test
	public void signInAfterA412GoesOnToHome() throws Exception {
		newUserHome();
		Stage stage = onFx(() -> {
			Stage s = new Stage();
			new LoginController().launchLogingController(s);
			return s;
		});
		// marta.gil's sign-ins answer 412 and 200 in turn: line up so that the program's first try gets the 412
		String udid = new SystemBean().getUdid().toString();
		int tries = 0;
		while (LoginControllerTest.signInFromDevice("marta.gil", "Marta2024", udid) != 200) {
			assertTrue("a 200 in turn", ++tries < 3);
		}

		assertEquals("", LoginControllerTest.signIn("marta.gil", "Marta2024"));
		assertEquals(412, LoginControllerTest.signInFromDevice("marta.gil", "Marta2024", udid));
		assertTrue(waitFor(() -> HomeController.hc != null && stage.getScene().getWidth() == 300, 30000));
	}
}
