package org.pjsip.pjsua2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Stand-in for the binding's enum class pjsip_ssl_method (PJSIP's TLS method choice): constants, swigValue() and toString() giving the name. */
public final class pjsip_ssl_method {
	private static final Map<Integer, pjsip_ssl_method> VALUES = new ConcurrentHashMap<>();
	public final static pjsip_ssl_method PJSIP_SSL_UNSPECIFIED_METHOD = new pjsip_ssl_method("PJSIP_SSL_UNSPECIFIED_METHOD", 0);
	public final static pjsip_ssl_method PJSIP_TLSV1_METHOD = new pjsip_ssl_method("PJSIP_TLSV1_METHOD", 31);
	public final static pjsip_ssl_method PJSIP_TLSV1_2_METHOD = new pjsip_ssl_method("PJSIP_TLSV1_2_METHOD", 33);
	public final static pjsip_ssl_method PJSIP_TLSV1_3_METHOD = new pjsip_ssl_method("PJSIP_TLSV1_3_METHOD", 34);

	private final String swigName;
	private final int swigValue;

	private pjsip_ssl_method(String swigName, int swigValue) {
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

	public static pjsip_ssl_method swigToEnum(int swigValue) {
		pjsip_ssl_method v = VALUES.get(swigValue);
		if (v == null) {
			throw new IllegalArgumentException("No enum " + pjsip_ssl_method.class + " with value " + swigValue);
		}
		return v;
	}
}
