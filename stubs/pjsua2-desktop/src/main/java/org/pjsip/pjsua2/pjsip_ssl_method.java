package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsip_ssl_method (PJSIP's TLS method choice): constants, swigValue() and toString() giving the name. */
public final class pjsip_ssl_method extends SwigEnum {
	public final static pjsip_ssl_method PJSIP_SSL_UNSPECIFIED_METHOD = new pjsip_ssl_method("PJSIP_SSL_UNSPECIFIED_METHOD", 0);
	public final static pjsip_ssl_method PJSIP_TLSV1_METHOD = new pjsip_ssl_method("PJSIP_TLSV1_METHOD", 31);
	public final static pjsip_ssl_method PJSIP_TLSV1_2_METHOD = new pjsip_ssl_method("PJSIP_TLSV1_2_METHOD", 33);
	public final static pjsip_ssl_method PJSIP_TLSV1_3_METHOD = new pjsip_ssl_method("PJSIP_TLSV1_3_METHOD", 34);

	private pjsip_ssl_method(String swigName, int swigValue) {
		super(swigName, swigValue);
	}

	public static pjsip_ssl_method swigToEnum(int swigValue) {
		return lookup(pjsip_ssl_method.class, swigValue);
	}
}
