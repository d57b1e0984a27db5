/*
 * Signs in once before all tests and keeps the home controller, its database connection and the
 * user id in static fields. The tests then run in name order, a_ to l_. Each test that places a
 * call ends with an empty call list, so the next one starts idle. Helpers drive the controller on
 * the JavaFX thread with null events and poll with waitFor until labels, the call list or media
 * status reach the expected state. The provider's HTTP hooks make an incoming call ring and report
 * the last DTMF received. The recording tests count files in the recordings folder of the test's
 * user home.
 */
package org.lorrelin.com.mx.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lorrelin.com.mx.FxTest;
import org.lorrelin.com.mx.beans.CallBean;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * The home screen's calls, signed in as ana (5550101001) against the provider stand-in
 * (far end 5550109000/5550109100 answers, other numbers get 404; its HTTP hooks ring the user).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeCallsTest extends FxTest {

	static HomeController hc;
	static Connection db;
	static int idUser;

	@BeforeClass
	public static void signIn() throws Exception {
		// A fresh user home means no local database, so the rows counted in a_ are the ones made
		// by this sign-in.
		newUserHome();
		signInToHome("ana@corp.example", "Ana#2024");
		hc = HomeController.hc;
		db = HomeController.st.getConnection();
		idUser = hc.idUser;
	}

	/** A request to the provider stand-in's plain HTTP hooks; null when it does not answer 200. */
	static String provider(String path) throws Exception {
		// Any status other than 200 gives null rather than an exception, so callers can assert on
		// it or keep polling.
		HttpURLConnection con = (HttpURLConnection) new URL("http://updates.example" + path).openConnection();
		if (con.getResponseCode() != 200) {
			return null;
		}
		try (InputStream in = con.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads the whole body and decodes it as UTF-8.
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	static void dial(String number) throws Exception {
		onFx(() -> {
			hc.txtDial.setText(number);
			// dial reads the number from txtDial, so the text is set first in the same JavaFX run.
			hc.dial(null);
			return null;
		});
	}

	static boolean connected(int calls) throws Exception {
		// True once exactly calls calls are listed, the state label reads "Connected" and every
		// bean holds its call object; polled for up to 15 seconds.
		return waitFor(() -> HomeController.callList.size() == calls && "Connected".equals(hc.lblCallState.getText())
				&& HomeController.callList.stream().allMatch(c -> c.getCall() != null), 15000);
	}

	static void hangUpAll() throws Exception {
		// Hangs up at most three times, stopping early once the list is empty; the final check
		// also needs the call pane hidden within 10 seconds.
		for (int i = 0; i < 3 && !HomeController.callList.isEmpty(); i++) {
			onFx(() -> {
				hc.hangUpCall(null);
				return null;
			});
			waitFor(() -> HomeController.callList.isEmpty(), 5000);
		}
		assertTrue(waitFor(() -> HomeController.callList.isEmpty() && !hc.callPane.isVisible(), 10000));
	}

	/** Types a number on the keypad window the home screen opened and presses its OK button. */
	static void typeOnKeypad(String title, String digits) throws Exception {
		// Waits for the window to be showing before typing into it.
		assertTrue(waitFor(() -> keypad(title) != null, 5000));
		onFx(() -> {
			Window w = keypad(title);
			// Each digit fires the button with id btn plus that digit, e.g. "55" fires btn5 twice;
			// the field must then hold exactly the digits before OK is pressed.
			for (char c : digits.toCharArray()) {
				((Button) w.getScene().lookup("#btn" + c)).fire();
			}
			assertEquals(digits, ((TextField) w.getScene().lookup("#txtPhoneNumberDialLittle")).getText());
			((Button) w.getScene().lookup("#btnAdd")).fire();
			return null;
		});
	}

	static Window keypad(String title) {
		for (Window w : Window.getWindows()) {
			// Only a showing Stage with that exact title matches; the first match is returned, or
			// null when none is open.
			if (w instanceof Stage && title.equals(((Stage) w).getTitle()) && w.isShowing()) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void a_startRegistersAndShowsTheUser() throws Exception {
		assertTrue(waitFor(() -> "Registered".equals(hc.lblRegState.getText()), 20000));
		assertEquals("5550101001", onFx(() -> hc.lblUserNumber.getText()));
		// The settings dialogs only update their rows: start made them
		ResultSet rows = db.createStatement().executeQuery("SELECT COUNT(*) FROM DATABASEH2.TASK_USER WHERE idUser=" + idUser);
		rows.next();
		// Sign-in is expected to have created seven task rows for the user.
		assertEquals(7, rows.getInt(1));
		assertTrue(hc.idtaskSettingAutoreplay > 0 && "0".equals(hc.autoreplayActive));
	}

	@Test
	public void b_voicemailCountFromTheProvider() throws Exception {
		assertTrue(waitFor(() -> "Voicemail: 2".equals(hc.lblVoiceMail.getText()), 15000));
		ResultSet r = db.createStatement().executeQuery("SELECT voiceMailCount FROM DATABASEH2.USER WHERE idUser=" + idUser);
		r.next();
		assertEquals("2", r.getString(1));
	}

	@Test
	public void c_dialledDirectoryNumberIsAnsweredThenHungUp() throws Exception {
		dial("5550109000");
		assertTrue(connected(1));
		assertEquals("Active", onFx(() -> HomeController.callList.get(0).getLblCallInfo().getText()));
		hangUpAll();
		assertEquals("Call ended", onFx(() -> hc.lblCallState.getText()));
	}

	@Test
	public void d_numberNobodyHasEndsWithItsStatus() throws Exception {
		dial("5550000000");
		assertTrue(waitFor(() -> hc.lblCallState.getText().contains("404"), 15000));
		assertTrue(waitFor(() -> HomeController.callList.isEmpty(), 5000));
	}

	@Test
	public void e_incomingCallRingsAndIsAnswered() throws Exception {
		// assertNotNull checks that the hook answered 200, i.e. accepted the ring request.
		assertNotNull(provider("/sip/ring?from=5550109000&to=5550101001"));
		assertTrue(waitFor(() -> hc.incomingPane.isVisible() && hc.incomingBean != null, 10000));
		assertEquals("5550109000", onFx(() -> hc.lblIncomingNumber.getText()));
		assertNotNull("ringing", onFx(() -> hc.incomingBean.getClip()));
		onFx(() -> {
			// Kept in a local so the check after answering looks at the bean that was ringing.
			CallBean ringing = hc.incomingBean;
			hc.answerCall(null);
			assertEquals(null, ringing.getClip());
			return null;
		});
		assertTrue(connected(1));
		hangUpAll();
	}

	@Test
	public void f_incomingCallIsDeclined() throws Exception {
		assertNotNull(provider("/sip/ring?from=5550109100&to=5550101001"));
		assertTrue(waitFor(() -> hc.incomingPane.isVisible(), 10000));
		onFx(() -> {
			hc.declineCall(null);
			return null;
		});
		assertTrue(waitFor(() -> HomeController.callList.isEmpty() && hc.lblCallState.getText().startsWith("Call ended"), 10000));
		assertTrue(!hc.incomingPane.isVisible());
	}

	@Test
	public void g_muteHoldAndDtmfInACall() throws Exception {
		dial("5550109000");
		assertTrue(connected(1));
		onFx(() -> {
			hc.tglMute.fire();
			return null;
		});
		// Mute goes on in one run and off in the next; hold is then turned on and off, and each is
		// checked through the first call's media status.
		onFx(() -> {
			hc.tglMute.fire();
			hc.tglHold.fire();
			return null;
		});
		assertTrue(waitFor(() -> mediaStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD, 5000));
		onFx(() -> {
			hc.tglHold.fire();
			return null;
		});
		assertTrue(waitFor(() -> mediaStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, 5000));
		onFx(() -> {
			hc.openKeypad(null);
			((Button) keypad("Keypad").getScene().lookup("#btn7")).fire();
			return null;
		});
		// The DTMF digit is confirmed by the provider's last-info hook; a failed request counts as
		// false, so polling goes on.
		assertTrue(waitFor(() -> {
			try {
				String info = provider("/sip/last-info");
				return info != null && info.contains("7");
			} catch (Exception e) {
				return false;
			}
		}, 5000));
		onFx(() -> {
			keypad("Keypad").hide();
			return null;
		});
		hangUpAll();
	}

	/**
	 * Any exception, such as an empty list or a call without media, gives null, so waitFor keeps
	 * polling.
	 */
	static pjsua_call_media_status mediaStatus() {
		try {
			return HomeController.callList.get(0).getCall().getInfo().getMedia().get(0).getStatus();
		} catch (Exception e) {
			return null;
		}
	}

	/** Calls the far end, adds a second call (the first goes on hold) and joins both in a conference. */
	static void conferenceOfTwo() throws Exception {
		dial("5550109000");
		assertTrue(connected(1));
		// Posted without waiting, so this thread goes straight on to typeOnKeypad, which waits for
		// the "Add call" window.
		javafx.application.Platform.runLater(() -> hc.addCall(null));
		typeOnKeypad("Add call", "5550109100");
		assertTrue(connected(2));
		// Adding the second call leaves the first on local hold.
		assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD.toString(), HomeController.callList.get(0).getStatus());
		onFx(() -> {
			hc.conferenceCalls(null);
			return null;
		});
		// After the conference, every call's status must be back to active within 15 seconds.
		assertTrue(waitFor(() -> HomeController.callList.stream().allMatch(c -> pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString().equals(c.getStatus())), 15000));
	}

	@Test
	public void h_addedCallThenConferenceThenAttendedTransfer() throws Exception {
		conferenceOfTwo();
		onFx(() -> {
			hc.transferCall(null);
			return null;
		});
		assertTrue(waitFor(() -> HomeController.callList.isEmpty(), 20000));
	}

	@Test
	public void i_blindTransfer() throws Exception {
		dial("5550109000");
		assertTrue(connected(1));
		onFx(() -> {
			// With one connected call, the number is then typed on the keypad window titled
			// "Transfer".
			hc.transferCall(null);
			return null;
		});
		typeOnKeypad("Transfer", "5550109100");
		assertTrue(waitFor(() -> HomeController.callList.isEmpty(), 15000));
	}

	@Test
	public void j_recordingWritesAWav() throws Exception {
		dial("5550109000");
		assertTrue(connected(1));
		onFx(() -> {
			hc.tglRecord.fire();
			return null;
		});
		File recordings = new File(System.getProperty("user.home"), "Documents/Symphony/Recordings");
		// Starting the recording creates exactly one file in the recordings folder within 5
		// seconds.
		assertTrue("recording", waitFor(() -> recordings.list() != null && recordings.list().length == 1, 5000));
		hangUpAll();
		File wav = recordings.listFiles()[0];
		assertTrue(wav.getName(), wav.getName().endsWith("_5550109000.wav"));
		// More than 44 bytes means the file holds sound beyond a standard 44-byte PCM WAV header.
		assertTrue("the sound is written at the end", waitFor(() -> wav.length() > 44, 5000));
	}

	@Test
	public void k_videoRequestShowsTheVideoWindow() throws Exception {
		dial("5550109000");
		assertTrue(connected(1));
		onFx(() -> {
			hc.requestVideo(null);
			return null;
		});
		assertTrue(waitFor(() -> hc.videoStage != null && hc.videoStage.isShowing(), 10000));
		hangUpAll();
		assertTrue(!hc.videoStage.isShowing());
	}

	@Test
	public void l_aConferenceIsRecordedInOneFile() throws Exception {
		File recordings = new File(System.getProperty("user.home"), "Documents/Symphony/Recordings");
		// The count is taken first because earlier tests leave recordings in the same folder.
		int before = recordings.list().length;
		conferenceOfTwo();
		onFx(() -> {
			hc.tglRecord.fire();
			return null;
		});
		assertTrue("recording", waitFor(() -> recordings.list().length > before, 15000));
		hangUpAll();
		// Exactly one new file must appear, and every file in the folder must be larger than a
		// bare header.
		assertTrue("one file, with the sound", waitFor(() -> recordings.list().length == before + 1
				&& java.util.Arrays.stream(recordings.listFiles()).allMatch(f -> f.length() > 44), 5000));
	}
}
