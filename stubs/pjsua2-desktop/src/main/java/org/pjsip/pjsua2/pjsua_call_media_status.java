package org.pjsip.pjsua2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Stand-in for the binding's enum class pjsua_call_media_status (pjsua's call media status): constants, swigValue() and toString() giving the name. */
public final class pjsua_call_media_status {
	private static final Map<Integer, pjsua_call_media_status> VALUES = new ConcurrentHashMap<>();
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_NONE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_NONE", 0);
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_ACTIVE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ACTIVE", 1);
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_LOCAL_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_LOCAL_HOLD", 2);
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_REMOTE_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_REMOTE_HOLD", 3);
	public final static pjsua_call_media_status PJSUA_CALL_MEDIA_ERROR = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ERROR", 4);

	private final String swigName;
	private final int swigValue;

	private pjsua_call_media_status(String swigName, int swigValue) {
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

	public static pjsua_call_media_status swigToEnum(int swigValue) {
		pjsua_call_media_status v = VALUES.get(swigValue);
		if (v == null) {
			throw new IllegalArgumentException("No enum " + pjsua_call_media_status.class + " with value " + swigValue);
		}
		return v;
	}
}
