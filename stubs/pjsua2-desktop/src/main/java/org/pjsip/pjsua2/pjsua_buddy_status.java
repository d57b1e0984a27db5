package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsua_buddy_status (pjsua's buddy presence status): constants, swigValue() and toString() giving the name. */
public final class pjsua_buddy_status extends SwigEnum {
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_UNKNOWN = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_UNKNOWN", 0);
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_ONLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_ONLINE", 1);
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_OFFLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_OFFLINE", 2);

	private pjsua_buddy_status(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
