package sipstub.engine;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for PJSIP's call operation parameters (pjsua_call_setting plus pjsua_msg_data). */
public class CallOptions {
	/** Status code for answer/hangup; 0 means the default (200 for answer, 603/487 for hangup). */
	public int statusCode;
	public String reason;
	/** PJSUA_CALL_UNHOLD: a re-INVITE takes the call off local hold. */
	public boolean unhold;
	public int videoCount;
	/** Extra headers for the request or response, each {name, value}. */
	public final List<String[]> headers = new ArrayList<>();
}
