/*
 * Forwards registration and incoming-call events to HomeController.hc. When the tracked
 * currentCall reaches DISCONNECTED, it deletes that call. Media and buddy events are ignored.
 */
package org.lorrelin.com.mx.controllers;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

public class MyObserver implements MyAppObserver {

	private static MyCall currentCall = null;
	
	@Override
	public void notifyRegState(pjsip_status_code statusCode,String reason, int expiration) {
		HomeController
		.hc.notifyRegState(statusCode,reason, expiration);
		
	}

	@Override
	public void notifyIncomingCall(MyCall call) {

		HomeController
		 .hc.notifyIncomingCall(call);

	}

	@Override
	public void notifyCallState(MyCall call) {

		// Any call other than currentCall is ignored, and so is every call while currentCall is
		// null.
		if (currentCall == null || call.getId() != currentCall.getId())
	    	    return;

		 CallInfo ci;
		 try {
			ci = call.getInfo();
		} catch (Exception e) {
			ci = null;
		}
        if (ci.getState() ==
   	     pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
   	      {
            call.delete();
   	      }
	
	}

	@Override
	public void notifyCallMediaState(MyCall call) {
		
	}

	@Override
	public void notifyBuddyState(MyBuddy buddy) {
		
	}



}
