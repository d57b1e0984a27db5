package org.lorrelin.com.mx.controllers;

import static org.junit.Assert.assertTrue;

import java.io.File;

import javafx.stage.Stage;

import org.junit.Test;
import org.lorrelin.com.mx.FxTest;

/** A corp.example user whose password was saved signs in by itself when the login screen opens. */
public class LoginAutoLoadTest extends FxTest {

	@Test
	public void corpUserWithSavedPasswordSignsInByItself() throws Exception {
		File home = newUserHome();
		onFx(LoginController::new); // makes the local database
		LoginControllerTest.saveUser(home, "ana@corp.example", "Ana#2024", System.currentTimeMillis());

		Stage stage = onFx(() -> {
			Stage s = new Stage();
			new LoginController().launchLogingController(s);
			return s;
		});

		assertTrue(waitFor(() -> stage.getScene().lookup("#lblWelcome") != null, 10000));
		assertTrue(waitFor(() -> HomeController.hc != null && stage.getScene().getWidth() == 300, 30000));
	}
}
