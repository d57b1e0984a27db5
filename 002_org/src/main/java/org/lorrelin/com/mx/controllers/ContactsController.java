package org.lorrelin.com.mx.controllers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;

import org.lorrelin.com.mx.beans.ContactsBean;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.SipAccountBean;
import org.lorrelin.com.mx.beans.SystemBean;
import org.lorrelin.com.mx.helpers.SipContactsHelper;
import org.lorrelin.com.mx.helpers.XMPPAuthHelper;

public class ContactsController {
	/**
	 * global variable to store the xmpp user contact list
	 */
	public static ArrayList<ContactsBean> xmppContactList;
	/**
	 * Name of the class used in the LOGGER file
	 */
	private final String className = "ContactsController";

	/**
	 * Method that takes into account the contacts from xmpp and sip to merge
	 * them
	 * 
	 * @param loginBean
	 * @param sipAccountBean
	 * @param systemSettingsBean
	 * @return {@link ArrayList<ContactsBean>} contactsList
	 */
	public static ArrayList<ContactsBean> getContactsList(LoginBean loginBean, SipAccountBean sipAccountBean,
			SystemBean systemSettingsBean) {
		ArrayList<ContactsBean> contactsList = null;
		// The static field is replaced on every call, so it always holds the XMPP list from the
		// latest merge.
		xmppContactList = XMPPAuthHelper.getUserContactsList(loginBean);
		contactsList = SipContactsHelper.getUserContactsList(loginBean, sipAccountBean, systemSettingsBean, true);

		if (xmppContactList != null && contactsList != null) {
			LoginController.LOGGER.logp(Level.INFO, "ContactsController", "Inside contact list not null for sip and xmpp",
					"ContactsController");
			// For each XMPP contact, the first SIP contact with an equal phone number takes its
			// icon status and presence, and its new message count is reset to 0. SIP contacts with
			// no match stay unchanged, and XMPP-only contacts are not added.
			for (int i = 0; i < xmppContactList.size(); i++) {
				ContactsBean xmpp = xmppContactList.get(i);
				for (int j = 0; j < contactsList.size(); j++) {
					if (contactsList.get(j) != null && xmpp != null
							&& contactsList.get(j).getContactPhoneNumber().equals(xmpp.getContactPhoneNumber())) {
						contactsList.get(j).setIconStaus(xmpp.getIconStaus());
						contactsList.get(j).setPresence(xmpp.getPresence());
						contactsList.get(j).setNewMessage(0);
						// The send button is enabled as soon as any contact matches.
						HomeController.hc.btnSend.setDisable(false);
						// stop searching once the matching sip contact is found
						j = contactsList.size();
					}
				}
			}
		} else if (contactsList == null) {
			LoginController.LOGGER.logp(Level.INFO, "ContactsController", "Inside contact list null for sip",
					"ContactsController");
			// This returns the same list object as xmppContactList, so the sorts below also
			// reorder the static field.
			contactsList = xmppContactList;
		}
		// Collections.sort is stable, so after the second sort, contacts with an equal icon keep
		// the natural order set by the first sort.
		Collections.sort(contactsList);
		Collections.sort(contactsList, ContactsBean.iconComparator);
		return contactsList;
	}

}
