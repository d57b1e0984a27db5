package org.pjsip.pjsua2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Stand-in for the binding's enum class pjsip_role_e (PJSIP's roles): constants, swigValue() and toString() giving the name. */
public final class pjsip_role_e {
	private static final Map<Integer, pjsip_role_e> VALUES = new ConcurrentHashMap<>();
	public final static pjsip_role_e PJSIP_ROLE_UAC = new pjsip_role_e("PJSIP_ROLE_UAC", 0);
	public final static pjsip_role_e PJSIP_ROLE_UAS = new pjsip_role_e("PJSIP_ROLE_UAS", 1);

	private final String swigName;
	private final int swigValue;

	private pjsip_role_e(String swigName, int swigValue) {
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

	public static pjsip_role_e swigToEnum(int swigValue) {
		pjsip_role_e v = VALUES.get(swigValue);
		if (v == null) {
			throw new IllegalArgumentException("No enum " + pjsip_role_e.class + " with value " + swigValue);
		}
		return v;
	}
}
