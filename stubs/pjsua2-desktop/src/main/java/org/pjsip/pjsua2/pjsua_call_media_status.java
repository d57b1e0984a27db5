/*
 * Holds pjsua's media statuses 0 to 3; pjsua also defines PJSUA_CALL_MEDIA_ERROR (4), absent here.
 */
package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsua_call_media_status (pjsua's call media status): constants, swigValue() and toString() giving the name. */
public final class pjsua_call_media_status extends SwigEnum {
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_NONE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_NONE", 0);
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_ACTIVE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ACTIVE", 1);
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_LOCAL_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_LOCAL_HOLD", 2);
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_REMOTE_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_REMOTE_HOLD", 3);

	private pjsua_call_media_status(String swigName, int swigValue) {
		super(swigName, swigValue);
	}

	public static pjsua_call_media_status swigToEnum(int swigValue) {
		return lookup(pjsua_call_media_status.class, swigValue);
	}
}
