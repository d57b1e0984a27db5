/*
 * Callback contract for reporting registration results, incoming calls, call and media state
 * changes, and buddy state. It extends the controllers' observer interface.
 */
package org.pjsip.pjsua2.app;

import org.lorrelin.com.mx.controllers.MyBuddy;
import org.lorrelin.com.mx.controllers.MyCall;
import org.pjsip.pjsua2.pjsip_status_code;

interface MyAppObserver extends org.lorrelin.com.mx.controllers.MyAppObserver
{
	abstract void notifyRegState(pjsip_status_code code,
			String reason, int expiration);
	abstract void notifyIncomingCall(MyCall call);
	abstract void notifyCallState(MyCall call);
	abstract void notifyCallMediaState(MyCall call);
	abstract void notifyBuddyState(MyBuddy buddy);
}
