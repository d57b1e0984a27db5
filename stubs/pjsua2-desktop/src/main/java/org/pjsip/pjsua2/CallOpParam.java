package org.pjsip.pjsua2;

import sipstub.engine.CallOptions;

/** Stand-in for the binding's CallOpParam: the parameters of a call operation. */
public class CallOpParam {
	private CallSetting opt = new CallSetting();
	private pjsip_status_code statusCode = pjsip_status_code.PJSIP_SC_NULL;
	private String reason = "";

	public CallSetting getOpt() {
		return opt;
	}

	public void setOpt(CallSetting value) {
		opt = value;
	}

	public void setStatusCode(pjsip_status_code value) {
		statusCode = value;
	}

	public CallOpParam() {
	}

	public CallOpParam(boolean useDefaultCallSetting) {
		opt = new CallSetting(useDefaultCallSetting);
	}

	/**
	 * Only unhold and videoCount reach the engine; the library also honors audioCount.
	 */
	CallOptions toOptions() {
		CallOptions o = new CallOptions();
		o.statusCode = statusCode.swigValue();
		o.reason = reason;
		o.unhold = (opt.getFlag() & 1) != 0;
		o.videoCount = (int) opt.getVideoCount();
		return o;
	}

}
