package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjmedia_dir (pjmedia's media directions): constants, swigValue() and toString() giving the name. */
public final class pjmedia_dir extends SwigEnum {
	public final static pjmedia_dir PJMEDIA_DIR_ENCODING_DECODING = new pjmedia_dir("PJMEDIA_DIR_ENCODING_DECODING", 3);

	private pjmedia_dir(String swigName, int swigValue) {
		super(swigName, swigValue);
	}
}
