/*
 * Holds one contact for display: id, name, phone number, extension, an int presence and a string
 * presence code, a status string, an unread-message count, and the call and chat buttons shown
 * beside it. Natural ordering is by exact name. Four static comparators give other orders:
 * case-insensitive by name, by unread messages and then status text, by presence "1" before "0",
 * and by unread count with the highest first.
 */
package org.lorrelin.com.mx.beans;

import java.util.Comparator;

import javafx.scene.control.Button;

import org.jivesoftware.smack.packet.Presence;

/**
 * ContactsBean class to show Contact Details to view on a userinterface(also the used for contact sorting)
 *
 */
public class ContactsBean implements Comparable<ContactsBean> {
	private String contactID;
	private String contactName;
	private String contactPhoneNumber;
	private String contactExt;
	/**
	 * The int and the string presence are separate fields; iconStatusComparator reads only the
	 * string.
	 */
	private int contactPresence;
    private String iconStaus;
    private Presence.Type type = Presence.Type.available;
    private Presence.Mode mode = null;   
    private String presence;
    private int newMessage=0;
    private Button call=null;
    private Button chat=null;
    
	
    public Button getCall() {
		return call;
	}

	public void setCall(Button call) {
		this.call = call;
	}

	public Button getChat() {
		return chat;
	}

	public void setChat(Button chat) {
		this.chat = chat;
	}

	public int getNewMessage() {
		return newMessage;
	}

	public void setNewMessage(int newMessage) {
		this.newMessage = newMessage;
	}

	public String getPresence() {
		return presence;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhoneNumber() {
		return contactPhoneNumber;
	}

	public void setContactPhoneNumber(String contactPhoneNumber) {
		this.contactPhoneNumber = contactPhoneNumber;
	}

	public String getContactExt() {
		return contactExt;
	}

	public void setContactExt(String contactExt) {
		this.contactExt = contactExt;
	}

	public int getContactPresence() {
		return contactPresence;
	}

	public void setContactPresence(int contactPresence) {
		this.contactPresence = contactPresence;
	}

	public ContactsBean(String contactID,
			String contactName, String contactPhoneNumber, String contactExt,
			int contactPresence, String iconStaus) {
		super();
		this.contactName = contactName;
		this.contactPhoneNumber = contactPhoneNumber;
		this.contactExt = contactExt;
		this.contactID = contactID;
		this.iconStaus=iconStaus;
		this.contactPresence = contactPresence;
	}

    /**
     * Copies only id, name, number, extension and the int presence; icon status, presence string,
     * unread count, buttons, type and mode take their defaults in the copy.
     */
    public ContactsBean(ContactsBean d) {
		
		contactID = d.getContactID();
		contactName = d.getContactName();
		contactPhoneNumber = d.getContactPhoneNumber();
		contactExt = d.getContactExt();
		contactPresence = d.getContactPresence();

	}
    
    public ContactsBean(String contactName, String contactPhoneNumber,String iconStaus) {
		super();
		
		this.contactName = contactName;
		this.contactPhoneNumber = contactPhoneNumber;	
		this.iconStaus = iconStaus;
	}
	
	public ContactsBean(String contactPhoneNumber) {
		super();
		this.contactPhoneNumber = contactPhoneNumber;
	}
	
	
	/**
	 * The int argument is ignored; it only gives this constructor a signature distinct from the
	 * three-String constructor above.
	 */
	public ContactsBean(String contactName, String contactPhoneNumber, String contactExt, int unused) {
		super();
		
		this.contactName = contactName;
		this.contactPhoneNumber = contactPhoneNumber;
		this.contactExt = contactExt;
	}

	public ContactsBean(String contactName, String contactPhoneNumber,
			String contactExt, String iconStaus,String presence) {
		super();
		
		this.contactName = contactName;
		this.contactPhoneNumber = contactPhoneNumber;
		this.contactExt = contactExt;
		this.iconStaus = iconStaus;
		this.presence = presence;
	}
	
	public ContactsBean() {
		
	}
	/**
	 * Joins name, number and icon status with hyphens: "Ann", "100", "Available" gives
	 * "Ann-100-Available"; unset fields print as null.
	 */
	public String toString() {
        return contactName + "-" + contactPhoneNumber + "-" + iconStaus;
	}
	public String getIconStaus() {
		return iconStaus;
	}
	public void setIconStaus(String iconStaus) {
		this.iconStaus = iconStaus;
	}

	@Override
	public int compareTo(ContactsBean r2) {
		// Case-sensitive, and throws NullPointerException when either name is null.
		return this.getContactName().compareTo(r2.getContactName());
	}

	public boolean isAvailable() { 
	return this.type == Presence.Type.available; 
	} 

	public Presence.Mode getMode() {
	return mode; 
	}

		 public static Comparator<ContactsBean> contactsComparator=new Comparator<ContactsBean>() {
		 
		    @Override
		    public int compare(ContactsBean d1, ContactsBean d2) {
		        // Upper-casing both names makes the order case-insensitive: "alice" against "Bob"
		        // compares "ALICE" with "BOB" and puts alice first, whereas compareTo would put
		        // Bob first because uppercase letters sort before lowercase.
		        return d1.getContactName().toUpperCase().compareTo(d2.getContactName().toUpperCase());
		    }
		    
		  };	  
		  
		 // Contacts with new messages first, then available before disconnected, then by status text
		 public static Comparator<ContactsBean> iconComparator=new Comparator<ContactsBean>(){
		    
	    	  @Override		
			public int compare(ContactsBean d1,ContactsBean d2){
	    		String s1= d1.getIconStaus();
				String s2= d2.getIconStaus();	    		
				
				// A contact with new messages comes before one without; otherwise the status
				// decides. Null icon status strings throw NullPointerException.
				if ((d1.getNewMessage()>0) != (d2.getNewMessage()>0)){
					return d1.getNewMessage()>0 ? -1 : 1;}
				else if(s1.equals("Available")&& s2.equals("Disconnect")){
					return -1;}
				else if(s1.equals("Disconnect")&& s2.equals("Available")){
					return 1;}
				
	    		// When both contacts have the same new-message state and are not the
	    		// Available/Disconnect pair, plain string order of the status text decides.
	    		return s1.compareTo(s2);
	    	
	    	}
		    
		 };
		 
	 public static Comparator<ContactsBean> iconStatusComparator=new Comparator<ContactsBean>(){ 
		    
		    @Override
		    public int compare(ContactsBean e1, ContactsBean e2) {
		    	String s1= e1.getPresence();
				String s2= e2.getPresence();
				// Presence "1" sorts ahead of "0"; any other pair compares as strings, and a null
				// presence throws NullPointerException.
				if (s1.equals("1")&& s2.equals("0")){
					return -1;}
				else if(s1.equals("0")&& s2.equals("1")){
					return 1;}
				else{
		    	return s1.compareTo(s2);}
		    }
		      
	 };
	 
	 public static Comparator<ContactsBean> newMessageComparator=new Comparator<ContactsBean>(){
		    @Override
		    public int compare(ContactsBean e1, ContactsBean e2){
		    	Integer i1= e1.getNewMessage();
				Integer i2= e2.getNewMessage();
				// Descending by unread count: 3 messages sorts before 1, and equal counts return
				// 0.
				if (i1> i2){
					return -1;}
				else if(i1<i2){
					return 1;}
				else{
		    	return i1.compareTo(i2);}
		    }
		    
	 };

}
