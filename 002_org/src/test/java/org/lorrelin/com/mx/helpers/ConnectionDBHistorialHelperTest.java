/*
 * Builds a user home and its local database by constructing LoginController, inserts one user and
 * puts its idUser in the static LoginController.userID. Then it saves one received and one sent
 * message through ConnectionDBHistorialHelper and reads DATABASEH2.MESSAGES back in idMessage
 * order. The received body arrives in Base64 and is stored decoded with read 0. The sent text is
 * stored Base64-encoded with read 1. Last, getQuery runs with System.err captured, and any printed
 * text containing "Exception" fails the test.
 */
package org.lorrelin.com.mx.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.lorrelin.com.mx.FxTest;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.controllers.LoginController;

/** The chat history helper stores a received and a sent message in the user's database. */
public class ConnectionDBHistorialHelperTest extends FxTest {

	@Test
	public void storesReceivedAndSentMessages() throws Exception {
		String home = newUserHome().getPath();
		onFx(LoginController::new); // makes the user's local database
		String url = "jdbc:h2:" + home + "/Documents/Symphony/Database/database";
		try (Connection cn = DriverManager.getConnection(url, "sa", "H2_DB_PASSWORD")) {
			cn.createStatement().executeUpdate("INSERT INTO DATABASEH2.USER(UserNameLog) VALUES('luis.mora')");
			// Only one user row exists, so the first idUser read is that user's.
			ResultSet id = cn.createStatement().executeQuery("SELECT idUser FROM DATABASEH2.USER");
			id.next();
			LoginController.userID = id.getInt(1);
		}

		Chat chat = new XMPPConnection("chatserver.example").getChatManager()
				.createChat("5550101001@chatserver.example/Smack", null);
		Message received = new Message();
		received.setBody(XMPPChatHelper.encodeBase64("hola Luis"));
		ConnectionDBHistorialHelper helper = new ConnectionDBHistorialHelper();
		helper.saveMessageRecieve(chat, received);
		new ConnectionDBHistorialHelper().saveMessageSend("hola Ana", new LoginBean(0, "luis.mora", "x"));

		try (Connection cn = DriverManager.getConnection(url, "sa", "H2_DB_PASSWORD");
				ResultSet rows = cn.createStatement().executeQuery("SELECT UserMessage, status, mensajes, read FROM DATABASEH2.MESSAGES ORDER BY idMessage")) {
			assertTrue(rows.next());
			assertEquals("5550101001 Recibido hola Luis 0", rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3) + " " + rows.getInt(4));
			assertTrue(rows.next());
			assertEquals("luis.mora Enviado " + XMPPChatHelper.encodeBase64("hola Ana") + " 1", rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3) + " " + rows.getInt(4));
			assertFalse(rows.next());
		}
		// The history is read after a save without an error
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// System.err is restored in finally, so a throwing getQuery does not leave it redirected
		// for later tests.
		System.setErr(new PrintStream(errors));
		try {
			helper.getQuery();
		} finally {
			System.setErr(err);
		}
		assertFalse(errors.toString(), errors.toString().contains("Exception"));
	}
}
