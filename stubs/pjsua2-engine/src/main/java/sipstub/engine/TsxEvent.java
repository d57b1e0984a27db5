package sipstub.engine;

/** Stand-in for PJSIP's transaction event (pjsip_event, TSX_STATE): the SIP message that caused a callback. */
public class TsxEvent {
	/** The whole received message as text, or "" when the event came from a local action. */
	public final String wholeMsg;
	/** The transaction's status code (e.g. 180, 200) and text. */
	public final int statusCode;
	public final String statusText;
	/** The method of the transaction (INVITE, BYE, ...). */
	public final String method;

	public TsxEvent(String wholeMsg, int statusCode, String statusText, String method) {
		this.wholeMsg = wholeMsg == null ? "" : wholeMsg;
		this.statusCode = statusCode;
		this.statusText = statusText == null ? "" : statusText;
		this.method = method == null ? "" : method;
	}
}
