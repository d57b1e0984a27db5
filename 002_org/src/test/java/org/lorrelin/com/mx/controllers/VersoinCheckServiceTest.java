package org.lorrelin.com.mx.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.lorrelin.com.mx.FxTest;

/** The update check the login screen starts: a newer version on the update server is downloaded. */
public class VersoinCheckServiceTest extends FxTest {

	@Test
	public void newerVersionIsDownloadedToTheSymphonyFolder() throws Exception {
		File home = newUserHome();
		onFx(LoginController::new);

		File file = new File(home, "Documents/Symphony/Softphone-4.7.dmg");
		assertTrue(waitFor(() -> HomeController.updateAvaiable && file.length() > 0, 15000));
		assertEquals(file.getPath(), HomeController.dmgPath);
	}
}
