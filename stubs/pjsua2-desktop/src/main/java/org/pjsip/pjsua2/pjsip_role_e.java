package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsip_role_e (PJSIP's roles): constants, swigValue() and toString() giving the name. */
public final class pjsip_role_e extends SwigEnum {
	public final static pjsip_role_e PJSIP_ROLE_UAC = new pjsip_role_e("PJSIP_ROLE_UAC", 0);
	public final static pjsip_role_e PJSIP_ROLE_UAS = new pjsip_role_e("PJSIP_ROLE_UAS", 1);

	private pjsip_role_e(String swigName, int swigValue) {
		super(swigName, swigValue);
	}

	public static pjsip_role_e swigToEnum(int swigValue) {
		return lookup(pjsip_role_e.class, swigValue);
	}
}
