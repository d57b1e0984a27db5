/*
 * Drives the home screen's contacts, chat and call-history features end to end against a live chat
 * server and app server. signIn signs the home user in once, logs a second account in directly
 * through Smack as the other side of the chat, and leaves a third account without presence. Tests
 * run in name order and share static state: the controller hc, the second account's connection and
 * its message collector. Later tests rely on earlier ones leaving that account online and
 * conversations selected. Presence, messages and database rows arrive asynchronously, so
 * assertions poll with waitFor, and UI reads and actions run on the JavaFX thread through onFx.
 */
package org.lorrelin.com.mx.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.control.Button;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lorrelin.com.mx.FxTest;
import org.lorrelin.com.mx.beans.ContactsBean;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.helpers.XMPPAuthHelper;
import org.lorrelin.com.mx.helpers.XMPPChatHelper;

/**
 * Contacts with presence, search, chat, vCard and call history. ana (5550101001) uses the
 * home screen; luis (5550101002) is the other side, a plain chat client; carla (5550101003) stays offline.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeChatTest extends FxTest {

	/**
	 * Controller of the signed-in home screen, read from HomeController's static hc once sign-in
	 * has returned.
	 */
	static HomeController hc;
	/**
	 * The second account's own connection; b_ replaces it after disconnecting, so every later test
	 * uses the new one.
	 */
	static XMPPConnection luis;
	/**
	 * Collects every Message packet that reaches the second account; luisOnline recreates it with
	 * each connection, and each nextResult call consumes one message.
	 */
	static PacketCollector luisInbox;

	@BeforeClass
	public static void signIn() throws Exception {
		newUserHome();
		// The second account comes online before the home user signs in, so it is already online
		// when the home screen loads its contacts.
		luis = luisOnline();
		signInToHome("ana@corp.example", "Ana#2024");
		hc = HomeController.hc;
		// Gives HomeCallsTest the same controller; h_ uses HomeCallsTest's static helpers for
		// dialing and hanging up.
		HomeCallsTest.hc = hc;
	}

	static XMPPConnection luisOnline() throws Exception {
		// presence true makes Smack announce availability on login, which a_ expects to see as
		// Available.
		XMPPConnection connection = chatLogin("5550101002", "Luis432024", "luis.mora", true);
		// Created right after login, so chat messages sent to this account after that point are
		// queued for the tests to read.
		luisInbox = connection.createPacketCollector(new PacketTypeFilter(Message.class));
		return connection;
	}

	/** A chat account made as the program's sign-in makes it (xmpp_task.php), then logged in. */
	static XMPPConnection chatLogin(String number, String pass, String name, boolean presence) throws Exception {
		// Posts the same form fields the program sends to the app server, so the account exists
		// before the chat server is asked to accept its login; any answer other than 200 fails the
		// test here.
		HttpURLConnection con = (HttpURLConnection) new URL("https://appserver.example/im/xmpp_task.php").openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(("request=90&userid=" + number + "&pass=" + pass + "&realm=provider.example&fullname=" + name + "&udid=1&app=SDM&appversion=4.6&devicename=test&devicemodel=test&deviceversion=1&network=wifi&lang=es").getBytes("UTF-8"));
		}
		assertEquals(200, con.getResponseCode());
		ConnectionConfiguration config = new ConnectionConfiguration("chatserver.example", 5222);
		// With presence false the account can connect and send messages without being shown as
		// available, as the third account does in da_.
		config.setSendPresence(presence);
		// Enables SASL PLAIN in Smack globally, at preference 0, before the connection is made.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		// The user name is the bare phone number, with resource "test".
		connection.login(number, pass, "test");
		return connection;
	}

	static ContactsBean contact(String number) {
		// Linear search of the controller's full contact list; returns the first contact with this
		// phone number, or null when it has not loaded.
		for (ContactsBean bean : HomeController.fullAndsearchContacts) {
			if (number.equals(bean.getContactPhoneNumber())) {
				return bean;
			}
		}
		return null;
	}

	static void luisSends(Message message) {
		// Addressed to the home user's bare JID at the chat server as a chat-type message, so
		// every message from the second account goes to the same conversation.
		message.setTo("5550101001@chatserver.example");
		message.setType(Message.Type.chat);
		luis.sendPacket(message);
	}

	static String lastBodyToLuis() {
		// Waits up to 15 seconds for the next message; returns null on timeout, so the caller's
		// assertion fails instead of blocking.
		Message m = (Message) luisInbox.nextResult(15000);
		return m == null ? null : m.getBody();
	}

	/** The stored message with this text, or null while there is none. */
	static ResultSet messageRow(String text) throws SQLException {
		// Queries the H2 MESSAGES table by message text, using the connection behind the
		// controller's shared statement st.
		ResultSet r = HomeController.st.getConnection().createStatement().executeQuery("SELECT status, read, UserMessage FROM DATABASEH2.MESSAGES WHERE mensajes='" + text + "'");
		// The ResultSet comes back positioned on the first matching row, so callers read its
		// columns without calling next.
		return r.next() ? r : null;
	}

	/** Whether the message with this text is stored with this status. */
	static boolean stored(String text, String status) {
		try {
			ResultSet r = messageRow(text);
			return r != null && status.equals(r.getString("status"));
		} catch (SQLException e) {
			// A database error counts as not stored, so waitFor keeps polling instead of failing
			// at once.
			return false;
		}
	}

	@Test
	public void a_contactsMergeTheDirectoryWithPresence() throws Exception {
		// Waits until the contact has loaded and shows Available, because presence can arrive
		// after the directory.
		assertTrue(waitFor(() -> contact("5550101002") != null && "Available".equals(contact("5550101002").getIconStaus()), 15000));
		assertEquals("Disconnect", contact("5550101003").getIconStaus());
		// Available contacts sort before offline ones, so the second account is expected at index
		// 0.
		assertEquals("Available first", "5550101002", onFx(() -> hc.lstDisplayBuddys.getItems().get(0).getContactPhoneNumber()));
	}

	@Test
	public void b_presenceFollowsSignOutAndIn() throws Exception {
		// Dropping the connection makes the server report the account unavailable, and its contact
		// row must follow.
		luis.disconnect();
		assertTrue(waitFor(() -> "Disconnect".equals(contact("5550101002").getIconStaus()), 10000));
		// Reassigns the shared connection and collector; every later test depends on these new
		// objects.
		luis = luisOnline();
		assertTrue(waitFor(() -> "Available".equals(contact("5550101002").getIconStaus()), 10000));
	}

	@Test
	public void c_searchNarrowsTheList() throws Exception {
		onFx(() -> {
			// The filter text is set before searchContacts runs on the FX thread; "lu" is expected
			// to leave only the second account in the list.
			hc.txtSearch.setText("lu");
			hc.searchContacts();
			return null;
		});
		assertTrue(waitFor(() -> hc.lstDisplayBuddys.getItems().size() == 1
				&& "5550101002".equals(hc.lstDisplayBuddys.getItems().get(0).getContactPhoneNumber()), 5000));
		onFx(() -> {
			// Clearing the search must bring back the full contact count, leaving the list as
			// later tests expect.
			hc.txtSearch.setText("");
			hc.searchContacts();
			return null;
		});
		assertTrue(waitFor(() -> hc.lstDisplayBuddys.getItems().size() == HomeController.fullAndsearchContacts.size(), 5000));
	}

	@Test
	public void d_messagesGoBothWays() throws Exception {
		onFx(() -> {
			// Selecting the contact opens its conversation, and sendChat sends the text box's
			// content to it.
			hc.lstDisplayBuddys.getSelectionModel().select(contact("5550101002"));
			hc.txtMessage.setText("Hola Luis");
			hc.sendChat(null);
			return null;
		});
		// Bodies travel Base64-encoded, so the received body is decoded before it is compared.
		assertEquals("Hola Luis", XMPPChatHelper.decodeBase64(lastBodyToLuis()));
		// Once sent, the stored row is expected to have status Enviado.
		assertTrue(waitFor(() -> stored("Hola Luis", "Enviado"), 5000));
		Message reply = new Message();
		reply.setBody(XMPPChatHelper.encodeBase64("Hola Ana"));
		luisSends(reply);
		// A reply into the open conversation appears with status Recibido and is stored with read
		// = 1.
		assertTrue(waitFor(() -> hc.lstMessages.getItems().stream().anyMatch(m -> "Hola Ana".equals(m.getMessage()) && "Recibido".equals(m.getStatus())), 10000));
		assertEquals(1, messageRow("Hola Ana").getInt("read"));
		// With another conversation open, a new message counts on the sender's row, which comes first
		onFx(() -> {
			hc.lstDisplayBuddys.getSelectionModel().select(contact("5550101003"));
			return null;
		});
		Message other = new Message();
		other.setBody(XMPPChatHelper.encodeBase64("Otra"));
		luisSends(other);
		// getNewMessage counts unread messages on the sender's row; the message is stored with
		// read = 0 because its conversation was not open.
		assertTrue(waitFor(() -> contact("5550101002").getNewMessage() == 1, 10000));
		assertEquals(0, messageRow("Otra").getInt("read"));
		assertEquals("5550101002", onFx(() -> hc.lstDisplayBuddys.getItems().get(0).getContactPhoneNumber()));
	}

	@Test
	public void da_twoSendersWithAnUnreadMessageEachKeepPresenceOrder() throws Exception {
		onFx(() -> {
			hc.lstDisplayBuddys.getSelectionModel().select(contact("5550101002"));
			hc.lstDisplayBuddys.getSelectionModel().select(contact("5550101004"));
			return null;
		});
		XMPPConnection carla = chatLogin("5550101003", "Carla2024", "carla.ruiz", false); // shows no presence: stays offline
		Message fromCarla = new Message("5550101001@chatserver.example", Message.Type.chat);
		fromCarla.setBody(XMPPChatHelper.encodeBase64("Soy Carla"));
		carla.sendPacket(fromCarla);
		// Waits for the third account's message to be counted before the second account writes, so
		// each sender has exactly one unread message.
		assertTrue(waitFor(() -> contact("5550101003").getNewMessage() == 1, 10000));
		carla.disconnect();
		Message fromLuis = new Message();
		fromLuis.setBody(XMPPChatHelper.encodeBase64("Soy Luis"));
		luisSends(fromLuis);
		assertTrue(waitFor(() -> contact("5550101002").getNewMessage() == 1, 10000));
		// Even with one unread message each, the available contact is expected to sort before the
		// offline one.
		assertEquals("available first", "5550101002 5550101003", onFx(() -> hc.lstDisplayBuddys.getItems().get(0).getContactPhoneNumber()
				+ " " + hc.lstDisplayBuddys.getItems().get(1).getContactPhoneNumber()));
	}

	@Test
	public void e_anImageArrivesAsAnImage() throws Exception {
		onFx(() -> {
			hc.lstDisplayBuddys.getSelectionModel().select(contact("5550101002"));
			return null;
		});
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Builds a 3x2 PNG; the width of 3 is what the last assertion looks for in the rendered
		// ImageView.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		Message file = new Message();
		// An image body is plain Base64 of the file bytes, marked by the boolean message property
		// "file".
		file.setBody(Base64.getEncoder().encodeToString(png.toByteArray()));
		file.setProperty("file", true);
		luisSends(file);
		// isonlyImgflag marks list items that are shown as images.
		assertTrue(waitFor(() -> hc.lstMessages.getItems().stream().anyMatch(m -> m.isonlyImgflag()), 10000));
		// The row shows it through XMPPChatHelper.decodeImageBase64
		assertTrue(waitFor(() -> hc.lstMessages.lookupAll(".image-view").stream()
				.anyMatch(n -> ((javafx.scene.image.ImageView) n).getImage() != null && ((javafx.scene.image.ImageView) n).getImage().getWidth() == 3), 5000));
	}

	@Test
	public void f_aMessageWrittenWhileTheChatServerIsGoneIsSentLater() throws Exception {
		// Uses reflection to reach the private socket of the controller's own connection and close
		// it, cutting the link without calling disconnect.
		Field socket = XMPPConnection.class.getDeclaredField("socket");
		socket.setAccessible(true);
		XMPPConnection own = hc.connection;
		((Socket) socket.get(own)).close();
		assertTrue(waitFor(() -> !own.isConnected(), 10000));
		onFx(() -> {
			hc.txtMessage.setText("Sigues ahi");
			hc.sendChat(null);
			return null;
		});
		assertTrue("kept to send later", waitFor(() -> stored("Sigues ahi", "Enviando"), 5000));
		// pollResult discards at most one message already queued; the loop then reads until the
		// resent text arrives, or until 40 seconds pass with no message.
		luisInbox.pollResult();
		Message m;
		do {
			m = (Message) luisInbox.nextResult(40000);
		} while (m != null && !"Sigues ahi".equals(XMPPChatHelper.decodeBase64(m.getBody())));
		assertTrue("re-sent after the reconnection", m != null);
		// After the resend, the stored status moves from Enviando to Enviado.
		assertTrue(waitFor(() -> stored("Sigues ahi", "Enviado"), 5000));
	}

	@Test
	public void g_vCardOfAnotherUser() throws Exception {
		VCard card = new VCard();
		card.setFirstName("Luis");
		card.setLastName("Mora");
		// Saves the vCard as the second account through its own connection, then loads it back
		// through XMPPAuthHelper by JID.
		card.save(luis);
		VCard loaded = XMPPAuthHelper.getuserVCard("5550101002@chatserver.example");
		assertEquals("Luis", loaded.getFirstName());
		assertEquals("Mora", loaded.getLastName());
	}

	@Test
	public void h_callHistoryListsTheCallAndCallsBack() throws Exception {
		// HomeCallsTest's helpers place the call, check for one connected call and hang up.
		HomeCallsTest.dial("5550109000");
		assertTrue(HomeCallsTest.connected(1));
		HomeCallsTest.hangUpAll();
		onFx(() -> {
			// refreshHistory reloads the list; the call just made is expected as the first entry,
			// with call type P.
			hc.refreshHistory(null);
			return null;
		});
		assertTrue(waitFor(() -> !hc.lstCallHistory.getItems().isEmpty()
				&& "5550109000".equals(hc.lstCallHistory.getItems().get(0).getContactPhoneNumber())
				&& "P".equals(hc.lstCallHistory.getItems().get(0).getTypeOfCall()), 10000));
		onFx(() -> {
			// Fires only the first button found in the history list; that button is expected to
			// call the number back.
			for (Node n : hc.lstCallHistory.lookupAll(".button")) {
				((Button) n).fire();
				break;
			}
			return null;
		});
		assertTrue(HomeCallsTest.connected(1));
		// The new call's number is read from the first entry of HomeController.callList.
		assertEquals("5550109000", HomeController.callList.get(0).getPhoneNumber());
		HomeCallsTest.hangUpAll();
	}

	@Test
	public void i_historyRefusedByTheProviderSaysSo() throws Exception {
		// The provider answers 407 when the credentials no longer hold (e.g. the password changed)
		Field signedIn = HomeController.class.getDeclaredField("loginBean");
		// loginBean is private, so reflection reads the bean the controller signs its requests
		// with; changing its password affects the next history request.
		signedIn.setAccessible(true);
		LoginBean login = (LoginBean) signedIn.get(hc);
		login.setPassword("changed");
		onFx(() -> {
			hc.refreshHistory(null);
			return null;
		});
		assertTrue(waitFor(() -> hc.lblHistoryError.isVisible() && hc.lblHistoryError.getText().contains("could not be loaded"), 10000));
		// Restores the signed-in password so later requests use it again.
		login.setPassword("Ana#2024");
	}
}
