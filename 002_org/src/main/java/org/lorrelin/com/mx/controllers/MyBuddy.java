/*
 * Buddy subclass that keeps its BuddyConfig and turns the library's presence info into a display
 * string; onBuddyState does nothing.
 */
package org.lorrelin.com.mx.controllers;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.BuddyInfo;
import org.pjsip.pjsua2.pjsip_evsub_state;
import org.pjsip.pjsua2.pjsua_buddy_status;

public class MyBuddy extends Buddy {
    /* Buddy configuration */
    public BuddyConfig cfg;

    /* Call constructor, when buddy is created by application */
    MyBuddy(BuddyConfig cfg)
    {
	this.cfg = cfg;
    }

    /**
     * Returns "?" when getInfo fails and "" unless the subscription is active; an active online
     * buddy yields its status text, or "Online" when that is null or empty.
     */
    String getStatusText()
    {
	BuddyInfo bi;
	try {
	    bi = getInfo();
	} catch (Exception e) {
	    return "?";
	}

	String status;
	if (bi.getSubState() == pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE) {
	    if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE) {
		status = bi.getPresStatus().getStatusText();
		if (status == null || status.length() == 0)
		    status = "Online";
	    } else if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE)
	    {
		status = "Offline";
	    } else {
		status = "Unknown";
	    }
	} else {
	    status = "";
	}

	return status;
    } 

    
    // Notification on buddy state has changed.
    @Override
    public void onBuddyState(){}

}
