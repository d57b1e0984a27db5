package org.lorrelin.com.mx.controllers;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Callbacks from SIP objects to the UI layer; MyCall calls notifyCallState on each state change
 * and notifyCallMediaState after every media update.
 */
public interface MyAppObserver {
	
	 void notifyRegState(pjsip_status_code status, String reason, int expiration);
	
    void   notifyIncomingCall(MyCall call);
    
    void   notifyCallState(MyCall call);
    
    void   notifyCallMediaState(MyCall call);
    
    void   notifyBuddyState(MyBuddy buddy);
   
	
}
