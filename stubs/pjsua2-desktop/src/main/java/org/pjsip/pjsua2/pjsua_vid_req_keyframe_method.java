package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsua_vid_req_keyframe_method (pjsua's keyframe request methods): constants, swigValue() and toString() giving the name. */
public final class pjsua_vid_req_keyframe_method extends SwigEnum {
	public final static pjsua_vid_req_keyframe_method PJSUA_VID_REQ_KEYFRAME_SIP_INFO = new pjsua_vid_req_keyframe_method("PJSUA_VID_REQ_KEYFRAME_SIP_INFO", 1);

	private pjsua_vid_req_keyframe_method(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
