/*
 * Starts the program on a new window with an empty user home and checks that the splash root shows
 * first, then the login screen and its title on that same window.
 */
package org.lorrelin.com.mx.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javafx.stage.Stage;

import org.junit.Test;
import org.lorrelin.com.mx.FxTest;

/** Starting the program: the splash, then the login screen on the same window. */
public class ApplicationMainTest extends FxTest {

	@Test
	public void splashThenLogin() throws Exception {
		newUserHome();
		Stage stage = onFx(() -> {
			Stage s = new Stage();
			new ApplicationMain().start(s);
			return s;
		});
		assertEquals("pnSymPhony", onFx(() -> stage.getScene().getRoot().getId()));
		assertTrue(onFx(stage::isShowing));

		// Polls for up to 10 seconds until the login button is present.
		assertTrue(waitFor(() -> stage.getScene().lookup("#btnLogin") != null, 10000));
		assertEquals("Symphony Desktop", onFx(stage::getTitle));
	}
}
