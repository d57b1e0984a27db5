package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsip_evsub_state (PJSIP's event subscription states): constants, swigValue() and toString() giving the name. */
public final class pjsip_evsub_state extends SwigEnum {
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_NULL = new pjsip_evsub_state("PJSIP_EVSUB_STATE_NULL", 0);
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_SENT = new pjsip_evsub_state("PJSIP_EVSUB_STATE_SENT", 1);
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_ACCEPTED = new pjsip_evsub_state("PJSIP_EVSUB_STATE_ACCEPTED", 2);
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_PENDING = new pjsip_evsub_state("PJSIP_EVSUB_STATE_PENDING", 3);
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_ACTIVE = new pjsip_evsub_state("PJSIP_EVSUB_STATE_ACTIVE", 4);
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_TERMINATED = new pjsip_evsub_state("PJSIP_EVSUB_STATE_TERMINATED", 5);
	public final static pjsip_evsub_state PJSIP_EVSUB_STATE_UNKNOWN = new pjsip_evsub_state("PJSIP_EVSUB_STATE_UNKNOWN", 6);

	private pjsip_evsub_state(String swigName, int swigValue) {
		super(swigName, swigValue);
	}

	public static pjsip_evsub_state swigToEnum(int swigValue) {
		return lookup(pjsip_evsub_state.class, swigValue);
	}
}
