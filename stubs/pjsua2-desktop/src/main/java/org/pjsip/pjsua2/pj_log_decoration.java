package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pj_log_decoration (pjlib's log decoration flags): constants, swigValue() and toString() giving the name. */
public final class pj_log_decoration extends SwigEnum {
	public final static pj_log_decoration PJ_LOG_HAS_DAY_NAME = new pj_log_decoration("PJ_LOG_HAS_DAY_NAME", 1);
	public final static pj_log_decoration PJ_LOG_HAS_YEAR = new pj_log_decoration("PJ_LOG_HAS_YEAR", 2);
	public final static pj_log_decoration PJ_LOG_HAS_MONTH = new pj_log_decoration("PJ_LOG_HAS_MONTH", 4);
	public final static pj_log_decoration PJ_LOG_HAS_DAY_OF_MON = new pj_log_decoration("PJ_LOG_HAS_DAY_OF_MON", 8);
	public final static pj_log_decoration PJ_LOG_HAS_TIME = new pj_log_decoration("PJ_LOG_HAS_TIME", 16);
	public final static pj_log_decoration PJ_LOG_HAS_MICRO_SEC = new pj_log_decoration("PJ_LOG_HAS_MICRO_SEC", 32);
	public final static pj_log_decoration PJ_LOG_HAS_SENDER = new pj_log_decoration("PJ_LOG_HAS_SENDER", 64);
	public final static pj_log_decoration PJ_LOG_HAS_NEWLINE = new pj_log_decoration("PJ_LOG_HAS_NEWLINE", 128);
	public final static pj_log_decoration PJ_LOG_HAS_CR = new pj_log_decoration("PJ_LOG_HAS_CR", 256);
	public final static pj_log_decoration PJ_LOG_HAS_SPACE = new pj_log_decoration("PJ_LOG_HAS_SPACE", 512);
	public final static pj_log_decoration PJ_LOG_HAS_COLOR = new pj_log_decoration("PJ_LOG_HAS_COLOR", 1024);
	public final static pj_log_decoration PJ_LOG_HAS_LEVEL_TEXT = new pj_log_decoration("PJ_LOG_HAS_LEVEL_TEXT", 2048);
	public final static pj_log_decoration PJ_LOG_HAS_THREAD_ID = new pj_log_decoration("PJ_LOG_HAS_THREAD_ID", 4096);

	private pj_log_decoration(String swigName, int swigValue) {
		super(swigName, swigValue);
	}

	public static pj_log_decoration swigToEnum(int swigValue) {
		return lookup(pj_log_decoration.class, swigValue);
	}
}
