package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjmedia_dir (pjmedia's media directions): constants, swigValue() and toString() giving the name. */
public final class pjmedia_dir extends SwigEnum {
	public final static pjmedia_dir PJMEDIA_DIR_NONE = new pjmedia_dir("PJMEDIA_DIR_NONE", 0);
	public final static pjmedia_dir PJMEDIA_DIR_ENCODING = new pjmedia_dir("PJMEDIA_DIR_ENCODING", 1);
	public final static pjmedia_dir PJMEDIA_DIR_DECODING = new pjmedia_dir("PJMEDIA_DIR_DECODING", 2);
	public final static pjmedia_dir PJMEDIA_DIR_ENCODING_DECODING = new pjmedia_dir("PJMEDIA_DIR_ENCODING_DECODING", 3);

	private pjmedia_dir(String swigName, int swigValue) {
		super(swigName, swigValue);
	}

	public static pjmedia_dir swigToEnum(int swigValue) {
		return lookup(pjmedia_dir.class, swigValue);
	}
}
