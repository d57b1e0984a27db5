package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsua_call_vid_strm_op (pjsua's video stream operations): constants, swigValue() and toString() giving the name. */
public final class pjsua_call_vid_strm_op extends SwigEnum {
	public final static pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_ADD = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_ADD", 1);

	private pjsua_call_vid_strm_op(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
