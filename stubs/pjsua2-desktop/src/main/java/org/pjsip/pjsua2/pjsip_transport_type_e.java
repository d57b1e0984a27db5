package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsip_transport_type_e (PJSIP's transport types): constants, swigValue() and toString() giving the name. */
public final class pjsip_transport_type_e extends SwigEnum {
	public final static pjsip_transport_type_e PJSIP_TRANSPORT_TLS = new pjsip_transport_type_e("PJSIP_TRANSPORT_TLS", 3);

	private pjsip_transport_type_e(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
