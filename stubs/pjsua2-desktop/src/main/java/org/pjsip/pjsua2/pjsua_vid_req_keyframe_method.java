package org.pjsip.pjsua2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Stand-in for the binding's enum class pjsua_vid_req_keyframe_method (pjsua's keyframe request methods): constants, swigValue() and toString() giving the name. */
public final class pjsua_vid_req_keyframe_method {
	private static final Map<Integer, pjsua_vid_req_keyframe_method> VALUES = new ConcurrentHashMap<>();
	public final static pjsua_vid_req_keyframe_method PJSUA_VID_REQ_KEYFRAME_SIP_INFO = new pjsua_vid_req_keyframe_method("PJSUA_VID_REQ_KEYFRAME_SIP_INFO", 1);
	public final static pjsua_vid_req_keyframe_method PJSUA_VID_REQ_KEYFRAME_RTCP_PLI = new pjsua_vid_req_keyframe_method("PJSUA_VID_REQ_KEYFRAME_RTCP_PLI", 2);

	private final String swigName;
	private final int swigValue;

	private pjsua_vid_req_keyframe_method(String swigName, int swigValue) {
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

	public static pjsua_vid_req_keyframe_method swigToEnum(int swigValue) {
		pjsua_vid_req_keyframe_method v = VALUES.get(swigValue);
		if (v == null) {
			throw new IllegalArgumentException("No enum " + pjsua_vid_req_keyframe_method.class + " with value " + swigValue);
		}
		return v;
	}
}
