/*
 * Holds only some of PJSIP's status codes, and swigToEnum turns a number with no constant here
 * into a new instance named PJSIP_SC_ plus that number.
 */
package org.pjsip.pjsua2;

/** Stand-in for the binding's enum class pjsip_status_code (PJSIP status codes): constants, swigValue() and toString() giving the name. */
public final class pjsip_status_code extends SwigEnum {
	/**
	 * PJSIP's own enum names further codes, such as 183 (PJSIP_SC_PROGRESS), that have no constant
	 * in this stub.
	 */
	public final static pjsip_status_code PJSIP_SC_NULL = new pjsip_status_code("PJSIP_SC_NULL", 0);
	public final static pjsip_status_code PJSIP_SC_TRYING = new pjsip_status_code("PJSIP_SC_TRYING", 100);
	public final static pjsip_status_code PJSIP_SC_RINGING = new pjsip_status_code("PJSIP_SC_RINGING", 180);
	public final static pjsip_status_code PJSIP_SC_OK = new pjsip_status_code("PJSIP_SC_OK", 200);
	public final static pjsip_status_code PJSIP_SC_ACCEPTED = new pjsip_status_code("PJSIP_SC_ACCEPTED", 202);
	public final static pjsip_status_code PJSIP_SC_BAD_REQUEST = new pjsip_status_code("PJSIP_SC_BAD_REQUEST", 400);
	public final static pjsip_status_code PJSIP_SC_UNAUTHORIZED = new pjsip_status_code("PJSIP_SC_UNAUTHORIZED", 401);
	public final static pjsip_status_code PJSIP_SC_FORBIDDEN = new pjsip_status_code("PJSIP_SC_FORBIDDEN", 403);
	public final static pjsip_status_code PJSIP_SC_NOT_FOUND = new pjsip_status_code("PJSIP_SC_NOT_FOUND", 404);
	public final static pjsip_status_code PJSIP_SC_METHOD_NOT_ALLOWED = new pjsip_status_code("PJSIP_SC_METHOD_NOT_ALLOWED", 405);
	public final static pjsip_status_code PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED = new pjsip_status_code("PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED", 407);
	public final static pjsip_status_code PJSIP_SC_REQUEST_TIMEOUT = new pjsip_status_code("PJSIP_SC_REQUEST_TIMEOUT", 408);
	public final static pjsip_status_code PJSIP_SC_GONE = new pjsip_status_code("PJSIP_SC_GONE", 410);
	public final static pjsip_status_code PJSIP_SC_TEMPORARILY_UNAVAILABLE = new pjsip_status_code("PJSIP_SC_TEMPORARILY_UNAVAILABLE", 480);
	public final static pjsip_status_code PJSIP_SC_CALL_TSX_DOES_NOT_EXIST = new pjsip_status_code("PJSIP_SC_CALL_TSX_DOES_NOT_EXIST", 481);
	public final static pjsip_status_code PJSIP_SC_BUSY_HERE = new pjsip_status_code("PJSIP_SC_BUSY_HERE", 486);
	public final static pjsip_status_code PJSIP_SC_REQUEST_TERMINATED = new pjsip_status_code("PJSIP_SC_REQUEST_TERMINATED", 487);
	public final static pjsip_status_code PJSIP_SC_INTERNAL_SERVER_ERROR = new pjsip_status_code("PJSIP_SC_INTERNAL_SERVER_ERROR", 500);
	public final static pjsip_status_code PJSIP_SC_NOT_IMPLEMENTED = new pjsip_status_code("PJSIP_SC_NOT_IMPLEMENTED", 501);
	public final static pjsip_status_code PJSIP_SC_SERVICE_UNAVAILABLE = new pjsip_status_code("PJSIP_SC_SERVICE_UNAVAILABLE", 503);
	public final static pjsip_status_code PJSIP_SC_DECLINE = new pjsip_status_code("PJSIP_SC_DECLINE", 603);

	private pjsip_status_code(String swigName, int swigValue) {
		super(swigName, swigValue);
	}

	public static pjsip_status_code swigToEnum(int swigValue) {
		pjsip_status_code v = find(pjsip_status_code.class, swigValue);
		// A code the table lacks (e.g. 420) still comes through, named by its number.
		return v != null ? v : new pjsip_status_code("PJSIP_SC_" + swigValue, swigValue);
	}
}
