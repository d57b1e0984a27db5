/*
 * Loads the XMPP roster into a sorted list of contact beans, each with a status icon key, and
 * shows it in the home screen's buddy list. It keeps that list current when presence changes,
 * filters it by a search prefix, and sends one-off chat messages. The constructor puts the
 * instance in the static contacts field and reads the connection already opened by XMPPAuthHelper,
 * so authentication has to finish before construction. getUserContactsList registers the listener
 * that rebuilds the list on the FX thread, so presence changes before that first call are not
 * acted on. search replaces the displayed items with its own filtered list until the next rebuild.
 */
package org.lorrelin.com.mx.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.lorrelin.com.mx.beans.ContactsBean;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.controllers.HomeController;

public class XMPPContactsHelper {
   
    /**
     * Holds the most recently constructed instance; each new construction overwrites it.
     */
    public static XMPPContactsHelper contacts;
   
    /**
     * Working list shared by the initial load and the presence rebuilds; it is cleared before each
     * refill so entries never pile up across calls.
     */
    private ArrayList<ContactsBean> xmppContactList = new ArrayList<ContactsBean>();
    
	private XMPPConnection xmppConnection;
	/**
	 * Set by getUserContactsList and by search; the presence listener reads this field when it
	 * runs, so it walks whatever entries the latest of those calls stored.
	 */
	private Collection<RosterEntry> rosterEntries;
	private Roster xmppRoster;
	/**
	 * Observable list handed to the home list view; setAll swaps its whole contents in one change
	 * rather than assigning the view a new list.
	 */
	private ObservableList<ContactsBean> ObjList = FXCollections.observableArrayList();
	
	@FXML 
	public ListView<ContactsBean> lstDisplayBuddys;
	@FXML 
	private TextField txtMensajes ;
	@FXML
	private Button btnExit;
	@FXML
	private Button btnSend;
	@FXML
	private ListView<String> lstContMessages;
	
    @FXML
    private FlowPane  pnContArea = new FlowPane();
    
	/**
	 * Holds search results; search makes this the home list's items in place of ObjList.
	 */
	@FXML
	ObservableList<ContactsBean> resultado = FXCollections.observableArrayList();
    
    @FXML
    private ScrollPane scPane;
   
    /**
     * Reads the shared connection once; if XMPPAuthHelper has not set it yet, this field stays
     * null and every later call fails on it.
     */
    public XMPPContactsHelper() {
        contacts=this;    
        xmppConnection = XMPPAuthHelper.xmppconnection;
    }
    
    /**
     * Builds and returns the contact list from the current roster, shows it in the home list and
     * registers a presence listener. Entries with no roster name are skipped. Each call adds one
     * more listener to the roster.
     */
    public ArrayList<ContactsBean> getUserContactsList(final LoginBean loginBean)throws XMPPException{    		
        
        xmppRoster = xmppConnection.getRoster();
    	rosterEntries = xmppRoster.getEntries();
    	xmppContactList.clear();
    	// Only presence changes trigger a rebuild; added, removed or renamed entries show up only
    	// after another load or presence event.
    	xmppRoster.addRosterListener(new RosterListener() {
			@Override
			public void entriesUpdated(Collection<String> collection) {				
			}

			@Override
			public void entriesDeleted(Collection<String> collection) {				
			}

			@Override
			public void entriesAdded(Collection<String> collection) {
				
			}
			
			@Override
			public void presenceChanged(final Presence presence) {
				System.out.println("inside presence changed");
				
				// Rebuild the contact list on the FX thread
				Platform.runLater(()->{
				xmppContactList.clear();

		    	// Same per-entry rules as the initial load loop below.
		    	for (RosterEntry entry : rosterEntries) {
		    		String userId = entry.getUser();
			    	String[] split = userId.split("@");			    	
			    	// Takes the segment before the '@', e.g. "alice@host" gives "alice"; an id with
			    	// no '@' is taken whole.
			    	String userName = split[0];
			    	
		    		if (entry.getName() != null) {
		    			String name = entry.getName().trim().replace("_", " ");
		
		    			if (name.length() > 0) {
		    				char c = name.charAt(0);
		    				name = Character.toUpperCase(c) + name.substring(1, name.length());
		    			}
		    			
		    			Presence currentPresence = xmppRoster.getPresence(userId);
		    			
		    			if (currentPresence.getMode() == null && currentPresence.isAvailable()) {
		    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
		    				
		    			} else if (currentPresence.getMode() == null && !currentPresence.isAvailable()) {
		    				xmppContactList.add(new ContactsBean(name, userName, "Offline"));
		    				
		    			} else if (currentPresence.getMode() == Presence.Mode.away) {
		    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
		    				
		    			} else if (currentPresence.getMode() == Presence.Mode.dnd) {
		    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
		    				
		    			} else if (currentPresence.getMode() == Presence.Mode.xa) {
		    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
		    				
		    			} else if (currentPresence.getMode() == Presence.Mode.chat) {
		    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
		    				
		    			}
		    		}
		    	}

    	        // Same two-pass ordering as the initial load.
    	        Collections.sort(xmppContactList);
    	        Collections.sort(xmppContactList, ContactsBean.iconComparator);
    		    
    		    ObjList.setAll(xmppContactList);
    	        
    	   	    HomeController.hc.lstDisplayBuddys.setItems(ObjList);
    	   	    lstDisplayBuddys.getFocusModel().focus(1);
    	   	    System.out.println("error 1 inside XMPPContactsHelper");

    	   	 HomeController.hc.updateList();
				});
			}
		});
    	
    	// Initial fill from the roster entries read above, on the calling thread.
    	for (RosterEntry entry : rosterEntries) {
    		String id = entry.getUser();

    		String names[] = id.split("@");
    		
    		String userName = names[0];

    		if (entry.getName() != null) {
    			// Trims, turns underscores into spaces and upper-cases the first character, e.g. "
    			// sales_team " becomes "Sales team". A name that trims to empty stays empty and is
    			// still added.
    			String name = entry.getName().trim().replace("_", " ");

    			if (name.length() > 0) {
    				char c = name.charAt(0);
    				name = Character.toUpperCase(c) + name.substring(1, name.length());
    			}
    			
    			// Icon key from presence: no mode and available gives "green-led", no mode and
    			// unavailable gives "Offline", and away, dnd, xa and chat all give "green-led".
    			// Any other non-null mode adds no entry.
    			Presence currentPresence = xmppRoster.getPresence(id);
    			
    			if (currentPresence.getMode() == null && currentPresence.isAvailable()) {
    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
    	
    			} else if (currentPresence.getMode() == null && !currentPresence.isAvailable()) {
    				xmppContactList.add(new ContactsBean(name, userName, "Offline"));
    	   	
    			} 
    			else if (currentPresence.getMode() == Presence.Mode.away) {
    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
    	
    			} else if (currentPresence.getMode() == Presence.Mode.dnd) {
    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
    	
    			} else if (currentPresence.getMode() == Presence.Mode.xa) {
    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
    	
    			} else if (currentPresence.getMode() == Presence.Mode.chat) {
    				xmppContactList.add(new ContactsBean(name, userName, "green-led"));
    	
    			}
    		}
    	}

	        // Collections.sort is stable, so the second sort by iconComparator groups contacts by
	        // icon and keeps the natural order from the first sort inside each group.
	        Collections.sort(xmppContactList);
	        Collections.sort(xmppContactList, ContactsBean.iconComparator);
    	    
    	    ObjList.setAll(xmppContactList);
	        
    	    // Sets ObjList on HomeController.hc's list, so HomeController must already exist when
    	    // this runs.
    	    HomeController.hc.lstDisplayBuddys.setItems(ObjList);

    	// Returns the helper's own list object, which later calls and presence rebuilds clear and
    	// refill.
    	return xmppContactList;
    }
    
    /**
     * Opens a new chat to selectedContact for each message and sends msgText. The attached
     * listener does nothing, so replies are not handled here.
     */
    public void sendMessage(String msgText, String selectedContact) throws XMPPException{    	
    	
        ChatManager chatmanager = xmppConnection.getChatManager();
        
        Chat newChat = chatmanager.createChat(selectedContact, new MessageListener() {
            @Override
            public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
            }
        });
    	
        newChat.sendMessage(msgText);
    	
    }
    
	/**
	 * Rebuilds the shown list from the roster. It keeps named entries whose display name starts
	 * with keyText, ignoring case, or whose user name, compared as stored, starts with the
	 * lower-cased key. The result goes to the home list.
	 */
	public void search(String keyText) throws XMPPException {		
		
		 xmppRoster = xmppConnection.getRoster();
	    	rosterEntries = xmppRoster.getEntries();
	    	resultado.clear();
	    	
	    	for (RosterEntry entry : rosterEntries) {
	   	        entry.getName();
	    		String fullId = entry.getUser();
	    		
	    		String names[] = fullId.split("@");
	    		String userName = names[0];
	    		
				// Presence is fetched for every entry, unnamed ones included, before the name
				// check.
				Presence currentPresence = xmppRoster.getPresence(fullId);

	    		if (entry.getName() != null) {
	    			String name = entry.getName().trim().replace("_", " ");
		    		
		    		// Names match regardless of case, so "jo" and "Jo" both match "John". An empty
		    		// key matches every named entry.
		    		if (name.toLowerCase().startsWith(keyText.toLowerCase()) || userName.startsWith(keyText.toLowerCase())) {
		    			// Unlike the initial load, an entry whose name trims to empty is dropped
		    			// here, because the icon branches sit inside this check.
		    			if (name.length() > 0) {
		    				char c = name.charAt(0);
		    				name = Character.toUpperCase(c) + name.substring(1, name.length());
		    				
		    				if (currentPresence.getMode() == null && currentPresence.isAvailable()) {
		    					// addAll with a single bean adds just that bean.
		    					resultado.addAll(new ContactsBean(name, userName, "green-led"));
		    		
		    				} else if (currentPresence.getMode() == null && !currentPresence.isAvailable()) {
		    					resultado.addAll(new ContactsBean(name, userName, "Offline"));
		    	   	
		    				} 
		    				else if (currentPresence.getMode() == Presence.Mode.away) {
		    					resultado.addAll(new ContactsBean(name, userName, "green-led"));

		    				} else if (currentPresence.getMode() == Presence.Mode.dnd) {
		    					resultado.addAll(new ContactsBean(name, userName, "green-led"));

		    				} else if (currentPresence.getMode() == Presence.Mode.xa) {
		    					resultado.addAll(new ContactsBean(name, userName, "green-led"));
		    	
		    				} else if (currentPresence.getMode() == Presence.Mode.chat) {
		    					resultado.addAll(new ContactsBean(name, userName, "green-led"));
		    	
		    				}
		    				
		    			}
		    		}
	    			
	    		}
	    	}
	    	// Same natural-then-icon ordering as the contact load.
	    	FXCollections.sort(resultado);
	    	FXCollections.sort(resultado, ContactsBean.iconComparator);
	    	
	    	// Shows resultado instead of ObjList; the next presence rebuild puts ObjList back.
	    	HomeController.hc.lstDisplayBuddys.setItems(resultado);	
	    	
   		    HomeController.hc.updateList();

	} 
	
}
