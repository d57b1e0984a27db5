package sipstub.engine;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for PJSIP's call info (pjsua_call_info): a call as the application was last told about it. */
public class CallSnapshot {
	/** SipEngine.ROLE_UAC or ROLE_UAS. */
	public int role;
	/** SipEngine.STATE_* (pjsip_inv_state values). */
	public int state;
	public String stateText = "NULL";
	public int lastStatusCode;
	public String lastReason = "";
	/** The SIP Call-ID header value. */
	public String callIdString = "";
	public String remoteUri = "";
	public int remVideoCount;
	public List<MediaSnapshot> media = new ArrayList<>();

	CallSnapshot copy() {
		CallSnapshot c = new CallSnapshot();
		c.role = role; c.state = state; c.stateText = stateText;
		c.lastStatusCode = lastStatusCode; c.lastReason = lastReason; c.callIdString = callIdString;
		c.remoteUri = remoteUri;
		c.remVideoCount = remVideoCount;
		for (MediaSnapshot m : media) {
			c.media.add(m.copy());
		}
		return c;
	}
}
