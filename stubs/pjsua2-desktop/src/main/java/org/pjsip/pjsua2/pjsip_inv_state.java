/*
 * Holds all seven of PJSIP's INVITE session states, numbered 0 to 6 as in PJSIP.
 */
package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsip_inv_state (PJSIP's INVITE session states): constants, swigValue() and toString() giving the name. */
public final class pjsip_inv_state extends SwigEnum {
	public final static pjsip_inv_state PJSIP_INV_STATE_NULL = new pjsip_inv_state("PJSIP_INV_STATE_NULL", 0);
	public final static pjsip_inv_state PJSIP_INV_STATE_CALLING = new pjsip_inv_state("PJSIP_INV_STATE_CALLING", 1);
	public final static pjsip_inv_state PJSIP_INV_STATE_INCOMING = new pjsip_inv_state("PJSIP_INV_STATE_INCOMING", 2);
	public final static pjsip_inv_state PJSIP_INV_STATE_EARLY = new pjsip_inv_state("PJSIP_INV_STATE_EARLY", 3);
	public final static pjsip_inv_state PJSIP_INV_STATE_CONNECTING = new pjsip_inv_state("PJSIP_INV_STATE_CONNECTING", 4);
	public final static pjsip_inv_state PJSIP_INV_STATE_CONFIRMED = new pjsip_inv_state("PJSIP_INV_STATE_CONFIRMED", 5);
	public final static pjsip_inv_state PJSIP_INV_STATE_DISCONNECTED = new pjsip_inv_state("PJSIP_INV_STATE_DISCONNECTED", 6);

	private pjsip_inv_state(String swigName, int swigValue) {
		super(swigName, swigValue);
	}

	public static pjsip_inv_state swigToEnum(int swigValue) {
		return lookup(pjsip_inv_state.class, swigValue);
	}
}
