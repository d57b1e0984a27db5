package org.pjsip.pjsua2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Stand-in for the binding's enum class pjmedia_dir (pjmedia's media directions): constants, swigValue() and toString() giving the name. */
public final class pjmedia_dir {
	private static final Map<Integer, pjmedia_dir> VALUES = new ConcurrentHashMap<>();
	public final static pjmedia_dir PJMEDIA_DIR_NONE = new pjmedia_dir("PJMEDIA_DIR_NONE", 0);
	public final static pjmedia_dir PJMEDIA_DIR_ENCODING = new pjmedia_dir("PJMEDIA_DIR_ENCODING", 1);
	public final static pjmedia_dir PJMEDIA_DIR_DECODING = new pjmedia_dir("PJMEDIA_DIR_DECODING", 2);
	public final static pjmedia_dir PJMEDIA_DIR_ENCODING_DECODING = new pjmedia_dir("PJMEDIA_DIR_ENCODING_DECODING", 3);

	private final String swigName;
	private final int swigValue;

	private pjmedia_dir(String swigName, int swigValue) {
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

	public static pjmedia_dir swigToEnum(int swigValue) {
		pjmedia_dir v = VALUES.get(swigValue);
		if (v == null) {
			throw new IllegalArgumentException("No enum " + pjmedia_dir.class + " with value " + swigValue);
		}
		return v;
	}
}
