/*
 * Exercises the home screen's settings dialogs and background jobs through the real UI. signIn
 * goes through the login screen once. Each test opens a dialog by its Settings menu item text,
 * waits for the window by title and a node id, then drives controls on the JavaFX thread via onFx.
 * Saving, closing and network replies happen asynchronously, so results are polled with waitFor,
 * and saved settings are read from the H2 TASK_USER table through savedValue. Tests run in name
 * order, and the numbered sign-in tests depend on it: the stored-password check reads the row left
 * by the successful sign-in.
 */
package org.lorrelin.com.mx.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lorrelin.com.mx.FxTest;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.SystemBean;
import org.lorrelin.com.mx.helpers.SipAuthHelper;
import org.lorrelin.com.mx.helpers.SipContactsHelper;

/**
 * Jobs of the home screen against the provider stand-in (stubs/provider, data.json):
 * settings dialogs, call forwarding, Salesforce, call logging with its popup, update notice.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeDialogsTest extends FxTest {

	/**
	 * The home window; the tests find its menu, dial box, hang-up button and the update notice it
	 * owns through it.
	 */
	private static Stage home;
	private static HomeController hc;
	/**
	 * The user home created for this run; the update test expects the downloaded file under it.
	 */
	private static File userHome;

	/** Signs in through the login screen as a user does, up to the home screen. */
	@BeforeClass
	public static void signIn() throws Exception {
		userHome = newUserHome();
		// The update check that the login screen starts sets these when it has downloaded the file; an earlier sign-in
		// of this run may have set them already
		HomeController.updateAvailable = false;
		HomeController.dmgPath = null;
		home = signInToHome("ana@corp.example", "Ana#2024");
		hc = HomeController.hc;
		// Calls need a registered SIP account, so sign-in waits up to 30 seconds for
		// SipAuthHelper.account.
		assertTrue("SIP account", waitFor(() -> SipAuthHelper.account != null, 30000));
	}

	private static MenuButton settingsMenu() {
		// Picks, among the menu buttons in the home scene, the one labelled Settings; returns null
		// if there is none, and open then throws.
		for (Node node : home.getScene().getRoot().lookupAll(".menu-button")) {
			if (node instanceof MenuButton && "Settings".equals(((MenuButton) node).getText())) {
				return (MenuButton) node;
			}
		}
		return null;
	}

	/** Chooses an item of the home screen's settings menu. */
	private static void open(String item) throws Exception {
		onFx(() -> {
			// Fires every item with matching text, not only the first.
			for (MenuItem menuItem : settingsMenu().getItems()) {
				if (item.equals(menuItem.getText())) {
					menuItem.fire();
				}
			}
			return null;
		});
	}

	@Test
	public void audioSettingsSaveAndShowTheSavedDevice() throws Exception {
		open("Audio");
		// Waiting for #btnSave as well as the title ensures the dialog's content has loaded before
		// controls are looked up.
		Stage dialog = waitForWindow("Audio Settings", "#btnSave");
		String chosen = onFx(() -> {
			ComboBox<String> capture = find(dialog, "#cbxCaptureSelection");
			assertFalse("capture devices listed", capture.getItems().isEmpty());
			// Picks the last listed device; the same value is then expected in the database and in
			// the reopened dialog.
			String last = capture.getItems().get(capture.getItems().size() - 1);
			capture.getSelectionModel().select(last);
			// The save button gets a synthetic mouse press rather than fire(), so the save must
			// happen on MOUSE_PRESSED.
			press(find(dialog, "#btnSave"));
			return last;
		});
		// bandCloseWinAud is the controller's flag that the audio dialog has closed.
		assertTrue("dialog closed", waitFor(() -> !dialog.isShowing() && hc.bandCloseWinAud, 20000));
		// idtaskMicrophone is the task id under which the capture device is saved in TASK_USER.
		assertEquals(chosen, savedValue(hc.idtaskMicrophone));
		open("Audio");
		Stage again = waitForWindow("Audio Settings", "#btnSave");
		assertEquals(chosen, onFx(() -> ((ComboBox<String>) find(again, "#cbxCaptureSelection")).getValue()));
		// Cancel closes the reopened dialog without saving.
		onFx(() -> press(find(again, "#btnCancel")));
	}

	@Test
	public void videoSettingsSaveAndShowTheSavedCamera() throws Exception {
		open("Video");
		Stage dialog = waitForWindow("Video Settings", "#btnSave");
		String chosen = onFx(() -> {
			ComboBox<String> camera = find(dialog, "#cbxCaptureSelection");
			assertFalse("cameras listed", camera.getItems().isEmpty());
			String last = camera.getItems().get(camera.getItems().size() - 1);
			camera.getSelectionModel().select(last);
			press(find(dialog, "#btnSave"));
			return last;
		});
		// bandCloseWinVid plays the same role for the video dialog, and idtaskVideo is the task id
		// of the saved camera.
		assertTrue("dialog closed", waitFor(() -> !dialog.isShowing() && hc.bandCloseWinVid, 20000));
		assertEquals(chosen, savedValue(hc.idtaskVideo));
		open("Video");
		Stage again = waitForWindow("Video Settings", "#btnSave");
		assertEquals(chosen, onFx(() -> ((ComboBox<String>) find(again, "#cbxCaptureSelection")).getValue()));
		onFx(() -> press(find(again, "#btnCancel")));
	}

	@Test
	public void generalSettingsSaveAndShowTheSavedChoice() throws Exception {
		open("General");
		Stage dialog = waitForWindow("General Settings", "#chkBxAutRep");
		onFx(() -> {
			((CheckBox) find(dialog, "#chkBxAutRep")).setSelected(true);
			// press returns Void so that it can be the lambda's result.
			return press(find(dialog, "#btnAcptGralSet"));
		});
		assertTrue("dialog closed", waitFor(() -> !dialog.isShowing(), 20000));
		// A ticked box is stored as the string "1".
		assertEquals("1", savedValue(hc.idtaskSettingAutoreplay));
		// The saved choice takes effect on the next call, without opening the dialog again
		call("5550109200");
		File recordings = new File(System.getProperty("user.home"), "Documents/Symphony/Recordings");
		// One WAV file per call is written to Documents/Symphony/Recordings in the user home;
		// exactly one file is expected there.
		assertTrue("recording", waitFor(() -> hc.tglRecord.isSelected() && recordings.list() != null && recordings.list().length == 1, 10000));
		File wav = recordings.listFiles()[0];
		// The size at the start of the call is compared after hang-up, to show that audio was
		// written during the call.
		long started = wav.length();
		Thread.sleep(1500);
		hangUp();
		// The recording's name ends with an underscore, the dialled number and .wav.
		assertTrue(wav.getName(), wav.getName().endsWith("_5550109200.wav"));
		assertTrue("the WAV file grows", waitFor(() -> wav.length() > started, 5000));
		open("General");
		Stage again = waitForWindow("General Settings", "#chkBxAutRep");
		assertTrue(onFx(() -> ((CheckBox) find(again, "#chkBxAutRep")).isSelected()));
		onFx(() -> press(find(again, "#btnCnclGralSet")));
	}

	@Test
	public void sDeskChangesStayAfterReopening() throws Exception {
		Stage dialog = openSDesk();
		String[] before = onFx(() -> new String[] { ((Button) find(dialog, "#btn6")).getText(), ((TextField) find(dialog, "#txtfs4")).getText() });
		// Picks a busy-forward number that differs from the current one: 055 if the field ends in
		// 044, otherwise 044.
		String number = "5550100" + (before[1].endsWith("044") ? "055" : "044");
		onFx(() -> {
			((Button) find(dialog, "#btn6")).fire();
			TextField busy = find(dialog, "#txtfs4");
			busy.setText(number);
			// ENTER in the field submits the number before the dialog is closed.
			busy.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			dialog.close();
			return null;
		});
		Stage again = openSDesk();
		assertNotEquals(before[0], onFx(() -> ((Button) find(again, "#btn6")).getText()));
		assertEquals(number, onFx(() -> ((TextField) find(again, "#txtfs4")).getText()));
		onFx(() -> {
			((Button) find(again, "#btn6")).fire();
			again.close();
			return null;
		});
	}

	@Test
	public void sDeskRequestsCloseTheirConnections() throws Exception {
		// Counts sockets before and after ten settings posts; fewer than five new ones means most
		// connections were closed.
		long before = openSockets();
		for (int i = 0; i < 10; i++) {
			SDeskController.post(SDeskController.URL_BASE + SDeskController.REQUEST_SETTINGS + "&user=" + SDeskController.user + "&password=" + SDeskController.pass);
		}
		assertTrue("connections left open", openSockets() - before < 5);
	}

	/** Sockets this program holds open (Linux). */
	private static long openSockets() throws Exception {
		// Each entry in /proc/self/fd is a link to what that descriptor refers to, and a socket's
		// link reads "socket:[inode]".
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith("socket:");
				} catch (IOException gone) {
					// A descriptor closed while the list is read is skipped.
					return false;
				}
			}).count();
		}
	}

	@Test
	public void salesforce0TokenHelpKeepsTheForm() throws Exception {
		open("Salesforce");
		Stage dialog = waitForWindow("Salesforce", "#btnLogin");
		onFx(() -> {
			((CheckBox) find(dialog, "#chkboxSavePassword")).setSelected(true);
			((Button) find(dialog, "#qtok")).fire();
			return null;
		});
		assertTrue("save password still ticked", onFx(() -> ((CheckBox) find(dialog, "#chkboxSavePassword")).isSelected()));
		onFx(() -> {
			// Copies the window list first, because closing a Stage removes it from
			// Window.getWindows while the loop is still running.
			for (Window window : Window.getWindows().toArray(new Window[0])) {
				// The token help window is recognised by its #tokenpane node.
				if (window.getScene() != null && window.getScene().lookup("#tokenpane") != null) {
					((Stage) window).close();
				}
			}
			dialog.close();
			return null;
		});
		// bandCloseWinSalf is set when the sign-in dialog closes.
		assertTrue("sign-in closed", waitFor(() -> hc.bandCloseWinSalf, 20000));
	}

	@Test
	public void salesforce1WrongSignInShowsItsMessage() throws Exception {
		Stage dialog = signInToSalesforce("Wrong2024");
		// A wrong password shows #wrongCredentials, and the dialog then closes on its own.
		assertTrue("wrong credentials message", waitFor(() -> find(dialog, "#wrongCredentials").isVisible(), 20000));
		assertTrue("sign-in closed", waitFor(() -> !dialog.isShowing() && hc.bandCloseWinSalf, 20000));
	}

	@Test
	public void salesforce2SignInOpensTheSignedInView() throws Exception {
		Stage dialog = signInToSalesforce("Sales#2024");
		assertTrue("welcome", waitFor(() -> find(dialog, "#lblWelcome").isVisible(), 20000));
		assertTrue("sign-in closed", waitFor(() -> !dialog.isShowing() && hc.bandCloseWinSalf, 20000));
		open("Salesforce");
		// Reopened after sign-in, the dialog shows the signed-in view, identified by #lblUserName
		// instead of #btnLogin.
		Stage signedIn = waitForWindow("Salesforce", "#lblUserName");
		assertEquals("ana.sales@corp.example", onFx(() -> ((Label) find(signedIn, "#lblUserName")).getText()));
		assertEquals("Loged in Salesforce as", onFx(() -> ((Label) find(signedIn, "#lblWelcome")).getText()));
		onFx(() -> {
			signedIn.close();
			return null;
		});
	}

	@Test
	public void salesforce2StoresNoPasswordUnlessTicked() throws Exception {
		// Runs after the successful sign-in by name order; the user row must exist, with neither
		// PASSWORD nor field2 holding a value, because save password was not ticked.
		PreparedStatement select = HomeController.st.getConnection().prepareStatement("SELECT PASSWORD, field2 FROM DATABASEH2.USER WHERE USERNAMELOG=?");
		select.setString(1, "ana.sales@corp.example");
		ResultSet found = select.executeQuery();
		assertTrue("signed-in user stored", found.next());
		assertNull(found.getString(1));
		assertNull(found.getString(2));
	}

	@Test
	public void salesforce3ConfirmedCallIsLoggedAndPopsUp() throws Exception {
		call("5550109100");
		hangUp();
		// The call is logged in the background when it is confirmed; the program asks for the popups every
		// 10 minutes, the test asks again until the logged call is there
		boolean shown = false;
		// At most ten rounds of two seconds each, asking for popups before each wait.
		for (int i = 0; i < 10 && !shown; i++) {
			onFx(() -> {
				hc.createPopUps();
				return null;
			});
			shown = waitFor(HomeDialogsTest::popUpOfTheCall, 2000);
		}
		assertTrue("popup of the call", shown);
	}

	private static boolean popUpOfTheCall() {
		for (Window window : Window.getWindows()) {
			if (window.getScene() == null) {
				continue;
			}
			Label phone = (Label) window.getScene().lookup("#telephone_text");
			Label type = (Label) window.getScene().lookup("#calltype_text");
			// A popup matches when its telephone label shows the number just called and its call
			// type label reads outbound.
			if (phone != null && "5550109100".equals(phone.getText()) && "outbound".equals(type.getText())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void updateNoticeShowsTheDownloadedNewerVersion() throws Exception {
		// The check the login screen started downloads the stand-in's newer version; the home screen tells where it is
		File file = new File(userHome, "Documents/Symphony/Softphone-4.7.dmg");
		// The file must be under this run's user home, and dmgPath must equal its path exactly.
		assertTrue("downloaded", waitFor(() -> HomeController.updateAvailable && file.length() > 0, 15000));
		assertEquals(file.getPath(), HomeController.dmgPath);
		// The notice is a dialog owned by the home window, which noticeText finds.
		assertTrue("update notice", waitFor(() -> noticeText() != null, 30000));
		assertEquals("It was saved to " + file.getPath(), noticeText());
	}

	@Test
	public void directoryAskedAgainIsNotTheOneLoadedBefore() throws Exception {
		// Asked again once the provider refuses the credentials (e.g. the password changed), there is no directory
		// rather than the one loaded before
		assertNotNull(SipContactsHelper.getUserContactsList(login("Ana#2024"), null, new SystemBean(), true));
		assertNull(SipContactsHelper.getUserContactsList(login("changed"), null, new SystemBean(), true));
	}

	private static LoginBean login(String password) {
		LoginBean login = new LoginBean();
		// Only the user name and password are set; the rest of the bean keeps its defaults.
		login.setUserName("ana@corp.example");
		login.setPassword(password);
		return login;
	}

	/** The text of the update notice that the home window of this class shows. */
	private static String noticeText() {
		for (Window window : Window.getWindows()) {
			// Matches a Stage owned by the home window whose root is a DialogPane with a header
			// mentioning a newer version, and returns that pane's content text.
			if (window instanceof Stage && ((Stage) window).getOwner() == home && window.getScene() != null
					&& window.getScene().getRoot() instanceof DialogPane) {
				DialogPane pane = (DialogPane) window.getScene().getRoot();
				if (pane.getHeaderText() != null && pane.getHeaderText().contains("newer version")) {
					return pane.getContentText();
				}
			}
		}
		return null;
	}

	/** A call from the home screen to a number the far end answers, up to its first second. */
	private static void call(String number) throws Exception {
		onFx(() -> {
			TextField dial = (TextField) home.getScene().lookup("#txtDial");
			dial.setText(number);
			// An ActionEvent on the dial box places the call for the number just set.
			dial.fireEvent(new ActionEvent());
			return null;
		});
		assertTrue("call answered", waitFor(() -> {
			Label duration = (Label) home.getScene().lookup("#lblDuration");
			// Answered means the duration label shows two digits, a colon and two digits past
			// 00:00, for example 00:01.
			return duration.getText() != null && duration.getText().matches("\\d\\d:\\d\\d") && !duration.getText().equals("00:00");
		}, 30000));
	}

	private static void hangUp() throws Exception {
		onFx(() -> {
			// Fires every node with style class hangup-button whose text is "Hang up".
			for (Node button : home.getScene().getRoot().lookupAll(".hangup-button")) {
				if ("Hang up".equals(((Button) button).getText())) {
					((Button) button).fire();
				}
			}
			return null;
		});
	}

	private static Stage openSDesk() throws Exception {
		open("Call forwarding");
		// #btn6 shows that the forwarding dialog's content has loaded.
		return waitForWindow("Call forwarding", "#btn6");
	}

	private static Stage signInToSalesforce(String password) throws Exception {
		open("Salesforce");
		Stage dialog = waitForWindow("Salesforce", "#btnLogin");
		onFx(() -> {
			((ComboBox<String>) find(dialog, "#cbxUserName")).getEditor().setText("ana.sales@corp.example");
			((PasswordField) find(dialog, "#txtPassword")).setText(password);
			((PasswordField) find(dialog, "#txtToken")).setText("TK1001");
			((Button) find(dialog, "#btnLogin")).fire();
			return null;
		});
		return dialog;
	}

	private static String savedValue(int taskId) throws Exception {
		// The value saved for this task id and the signed-in user's id, or null when there is no
		// row.
		PreparedStatement select = HomeController.st.getConnection().prepareStatement("SELECT task_value FROM DATABASEH2.TASK_USER WHERE task_id=? AND idUser=?");
		select.setInt(1, taskId);
		select.setInt(2, hc.idUser);
		ResultSet found = select.executeQuery();
		return found.next() ? found.getString(1) : null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Node> T find(Stage stage, String id) {
		// Unchecked cast to whatever node type the caller expects; a mismatch fails only where the
		// caller uses the result.
		return (T) stage.getScene().lookup(id);
	}

	private static Void press(Node node) {
		// A synthetic primary-button press with one click at 0,0, primary button down, marked
		// synthesized and still since press, with no pick result.
		node.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, true, null));
		return null;
	}

	private static Stage waitForWindow(String title, String nodeId) throws Exception {
		// A one-element array lets the lambda hand out the window it found.
		Stage[] found = new Stage[1];
		assertTrue(title, waitFor(() -> {
			for (Window window : Window.getWindows()) {
				// Matches a showing Stage with this exact title whose scene contains the node,
				// retrying for up to 20 seconds; the title is the assertion message.
				if (window instanceof Stage && window.isShowing() && title.equals(((Stage) window).getTitle())
						&& window.getScene() != null && window.getScene().lookup(nodeId) != null) {
					found[0] = (Stage) window;
					return true;
				}
			}
			return false;
		}, 20000));
		return found[0];
	}
}
