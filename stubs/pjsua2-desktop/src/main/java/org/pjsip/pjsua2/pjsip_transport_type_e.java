package org.pjsip.pjsua2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Stand-in for the binding's enum class pjsip_transport_type_e (PJSIP's transport types): constants, swigValue() and toString() giving the name. */
public final class pjsip_transport_type_e {
	private static final Map<Integer, pjsip_transport_type_e> VALUES = new ConcurrentHashMap<>();
	public final static pjsip_transport_type_e PJSIP_TRANSPORT_UNSPECIFIED = new pjsip_transport_type_e("PJSIP_TRANSPORT_UNSPECIFIED", 0);
	public final static pjsip_transport_type_e PJSIP_TRANSPORT_UDP = new pjsip_transport_type_e("PJSIP_TRANSPORT_UDP", 1);
	public final static pjsip_transport_type_e PJSIP_TRANSPORT_TCP = new pjsip_transport_type_e("PJSIP_TRANSPORT_TCP", 2);
	public final static pjsip_transport_type_e PJSIP_TRANSPORT_TLS = new pjsip_transport_type_e("PJSIP_TRANSPORT_TLS", 3);

	private final String swigName;
	private final int swigValue;

	private pjsip_transport_type_e(String swigName, int swigValue) {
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

	public static pjsip_transport_type_e swigToEnum(int swigValue) {
		pjsip_transport_type_e v = VALUES.get(swigValue);
		if (v == null) {
			throw new IllegalArgumentException("No enum " + pjsip_transport_type_e.class + " with value " + swigValue);
		}
		return v;
	}
}
