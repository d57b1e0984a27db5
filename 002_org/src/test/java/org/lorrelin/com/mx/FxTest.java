package org.lorrelin.com.mx;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.lorrelin.com.mx.controllers.HomeController;
import org.lorrelin.com.mx.controllers.LoginController;

/**
 * Shared base of the 002_org tests that need JavaFX (abstract, so it is not run itself): starts the
 * toolkit once, runs code on the JavaFX thread and waits, and gives each test its own user home
 * (the program keeps its database, logs and downloads under user.home/Documents/Symphony).
 */
public abstract class FxTest {

	private static boolean started;
	/** The user home the test run started with (target/home, set in the pom). */
	private static final File BASE_HOME = new File(System.getProperty("user.home"));

	/** Starts the JavaFX toolkit once for the whole test run (needs a display, e.g. xvfb-run). */
	public static synchronized void startFx() {
		if (!started) {
			Platform.setImplicitExit(false);
			try {
				Platform.startup(() -> { });
			} catch (IllegalStateException alreadyStarted) {
			}
			started = true;
		}
	}

	/** Runs the code on the JavaFX thread, waits for it and hands back its result or its failure. */
	public static <T> T onFx(Callable<T> code) throws Exception {
		startFx();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(code.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get(30, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** Waits until the condition, checked on the JavaFX thread, holds; false after the timeout. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			if (onFx(condition::getAsBoolean)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Types the user and password on the login screen, presses sign in and gives the message shown. */
	@SuppressWarnings("unchecked")
	public static String signIn(String user, String password) throws Exception {
		return onFx(() -> {
			((ComboBox<String>) LoginController.scene.lookup("#cbxUserName")).getEditor().setText(user);
			((TextField) LoginController.scene.lookup("#txtPassword")).setText(password);
			((Button) LoginController.scene.lookup("#btnLogin")).fire();
			return ((Label) LoginController.scene.lookup("#lblErrorMessage")).getText();
		});
	}

	/**
	 * Signs in through the login screen as a user does and waits for the home screen that sign-in opens
	 * (a new HomeController in the same window); hands back the window.
	 */
	public static Stage signInToHome(String user, String password) throws Exception {
		HomeController before = HomeController.hc;
		Stage stage = onFx(() -> {
			Stage s = new Stage();
			new LoginController().launchLogingController(s);
			return s;
		});
		signIn(user, password);
		assertTrue("home screen of " + user, waitFor(() -> HomeController.hc != before && stage.getScene().getWidth() == 300, 60000));
		return stage;
	}

	/** Points user.home at a new empty folder (under target/home), so each test starts with no local database. */
	public static File newUserHome() throws IOException {
		BASE_HOME.mkdirs();
		File home = Files.createTempDirectory(BASE_HOME.toPath(), "home").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		return home;
	}
}
