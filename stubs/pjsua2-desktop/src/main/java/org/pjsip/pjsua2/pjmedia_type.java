package org.pjsip.pjsua2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Stand-in for the binding's enum class pjmedia_type (pjmedia's media types): constants, swigValue() and toString() giving the name. */
public final class pjmedia_type {
	private static final Map<Integer, pjmedia_type> VALUES = new ConcurrentHashMap<>();
	public final static pjmedia_type PJMEDIA_TYPE_NONE = new pjmedia_type("PJMEDIA_TYPE_NONE", 0);
	public final static pjmedia_type PJMEDIA_TYPE_AUDIO = new pjmedia_type("PJMEDIA_TYPE_AUDIO", 1);
	public final static pjmedia_type PJMEDIA_TYPE_VIDEO = new pjmedia_type("PJMEDIA_TYPE_VIDEO", 2);
	public final static pjmedia_type PJMEDIA_TYPE_APPLICATION = new pjmedia_type("PJMEDIA_TYPE_APPLICATION", 3);
	public final static pjmedia_type PJMEDIA_TYPE_UNKNOWN = new pjmedia_type("PJMEDIA_TYPE_UNKNOWN", 4);

	private final String swigName;
	private final int swigValue;

	private pjmedia_type(String swigName, int swigValue) {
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

	public static pjmedia_type swigToEnum(int swigValue) {
		pjmedia_type v = VALUES.get(swigValue);
		if (v == null) {
			throw new IllegalArgumentException("No enum " + pjmedia_type.class + " with value " + swigValue);
		}
		return v;
	}
}
