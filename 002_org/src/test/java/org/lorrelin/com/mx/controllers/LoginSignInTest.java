package org.lorrelin.com.mx.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javafx.scene.control.CheckBox;
import javafx.stage.Stage;

import org.junit.Test;
import org.lorrelin.com.mx.FxTest;

/**
 * Signing in with a data-file account of the provider stand-in: provisioning, settings, the user
 * (and, with the box ticked, the password) saved in the local database, the welcome screen, then home.
 */
public class LoginSignInTest extends FxTest {

	@Test
	public void signInSavesTheUserAndReachesHome() throws Exception {
		File home = newUserHome();
		LoginController login = onFx(() -> {
			LoginController c = new LoginController();
			c.launchLogingController(new Stage());
			return c;
		});
		Stage stage = LoginController.stage;
		onFx(() -> {
			((CheckBox) LoginControllerTest.node("chkboxSavePassword")).setSelected(true);
			return null;
		});

		assertEquals("", LoginControllerTest.signIn("luis.mora", "Luis+2024"));
		// the settings service's answer reached the controller
		assertEquals("sfcorp", login.validFolder);
		assertEquals("3", login.arrInterfaces);
		try (Connection cn = DriverManager.getConnection("jdbc:h2:" + home + "/Documents/Symphony/Database/database", "sa",
				"H2_DB_PASSWORD");
				ResultSet rs = cn.createStatement().executeQuery("SELECT PassWord, idUser FROM DATABASEH2.USER WHERE UserNameLog='luis.mora'")) {
			assertTrue(rs.next());
			assertEquals("Luis+2024", rs.getString(1));
			assertEquals(rs.getInt(2), LoginController.userID);
		}

		assertTrue(waitFor(() -> stage.getScene().lookup("#lblWelcome") != null, 5000));
		assertTrue(waitFor(() -> HomeController.hc != null && "Symphony Workspace".equals(stage.getTitle())
				&& stage.getScene().getWidth() == 300, 30000));
	}
}
