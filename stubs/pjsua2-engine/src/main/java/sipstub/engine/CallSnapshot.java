package sipstub.engine;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for PJSIP's call info (pjsua_call_info): a call as the application was last told about it. */
public class CallSnapshot {
	public int id = SipEngine.INVALID_ID;
	public int accId = SipEngine.INVALID_ID;
	/** SipEngine.ROLE_UAC or ROLE_UAS. */
	public int role;
	/** SipEngine.STATE_* (pjsip_inv_state values). */
	public int state;
	public String stateText = "NULL";
	public int lastStatusCode;
	public String lastReason = "";
	/** The SIP Call-ID header value. */
	public String callIdString = "";
	public String localUri = "", remoteUri = "";
	public int remAudioCount, remVideoCount;
	public List<MediaSnapshot> media = new ArrayList<>();

	CallSnapshot copy() {
		CallSnapshot c = new CallSnapshot();
		c.id = id; c.accId = accId; c.role = role; c.state = state; c.stateText = stateText;
		c.lastStatusCode = lastStatusCode; c.lastReason = lastReason; c.callIdString = callIdString;
		c.localUri = localUri; c.remoteUri = remoteUri;
		c.remAudioCount = remAudioCount; c.remVideoCount = remVideoCount;
		for (MediaSnapshot m : media) {
			c.media.add(m.copy());
		}
		return c;
	}
}
