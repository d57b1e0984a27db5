package org.pjsip.pjsua2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** Shared part of the stand-in enum classes of PJSIP's Java binding. */
abstract class SwigEnum {
	private static final Map<Class<?>, Map<Integer, SwigEnum>> VALUES = new ConcurrentHashMap<>();

	private final String swigName;
	private final int swigValue;

	SwigEnum(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		VALUES.computeIfAbsent(getClass(), c -> new ConcurrentHashMap<>()).putIfAbsent(swigValue, this);
	}

	public final int swigValue() {
		return swigValue;
	}

	@Override
	public String toString() {
		return swigName;
	}

	/** The constant of {@code type} with this value, or null if there is none. */
	static <E extends SwigEnum> E find(Class<E> type, int swigValue) {
		Map<Integer, SwigEnum> values = VALUES.get(type);
		return values == null ? null : type.cast(values.get(swigValue));
	}

	/** The constant of {@code type} with this value; IllegalArgumentException if there is none. */
	static <E extends SwigEnum> E lookup(Class<E> type, int swigValue) {
		E v = find(type, swigValue);
		if (v == null) {
			throw new IllegalArgumentException("No enum " + type + " with value " + swigValue);
		}
		return v;
	}
}
