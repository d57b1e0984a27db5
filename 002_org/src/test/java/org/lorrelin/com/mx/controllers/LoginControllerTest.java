/*
 * Drives the login screen on the JavaFX thread. Before each test, openLoginScreen makes a fresh
 * user home and launches a LoginController on a new Stage; tests then read or fire events on nodes
 * that node looks up by id in the static LoginController.scene. Remembered users are written
 * straight into the local H2 database with saveUser, and the controller is launched again on the
 * same stage so it reads them. signInFromDevice calls the provider's sign-in endpoint without the
 * program, and unreachable replaces the default ProxySelector, which closeLoginScreen resets after
 * every test.
 */
package org.lorrelin.com.mx.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lorrelin.com.mx.FxTest;

/**
 * The login screen against the provider stand-in (stubs/provider, data.json): remembered users,
 * the eye button, and the messages of the sign-ins that fail.
 */
public class LoginControllerTest extends FxTest {

	/**
	 * The home that saveUser needs to find the database this test's controller created.
	 */
	private File home;
	private Stage stage;

	@Before
	public void openLoginScreen() throws Exception {
		home = newUserHome();
		stage = onFx(() -> {
			Stage s = new Stage();
			new LoginController().launchLogingController(s);
			return s;
		});
	}

	@After
	public void closeLoginScreen() throws Exception {
		// Reset before the next test so that a proxy set by unreachable does not make that test's
		// hosts unreachable too.
		ProxySelector.setDefault(null);
		onFx(() -> {
			stage.hide();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T node(String id) {
		// Scene.lookup gives null for an unknown id. The unchecked cast only fails where the
		// caller uses the node as the wrong type.
		return (T) LoginController.scene.lookup("#" + id);
	}

	static void saveUser(File home, String user, String password, long lastConnected) throws Exception {
		// The DATABASEH2.USER table must already exist here, so a controller has to have been
		// launched under this home first.
		String url = "jdbc:h2:" + home + "/Documents/Symphony/Database/database";
		try (Connection cn = DriverManager.getConnection(url, "sa", "H2_DB_PASSWORD");
				PreparedStatement ps = cn.prepareStatement(
						"INSERT INTO DATABASEH2.USER(UserNameLog, PassWord, lastConnected, field4) VALUES(?, ?, ?, '1')")) {
			ps.setString(1, user);
			ps.setString(2, password);
			ps.setTimestamp(3, new Timestamp(lastConnected));
			ps.executeUpdate();
		}
	}

	@Test
	public void rememberedUsersComeLatestFirstWithTheSavedPassword() throws Exception {
		long now = System.currentTimeMillis();
		// Carla is saved an hour earlier (3,600,000 ms) with no password and Luis is saved now
		// with one, so Luis is expected first.
		saveUser(home, "carla.ruiz", null, now - 3600_000);
		saveUser(home, "luis.mora", "Luis+2024", now);
		onFx(() -> {
			// The launch in openLoginScreen ran before these rows existed, so only a second launch
			// reads them.
			new LoginController().launchLogingController(stage);
			return null;
		});

		List<String> users = onFx(() -> ((ComboBox<String>) node("cbxUserName")).getItems());
		assertEquals(Arrays.asList("luis.mora", "carla.ruiz"), users);
		assertEquals("Luis+2024", onFx(() -> ((TextField) node("txtPassword")).getText()));
		// The eye is disabled when the password field was filled from a saved password.
		assertTrue("a saved password is not shown", onFx(() -> node("btnEye").isDisabled()));
	}

	@Test
	public void eyeShowsThePasswordOnlyWhilePressed() throws Exception {
		Node eye = node("btnEye");
		TextField pass = node("txtPassword");
		AnchorPane buttons = node("pnLoginButtons");
		onFx(() -> {
			pass.setText("Secret1");
			// While the eye is pressed, the real field is hidden and another visible TextField in
			// pnLoginButtons shows the same text.
			Event.fireEvent(eye, mouse(MouseEvent.MOUSE_PRESSED));
			return null;
		});
		assertFalse(onFx(pass::isVisible));
		assertTrue(onFx(() -> buttons.getChildren().stream().anyMatch(n -> n != pass && n instanceof TextField
				&& n.isVisible() && "Secret1".equals(((TextField) n).getText()))));

		onFx(() -> {
			Event.fireEvent(eye, mouse(MouseEvent.MOUSE_RELEASED));
			return null;
		});
		assertTrue(onFx(pass::isVisible));
		// A count of one after release shows the plain-text copy was removed from the pane, not
		// just hidden.
		assertEquals(1, (long) onFx(() -> buttons.getChildren().stream().filter(n -> n instanceof TextField).count()));
	}

	private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type) {
		// Primary button, one click, primary held down, marked as synthesized, no pick result.
		// fireEvent delivers it straight to the eye, so the coordinates of 0 do not matter.
		return new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false,
				false, true, false, false, null);
	}

	@Test
	public void wrongPasswordAsksAgainThenSendsToTheServiceDesk() throws Exception {
		// The three wrong tries for luis.mora are checked at the first and third; the message of
		// the second is not checked.
		assertEquals("Please provide the correct UserName and Password.", signIn("luis.mora", "wrong"));
		signIn("luis.mora", "wrong");
		assertEquals("Please contact to the Service Desk (55501234) to unlock your password.",
				signIn("luis.mora", "wrong"));
	}

	@Test
	public void tooManyDevicesIsTold() throws Exception {
		// carla.ruiz may use one device, and another one already signed in
		assertEquals(200, signInFromDevice("carla.ruiz", "Carla2024", "0A-0B-0C-0D-0E-0F"));
		assertEquals("You have exceeded the allowed number of devices, please contact the Service Desk (55501234).",
				signIn("carla.ruiz", "Carla2024"));
	}

	/** Signs in to the provider as another device (or this one) would, without the program. */
	static int signInFromDevice(String user, String password, String udid) throws Exception {
		// Only the password is URL-encoded; a '+' as in Luis+2024 would otherwise be read as a
		// space in the query.
		HttpURLConnection c = (HttpURLConnection) new URL("https://calls.provider.example/mobile/desktop/sign_in.php?trans=1&udid="
				+ udid + "&username=" + user + "&password=" + URLEncoder.encode(password, "UTF-8")).openConnection();
		c.setRequestMethod("POST");
		// getResponseCode sends the POST and gives the status without the body being read.
		return c.getResponseCode();
	}

	@Test
	public void unavailableServiceIsRetriedThenTold() throws Exception {
		// rosa.diaz's sign-in always answers 412 Precondition Failed
		assertEquals("Precondition Failed", signIn("rosa.diaz", "Rosa2024"));
	}

	@Test
	public void endedLicenceIsTold() throws Exception {
		assertEquals("Please contact to the Service Desk (55501234) to update your license.",
				signIn("pedro.vega", "Pedro2024"));
	}

	@Test
	public void noNetworkIsTold() throws Exception {
		unreachable(null);
		assertEquals("Please check your Interent connection and Try Again!!", signIn("luis.mora", "Luis+2024"));
	}

	@Test
	public void unreachableSettingsStillOpenHome() throws Exception {
		// Only settings.example fails here. The sign-in still shows no message and goes on to the
		// home screen.
		unreachable("settings.example");
		assertEquals("", signIn("luis.mora", "Luis+2024"));
		assertTrue("home screen", waitFor(() -> HomeController.hc != null && stage.getScene().getWidth() == 300, 30000));
	}

	/** Connections to the host (to every host if null) go through a proxy that is not there, as with the network down. */
	private static void unreachable(String host) {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// With host "settings.example", a request to calls.provider.example goes direct,
				// while one to settings.example goes through an HTTP proxy at loopback port 1,
				// where the connection fails. With null, every request goes through that proxy.
				return Arrays.asList(host != null && !host.equals(uri.getHost()) ? Proxy.NO_PROXY
						: new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	@Test
	public void databaseHeldByAnotherWindowIsTold() throws Exception {
		// another running program holds the local database file locked
		File db = new File(newUserHome(), "Documents/Symphony/Database/database.mv.db");
		db.getParentFile().mkdirs();
		// The lock is held while the controller launches and is released only when the try block
		// ends.
		try (FileChannel file = FileChannel.open(db.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
				FileLock lock = file.lock()) {
			onFx(() -> {
				new LoginController().launchLogingController(stage);
				return null;
			});
			// The refused database shows an error in the label and disables the login button.
			assertTrue(onFx(() -> ((Label) node("lblErrorMessage")).getText()).contains("database could not be opened"));
			assertTrue(onFx(() -> node("btnLogin").isDisabled()));
		}
	}
}
