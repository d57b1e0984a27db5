package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsip_evsub_state (PJSIP's event subscription states): constants, swigValue() and toString() giving the name. */
public final class pjsip_evsub_state extends SwigEnum {
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_NULL = new pjsip_evsub_state("PJSIP_EVSUB_STATE_NULL", 0);
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_ACTIVE = new pjsip_evsub_state("PJSIP_EVSUB_STATE_ACTIVE", 4);

	private pjsip_evsub_state(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
