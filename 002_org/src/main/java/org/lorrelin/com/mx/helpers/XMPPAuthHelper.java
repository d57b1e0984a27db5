/*
 * Logs a user into the chat service in two stages and keeps the resulting connection in static
 * state for the rest of the client. authenticate first posts the user's account and device details
 * as a form to an HTTPS endpoint, and only when that returns 200 opens a TLS-required XMPP
 * connection, logs in, turns on pinging and registers a listener that resends queued messages
 * after a reconnect. getUserContactsList, sendMessage, sendMessageFile and getuserVCard all read
 * the static xmppconnection, so each does nothing useful until authenticate has set it. Presence
 * changes are applied to the home screen's contact list on the JavaFX thread.
 */
package org.lorrelin.com.mx.helpers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.lorrelin.com.mx.beans.ContactsBean;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.SipAccountBean;
import org.lorrelin.com.mx.beans.SystemBean;
import org.lorrelin.com.mx.controllers.HomeController;
import org.lorrelin.com.mx.controllers.LoginController;

/**
 * The Class XMPPAuthHelper.
 */
public class XMPPAuthHelper {

	/** The xmppconnection. */
	static XMPPConnection xmppconnection;
    
    /** The xmpp roster. */
    private static Roster xmppRoster;
    
    /** The roster entries. */
    private static Collection<RosterEntry> rosterEntries;
    
    /**
     * Shared by authenticate only; it is reassigned on every call, so concurrent calls would
     * overwrite each other's request.
     */
    private static URL url;
    static private HttpURLConnection connection = null;
    
    /** The xmpp contact list. */
    private static ArrayList<ContactsBean> xmppContactList = new ArrayList<ContactsBean>();
	
	/** The logger. */
	private static Logger LOGGER = Logger.getLogger(LoginController.class.getName());
	
	/** The class name. */
	private static String className = "LoginController";
	
	/**
	 * Status of the last HTTP request made by authenticate, or 0 when reading it threw an
	 * IOException.
	 */
	public static int xmppResponseCode = 0;
	
	/** The Dir. */
	private static File Dir;
	
	/** The result. */
    private static ArrayList<ContactsBean> result = new ArrayList<ContactsBean>();
    
	/** The presence_s. */
	private static Presence presence_s;
	
	static boolean listNull=true;
	
	static int userID_t;
	
	Runnable task = null;
	int cuenta = 0;
	
	/**
	 * Authenticate.
	 *
	 * @param loginBean the login bean
	 * @param sipAccountBean the sip account bean
	 * @param userid the userid
	 * @param s the system bean
	 * @return the XMPP connection
	 */
	public static XMPPConnection authenticate(LoginBean loginBean,SipAccountBean sipAccountBean,int userid, SystemBean s) {
		
		String domain = "chatserver.example";
        int port = 5222;
        // Kept in a static field so the value outlives this call.
        userID_t = userid;
        
        
        /** The conn. */
        ConnectionConfiguration conn = new ConnectionConfiguration(domain, port);
		// The part before the first "@" is sent as the full name, so "ana@host" gives "ana"; a
		// name with no "@" is used whole.
		String[] tmp = loginBean.getUserName().split("@");
		String username = null;
		String password = loginBean.getPassword();
		username = tmp[0];
		
		// Each replacement works on the result of the ones before it, and the transformed password
		// is used both in the HTTP form and for the XMPP login, so both sides see the same string;
		// for example "a;b" becomes "a59b".
		if(password.contains(";")) {
			password = password.replace(";", "59");
		}
		
		if(password.contains("|")) {
			password = password.replace("|", "124");
		}
		
		if(password.contains("<")) {
			password = password.replace("<", "&lt;");
		}
		
		if(password.contains(">")) {
			password = password.replace(">", "&gt;");
		}
		
		if(password.contains("&")) {
			password = password.replace("&", "&amp;");
		}
		
		if(password.contains("!")) {
			password = password.replace("!", "33");
		}
		
		if(password.contains("#")) {
			password = password.replace("#", "35");
		}
		
		if(password.contains("$")) {
			password = password.replace("$", "36");
		}
		
		if(password.contains("%")) {
			password = password.replace("%", "37");
		}
		
		if(password.contains("(")) {
			password = password.replace("(", "40");
		}
		
		if(password.contains(")")) {
			password = password.replace(")", "41");
		}
		
		if(password.contains("@")) {
			password = password.replace("@", "64");
		}
		
		if(password.contains("=")) {
			password = password.replace("=", "61");
		}
		
		if(password.contains("+")) {
			password = password.replace("+", "43");
		}
		
		if(password.contains("*")) {
			password = password.replace("*", "42");
		}
		
		try{
			
			/**
			 * The url xmpp task url
			 */
			url = new URL("https://appserver.example/im/xmpp_task.php");
			// Declaring output before writing lets the form body be sent as the request entity of
			// the POST.
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			 connection.setDoOutput(true);
			 connection.setDoInput(true);
			
			/** The name value pairs. */
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			 // Every value is URL-encoded as UTF-8 below, so the replaced characters in the
			 // password still reach the server intact.
			 nameValuePairs.add(new BasicNameValuePair("request", "90"));
			 nameValuePairs.add(new BasicNameValuePair("userid", sipAccountBean.getAuthName()));
			 nameValuePairs.add(new BasicNameValuePair("pass", password));
			 nameValuePairs.add(new BasicNameValuePair("realm", sipAccountBean.getRealm()));
			 nameValuePairs.add(new BasicNameValuePair("fullname", username));
			 nameValuePairs.add(new BasicNameValuePair("udid", s.getUdid().toString()));
			 nameValuePairs.add(new BasicNameValuePair("app", "SDM"));
			 nameValuePairs.add(new BasicNameValuePair("appversion", "4.6"));
			 nameValuePairs.add(new BasicNameValuePair("devicename", s.getComputerName()));
			 nameValuePairs.add(new BasicNameValuePair("devicemodel", s.getOs_name()));
			 nameValuePairs.add(new BasicNameValuePair("deviceversion", s.getDevice_version()));
			 nameValuePairs.add(new BasicNameValuePair("network", "wifi"));
			 nameValuePairs.add(new BasicNameValuePair("lang", "es"));
			 
			 OutputStream os = connection.getOutputStream();
			 BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			 // Joins pairs with "&" and no leading separator: ("request","90"),("app","SDM") gives
			 // "request=90&app=SDM".
			 StringBuilder result = new StringBuilder();
			 boolean first = true;
			 
			 for (NameValuePair pair : nameValuePairs) {
				 if (first)
				 first = false;
				 else
				 result.append("&");
				 result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				 result.append("=");
				 result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				 }
			 
			 writer.write(result.toString());
			 writer.flush();
			 writer.close();
			 os.close();
			 
			 // Installs a process-wide default Authenticator that answers later HTTP
			 // authentication challenges for any connection.
			 Authenticator.setDefault(new Authenticator() {
				 @Override
				 protected PasswordAuthentication getPasswordAuthentication() {
					 return new PasswordAuthentication("XMPP_REQUEST_USER","XMPP_REQUEST_PASSWORD".toCharArray());
				 }
			 }
			 );
		}
		catch(MalformedURLException me){
			me.printStackTrace();
		}
		catch(IOException ioe){
			ioe.printStackTrace();
		}
		
		try {
			System.out.println("Response Code from XMPP "+connection.getResponseCode());
			LoginController.LOGGER.logp(java.util.logging.Level.INFO, className, "Response Code From XMPP - "+connection.getResponseCode(), className);
			// Reading the status is what actually completes the request; only 200 (HTTP_OK) lets
			// the XMPP stage run.
			xmppResponseCode   =  connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e1) {
			e1.printStackTrace();
			xmppResponseCode = 0;
		}
		
		// When the status is not 200, the static connection is returned unchanged, which is null
		// if no earlier call created one.
		if(xmppResponseCode == HttpURLConnection.HTTP_OK) {
			
			conn.setCompressionEnabled(true);
			conn.setSASLAuthenticationEnabled(true);
			conn.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			LoginController.LOGGER.logp(java.util.logging.Level.INFO, className, "Reconnection allowed "+conn.isReconnectionAllowed(), className);
			// Closes any connection from an earlier login before the static field is replaced, so
			// only one session stays open.
			if(xmppconnection != null) {
				xmppconnection.disconnect();
			}
			xmppconnection = new XMPPConnection(conn);
			
			try {
				SASLAuthentication.supportSASLMechanism("PLAIN", 0);
				xmppconnection.connect();
				// Logs in with the lower-cased auth name, the transformed password and the SIP
				// user name as the XMPP resource.
				xmppconnection.login(sipAccountBean.getAuthName().toLowerCase(), password, sipAccountBean.getUserName());
				
				// Ping failures are only printed; recovery is left to the connection listener
				// below.
				PingManager.getInstanceFor(xmppconnection).setPingIntervall(5);
				
				PingFailedListener pingFailedListener = new PingFailedListener(){

					@Override
					public void pingFailed() {
						System.out.println("inside ping failed");
					}
					
				};
				PingManager.getInstanceFor(xmppconnection).registerPingFailedListener(pingFailedListener);
				
				final ConnectionListener connectionListener = new ConnectionListener(){

					@Override
					public void reconnectionSuccessful() {
						System.out.println("xmpp connection reconnectiong successfull");
							// After a reconnect, rows still marked 'Enviando' in the local
							// messages table are read on HomeController's executor, not on Smack's
							// thread, and each is sent again.
							try {
								// Resend the messages still pending after the reconnection
								Task<Void> resendPendingTask = new Task<Void>() {
									
									@Override
									protected Void call() throws Exception {
										System.out.println("XMPPConnection initReaderAndWriter change no connected to connected");
										Statement pendingStatement = null;
										ResultSet resultSet = null;
										String pendingQuery = "select iduser,usermessage,status,mensajes,hour,read,field2,field3 from databaseh2.messages where status='Enviando';";
										pendingStatement = HomeController.st.getConnection().createStatement();
										resultSet = pendingStatement.executeQuery(pendingQuery);
										while(resultSet.next()){
											// Stored text is Base64-encoded three times before
											// sending, and field3 is passed as the chat thread id.
											String encodedMessage = XMPPChatHelper.encodeBase64(resultSet.getString("mensajes"));
											XMPPAuthHelper helper = new XMPPAuthHelper();
											helper.sendMessage(encodedMessage, (resultSet.getString("usermessage") + "@" + "chatserver.example"), resultSet.getString("field3"));
										}
										pendingStatement.close();
										return null;
									}
								
								};
								
								HomeController.exec.submit(resendPendingTask);
							}
							catch(Exception e) {
								System.out.println("XMPPConnection initReaderAndWriter catch");
							}
						
						
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Calendar cd = Calendar.getInstance();
						LoginController.LOGGER.logp(java.util.logging.Level.INFO, className, "XMPP is connected to network "+ df.format(cd.getTime()), className);
					}

					@Override
					public void reconnectionFailed(Exception e) {
						System.out.println("xmpp connection reconnectiong failed  "+e.getMessage());
						
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Calendar cd = Calendar.getInstance();
						LoginController.LOGGER.logp(java.util.logging.Level.INFO, className, "XMPP reconnection failed "+ df.format(cd.getTime()), className);
					}

					@Override
					public void reconnectingIn(int seconds) {
						System.out.println("xmpp connection reconnectiong in  "+seconds);
						LoginController.LOGGER.logp(java.util.logging.Level.INFO, className, "XMPP is reconnecting to network in "+ seconds, className);
					}

					@Override
					public void connectionClosedOnError(Exception e) {
						System.out.println("xmpp connection closed on error "+e.getMessage());
						
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Calendar cd = Calendar.getInstance();
						LoginController.LOGGER.logp(java.util.logging.Level.INFO, className, "xmpp connection closed on error "+ e.getMessage() + "   "+ df.format(cd.getTime()), className);
					}

					@Override
					public void connectionClosed() {
						System.out.println("xmpp connection closed");
						
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Calendar cd = Calendar.getInstance();
						LoginController.LOGGER.logp(java.util.logging.Level.INFO, className, "XMPP connection is closed"+ df.format(cd.getTime()), className);
					}};
					
					// The listener is attached only after login succeeds, so failures during the
					// first connect are reported through the catch below.
					xmppconnection.addConnectionListener(connectionListener);
					
					// Hands the logged-in connection to the home screen so it can start receiving
					// messages for this user.
					HomeController.xmppMessageReceiver(xmppconnection, userid);
			} catch (XMPPException e) {
				System.out.println(e.getMessage());
				LOGGER.logp(Level.SEVERE, className, " XMPPAuthHelper authenticate()", e.getMessage().toString());				
				// On failure the connection is closed but still returned, so callers get a
				// disconnected, non-null connection.
				xmppconnection.disconnect();
			}
			
		}
		
		return xmppconnection;
	}
	
	/**
	 * Gets the query.
	 *
	 * @param params the params
	 * @return the query
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	private static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException{
		// Builds the same form body as authenticate: ("a","x y") encodes to "a=x+y".
		StringBuilder result = new StringBuilder();
		boolean first = true;
		 
		for (NameValuePair pair : params) {
			if (first)
				first = false;
			else
			result.append("&");
		result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
		result.append("=");
		result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		 
		return result.toString();
	}
	
	/**
	 * Gets the user contacts list.
	 *
	 * @param loginBean the login bean
	 * @return the user contacts list
	 */
	public static ArrayList<ContactsBean> getUserContactsList(LoginBean loginBean) {
		
		LoginController.LOGGER.logp(Level.SEVERE, className, "XMPPAuthHelper.getUserContactsList", className);
		
		 // Without a connection the shared list is returned as it was, possibly holding results of
		 // an earlier call.
		 if(xmppconnection!=null){
			// xmppContactList is static and reused, so each call clears and refills the same list
			// object it returned before.
			xmppContactList.clear();
			xmppRoster = xmppconnection.getRoster();
			rosterEntries = xmppRoster.getEntries();
			if(xmppRoster!=null){
				// A new listener is added on every call; each one rebuilds the displayed list when
				// any contact's presence changes.
				xmppRoster.addRosterListener(new RosterListener() {
					
					//Adding entries
					@Override
					public void entriesAdded(Collection<String> entries) {
					}
					
					//Deleting contacts
					@Override
					public void entriesDeleted(Collection<String> entries) {
					
					}
					
					//Updating contacts
					@Override
					public void entriesUpdated(Collection<String> entries) {
					}
					
					@Override
					public void presenceChanged(Presence presence1) {
						
						String changedJId = presence1.getFrom().split("/")[0];
						
						// The update touches JavaFX controls, so it is queued on the FX
						// application thread.
						Platform.runLater(()->{
							
							result.clear();
							
							
							// Every contact is copied into result, but only the one whose address
							// matches the changed presence has its status updated.
							for(ContactsBean usr : HomeController.fullAndsearchContacts) {
								
								if((usr.getContactPhoneNumber()+"@chatserver.example").equals(changedJId)) {
									presence_s = xmppRoster.getPresence(usr.getContactPhoneNumber()+"@chatserver.example");
									// Mode null with an available presence, or mode away, dnd, xa
									// or chat, shows "Available"; mode null while unavailable
									// shows "Disconnect"; any other mode leaves the status as it
									// was.
									if((presence_s.getMode() == null) && (presence_s.isAvailable())) {
											usr.setIconStaus("Available");
										// The header label is updated only when the changed
										// contact is the one currently open.
										if(HomeController.hc.lblIdUser.getText().contentEquals(usr.getContactPhoneNumber()))
											HomeController.hc.lblPresence.setText(usr.getIconStaus());
									} else if((presence_s.getMode() == null) && (!presence_s.isAvailable())) {
										usr.setIconStaus("Disconnect");
										if(HomeController.hc.lblIdUser.getText().contentEquals(usr.getContactPhoneNumber()))
											HomeController.hc.lblPresence.setText(usr.getIconStaus());
									} else {
											if(presence_s.getMode() == Presence.Mode.away) {
												usr.setIconStaus("Available");
												if(HomeController.hc.lblIdUser.getText().contentEquals(usr.getContactPhoneNumber()))
													HomeController.hc.lblPresence.setText(usr.getIconStaus());
											}else {
												if(presence_s.getMode() == Presence.Mode.dnd) {
													usr.setIconStaus("Available");
													if(HomeController.hc.lblIdUser.getText().contentEquals(usr.getContactPhoneNumber()))
														HomeController.hc.lblPresence.setText(usr.getIconStaus());
												}else {
													if(presence_s.getMode() == Presence.Mode.xa) {
														usr.setIconStaus("Available");
														if(HomeController.hc.lblIdUser.getText().contentEquals(usr.getContactPhoneNumber()))
															HomeController.hc.lblPresence.setText(usr.getIconStaus());
													}else {
														if(presence_s.getMode() == Presence.Mode.chat) {
															usr.setIconStaus("Available");
															if(HomeController.hc.lblIdUser.getText().contentEquals(usr.getContactPhoneNumber()))
																HomeController.hc.lblPresence.setText(usr.getIconStaus());
														}
													}
												}
											}
									}
								}
								
								result.add(usr);
							}
							
							
							// The rebuilt list is sorted with iconComparator before it replaces
							// the list view's items.
							ObservableList<ContactsBean> newContactsXMPPList = FXCollections.observableArrayList(result); 
							Collections.sort(newContactsXMPPList,ContactsBean.iconComparator);
							HomeController.hc.lstDisplayBuddys.setItems(newContactsXMPPList);	
							
							// Clearing the selection also resets the selected user's name, number
							// and presence to empty strings.
							HomeController.hc.lstDisplayBuddys.getSelectionModel().clearSelection();
							HomeController.hc.SelectedUserName = "";
							HomeController.hc.phoneNumber = "";
							HomeController.hc.presence = "";
							HomeController.hc.SelectedUserContactBean = new ContactsBean(HomeController.hc.SelectedUserName, HomeController.hc.phoneNumber, HomeController.hc.presence);
							HomeController.hc.updateList();	
							
						
						});
					
					}
					
				});
				
			// Entries whose roster name is null are skipped entirely, so they never appear in the
			// returned list.
			for (RosterEntry rosterEntry : rosterEntries) {
					String user = rosterEntry.getUser();
					String[] arr = user.split("@");
					String telephone = arr[0];					
					String extension = null;
					// Only a ten-character number yields an extension, its last four characters:
					// "5512345678" gives "5678"; others get null.
					if(telephone.length() == 10) {
						extension = telephone.substring(6);
					}

						if (rosterEntry.getName() != null) {
							// Underscores become spaces; names over 26 characters are cut to 25
							// and given "...", so a 30-character name ends up 28 long.
							String trimName = rosterEntry.getName().trim();
							trimName=trimName.replace("_", " ");
							if(trimName.length() <= 26) {
								trimName=trimName;
							}
							else {
								trimName = trimName.substring(0, 25);
								trimName = trimName + "...";
							}
							// Upper-cases only the first character, so "ana lopez" becomes "Ana
							// lopez"; an empty name stays empty.
							if (trimName.length() > 0) {
								char initialLetter = trimName.charAt(0);
								initialLetter = Character.toUpperCase(initialLetter);
								trimName = initialLetter + trimName.substring(1, trimName.length());
							}
							
							Presence presence = xmppRoster.getPresence(user);
							if(xmppContactList!=null){
								// The fifth argument is "1" for every "Available" entry and "0"
								// for "Disconnect"; modes outside the branches below add no entry.
								if((presence.getMode() == null) && (presence.isAvailable()) ) {
									xmppContactList.add(new ContactsBean(trimName, telephone,extension,"Available", "1"));
								} else {
									if((presence.getMode() == null) && (!presence.isAvailable())) {
										xmppContactList.add(new ContactsBean(trimName, telephone,extension,"Disconnect", "0"));
									} else {
										if(presence.getMode() == Presence.Mode.away) {
											xmppContactList.add(new ContactsBean(trimName, telephone,extension,"Available", "1"));
										}else {
											if(presence.getMode() == Presence.Mode.dnd) {
												xmppContactList.add(new ContactsBean(trimName, telephone,extension,"Available", "1"));
											}else {
												if(presence.getMode() == Presence.Mode.xa) {
													xmppContactList.add(new ContactsBean(trimName, telephone,extension,"Available", "1"));
												}else {
													if(presence.getMode() == Presence.Mode.chat) {
														xmppContactList.add(new ContactsBean(trimName, telephone,extension,"Available", "1"));
													}
												}
											}
										}
									}
								}
							}
						}
				}
			}
		}
		LoginController.LOGGER.logp(Level.SEVERE, className, "XMPPAuthHelper.getUserContactsList return ", className);
		return xmppContactList;
	}
	
	/**
	 * Send message.
	 *
	 * @param message the message
	 * @param chatTo the chat to
	 * @param thd the thread
	 */
	public void sendMessage(String message, String chatTo, String thd){
		// With no connection the message is dropped without error; IllegalStateException from
		// sendPacket is printed, not rethrown.
		if(xmppconnection!=null){
			try {
				xmppconnection.sendPacket(chatMessage(chatTo, message, thd, false));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as sendMessage except that the message is flagged as a file.
	 */
	public void sendMessageFile(String message, String chatTo, String thd){
		if(xmppconnection!=null){
			System.out.println("XMPPAuthHelper sendMessage "+message+" "+chatTo);
			try {
				xmppconnection.sendPacket(chatMessage(chatTo, message, thd, true));
	        } catch (IllegalStateException e) {
	        	e.printStackTrace();
	        }
		}
	}

	/**
	 * A chat message to chatTo with the body and, as its thread, the id the home screen's chat
	 * stores it under; a file (an image in Base64) carries the property "file" set to true.
	 */
	static Message chatMessage(String chatTo, String body, String thd, boolean file) {
		// Builds a chat-type message; the property is set only for files, so receivers can tell a
		// file from text by whether it is present.
		Message msg = new Message(chatTo, Message.Type.chat);
		msg.setBody(body);
		msg.setThread(thd);
		if (file) {
			msg.setProperty("file", true);
		}
		return msg;
	}
	
	/**
	 * Gets the uservcard.
	 *
	 * @param user the user
	 * @return the uservcard
	 */
	public static VCard getuserVCard(String user) {
		VCard vcard = new VCard();
		if(xmppconnection!=null){
			try{
                // The vCard provider is registered before loading so the reply can be parsed into
                // the VCard.
                ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp", new VCardProvider());
                vcard.load(xmppconnection,user);
            } catch (XMPPException e) {
            	LOGGER.logp(Level.SEVERE, className, " XMPPAuthHelper getuserVCard()", e.getMessage().toString());				
            }
		}
		
		// An empty VCard is returned when there is no connection or loading fails, never null.
		return vcard;
	}
	
}
