package org.pjsip.pjsua2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Stand-in for the binding's enum class pjsua_buddy_status (pjsua's buddy presence status): constants, swigValue() and toString() giving the name. */
public final class pjsua_buddy_status {
	private static final Map<Integer, pjsua_buddy_status> VALUES = new ConcurrentHashMap<>();
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_UNKNOWN = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_UNKNOWN", 0);
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_ONLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_ONLINE", 1);
	public final static pjsua_buddy_status PJSUA_BUDDY_STATUS_OFFLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_OFFLINE", 2);

	private final String swigName;
	private final int swigValue;

	private pjsua_buddy_status(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		VALUES.putIfAbsent(swigValue, this);
	}

	public final int swigValue() {
		return swigValue;
	}

	@Override
	public String toString() {
		return swigName;
	}

	public static pjsua_buddy_status swigToEnum(int swigValue) {
		pjsua_buddy_status v = VALUES.get(swigValue);
		if (v == null) {
			throw new IllegalArgumentException("No enum " + pjsua_buddy_status.class + " with value " + swigValue);
		}
		return v;
	}
}
