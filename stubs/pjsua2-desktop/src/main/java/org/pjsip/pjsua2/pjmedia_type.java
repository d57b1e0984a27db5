package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjmedia_type (pjmedia's media types): constants, swigValue() and toString() giving the name. */
public final class pjmedia_type extends SwigEnum {
	public final static pjmedia_type PJMEDIA_TYPE_NONE = new pjmedia_type("PJMEDIA_TYPE_NONE", 0);
	public final static pjmedia_type PJMEDIA_TYPE_AUDIO = new pjmedia_type("PJMEDIA_TYPE_AUDIO", 1);
	public final static pjmedia_type PJMEDIA_TYPE_VIDEO = new pjmedia_type("PJMEDIA_TYPE_VIDEO", 2);

	private pjmedia_type(String swigName, int swigValue) {
		super(swigName, swigValue);
	}

	public static pjmedia_type swigToEnum(int swigValue) {
		return lookup(pjmedia_type.class, swigValue);
	}
}
