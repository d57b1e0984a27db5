/*
 * Stand-in for the provider's call records: every call the SIP side (SipServer) handles is kept here in memory,
 * one entry per account taking part, for the call history service (bs_request.php request=5) and call logging.
 */
package provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLog {

	public static class Call {
		public final long id;
		public final String owner, number, correlation;
		public final Date time = new Date();
		/** "placed", "received" or "missed" (a received call is "missed" until it is answered). */
		public volatile String kind;
		public volatile Date answered, ended;

		Call(long id, String owner, String kind, String number, String correlation) {
			this.id = id;
			this.owner = owner;
			this.kind = kind;
			this.number = number;
			this.correlation = correlation;
		}

		/** Talk time in seconds: 0 when never answered, up to now while the call goes on. */
		public long seconds() {
			Date a = answered;
			if (a == null)
				return 0;
			Date e = ended;
			return ((e != null ? e.getTime() : System.currentTimeMillis()) - a.getTime()) / 1000;
		}
	}

	private final List<Call> calls = new ArrayList<>();
	private long nextId = 1;

	/** Adds a call of the account {@code owner} with the other party {@code number}; placed calls or incoming ones. */
	public synchronized Call add(String owner, boolean placed, String number, String correlation) {
		Call c = new Call(nextId++, owner, placed ? "placed" : "missed", number, correlation);
		calls.add(c);
		System.out.println("CALLLOG " + c.kind + " " + owner + " " + (placed ? "-> " : "<- ") + number);
		return c;
	}

	/** Marks the call answered (an incoming one becomes "received"). */
	public static void answered(Call c) {
		if (c != null && c.answered == null) {
			c.answered = new Date();
			if (!"placed".equals(c.kind))
				c.kind = "received";
		}
	}

	public static void ended(Call c) {
		if (c != null && c.ended == null)
			c.ended = new Date();
	}

	/** The account's calls, oldest first. */
	public synchronized List<Call> calls(String owner) {
		List<Call> l = new ArrayList<>();
		for (Call c : calls)
			if (c.owner.equals(owner))
				l.add(c);
		return l;
	}

	/** The first call with this correlation id, or null. */
	public synchronized Call byCorrelation(String id) {
		for (Call c : calls)
			if (c.correlation.equals(id))
				return c;
		return null;
	}
}
