/*
 * Stores chat messages in a local H2 database, in a MESSAGES table under the user's Documents
 * folder, using one connection opened by the constructor. Each received or sent message becomes
 * one row with the sender, a status text, a timestamp, the logged-in user's ID and a READ flag.
 * Received text passes through the inherited decodeBase64 and sent text through encodeBase64
 * before storing. getQuery walks every row and then closes the shared connection.
 */
package org.lorrelin.com.mx.helpers;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.controllers.LoginController;

public class ConnectionDBHistorialHelper extends XMPPChatHelper {

	/**
	 * This connection is shared by all methods. Once getQuery has closed it, later saves fail with
	 * SQLException, which their catch blocks print.
	 */
	private Connection cn = null;
	private Statement st = null;
	private ResultSet rs = null;
	
	public ConnectionDBHistorialHelper() {
		try {
			
			// Both failure types are wrapped in IllegalStateException, so the constructor fails
			// unchecked instead of returning a helper with no connection.
			Class.forName("org.h2.Driver");
			
			//The user's local database, as LoginController opens it
			cn=  DriverManager.getConnection("jdbc:h2:" + System.getProperty("user.home") + File.separator + "Documents" + File.separator + "Symphony" + File.separator + "Database" + File.separator + "database","sa","H2_DB_PASSWORD");
			
			st = cn.createStatement();
			
			
		} catch (ClassNotFoundException e) {
			
			throw new IllegalStateException(e);
		} catch (SQLException e) {
			
			throw new IllegalStateException(e);
		}
		
	}
	
	/*
	 * Metodo para guardar en base de datos cuando se recibe un mensaje de otra persona.
	 */
	public void saveMessageRecieve(Chat chat, Message message){
		try {
			Date date= new Date();
			Timestamp timestamp = new Timestamp(date.getTime());
			
			String status="Recibido";
			// Takes the second-to-last "@" piece. For example, "user1@host/res" splits into
			// "user1" and "host/res", giving "user1". The participant needs at least one "@" for
			// the index to be valid.
			String[] userSender = chat.getParticipant().split("@");
			String user = userSender[userSender.length-2];
			String mensaje = message.getBody();
			
			PreparedStatement ps = cn.prepareStatement("INSERT INTO  DATABASEH2.MESSAGES(USERMESSAGE,STATUS,MENSAJES,HOUR,IDUSER,READ) VALUES(?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, user);
			ps.setString(2, status);
			ps.setString(3, decodeBase64(mensaje));
			ps.setTimestamp(4, timestamp);
			// LoginController.userID must already hold the logged-in user's ID. It links each row
			// to that user.
			ps.setInt(5, LoginController.userID);
			// READ is stored as 0 for received messages and 1 for sent ones.
			ps.setInt(6, 0);
			ps.executeUpdate();
		
		rs = ps.getGeneratedKeys();
		 
		ps.close();
	
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
	}
	
	/*
	 * Metodo para guardar en base de datos cuando se envia un mensaje a otra persona. 
	 */
	
	public void saveMessageSend(String textMessage,LoginBean loginBean){
		try {
			Date date= new Date();
			Timestamp timestamp = new Timestamp(date.getTime());
			
			String status="Enviado";
			
			
			PreparedStatement ps = cn.prepareStatement("INSERT INTO  DATABASEH2.MESSAGES(USERMESSAGE,STATUS,MENSAJES,HOUR,IDUSER,READ) VALUES(?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			// For sent rows, USERMESSAGE holds the logged-in user's own name, not the recipient's.
			ps.setString(1, loginBean.getUserName());
			ps.setString(2, status);
			ps.setString(3, encodeBase64(textMessage));
			ps.setTimestamp(4, timestamp);
			ps.setInt(5, LoginController.userID);
			ps.setInt(6, 1);
			ps.executeUpdate();
		
		rs = ps.getGeneratedKeys();
		ps.close();
	
		} catch (SQLException e) {
			System.out.println("SQLException mensaje"+e.getMessage());
			e.printStackTrace();
			
		}catch(Exception e){
			System.out.println("Exception message "+e.getMessage());
		}
		
	}
	
	
	
	public void getQuery() {
		try {
			
			// Reads every stored row, for all users, through the shared Statement.
			rs = st.executeQuery("select usermessage,status,mensajes,hour from databaseh2.messages ");
			
			while (rs.next()) {
				String usuario = rs.getString("UserMessage");
				String status = rs.getString("Status");
				String mensaje = rs.getString("Mensajes");
				Timestamp date = rs.getTimestamp("Hour");
				
				// transforma el objeto Timestamp a un String con el patron
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String sdate = sdf.format(date);
				
			}
			// Closing ResultSet object
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				if (st != null) {
					cn.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			try {
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		
	}

}
