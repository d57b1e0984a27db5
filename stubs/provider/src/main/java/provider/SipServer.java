/*
 * Stand-in for the provider's SIP servers (sip.provider.example, pbx.example): a registrar with digest on the accounts'
 * SIP credentials, a proxy between registered users and a far end that rings and answers the directory's numbers,
 * with message waiting, transfer and DTMF; on JAIN-SIP over TLS 5061 (desktop) and UDP 5060 (Android library).
 */
package provider;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;

import javax.sip.*;
import javax.sip.address.*;
import javax.sip.header.*;
import javax.sip.message.*;

public class SipServer implements SipListener {

	private static final String HOST = "127.0.0.1", CORR = "X-BroadWorks-Correlation-Info";
	private static final int UDP_PORT = 5060, TLS_PORT = 5061;

	/** A call the server takes part in: proxied between two clients (st and ct) or with the far end (dialog). */
	private static class Call {
		String callId, corr, tag = Long.toHexString(new Random().nextLong()), farNumber, transport;
		ServerTransaction st;
		ClientTransaction ct;
		Dialog dialog;
		CallLog.Call callerLog, calleeLog;
		ScheduledFuture<?> timer;
		boolean answered, over;
		IntConsumer onFinal;
		Data.Account mwi;
	}

	private static class Reg {
		SipURI contact;
		long until;
	}

	private final Data data;
	private final CallLog log;
	private final Map<String, Reg> regs = new ConcurrentHashMap<>();
	private final Map<String, String> transports = new ConcurrentHashMap<>();
	private final Map<String, Call> calls = new ConcurrentHashMap<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final AtomicLong sdpVersion = new AtomicLong(1);
	private volatile String lastInvite = "";
	private final Map<String, String> lastRequests = new ConcurrentHashMap<>();
	private SipProvider provider;
	private AddressFactory af;
	private HeaderFactory hf;
	private MessageFactory mf;

	public SipServer(Data data, CallLog log) {
		this.data = data;
		this.log = log;
	}

	public void start() throws Exception {
		SipFactory f = SipFactory.getInstance();
		f.setPathName("gov.nist");
		Properties p = new Properties();
		p.setProperty("javax.sip.STACK_NAME", "provider");
		p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
		p.setProperty("gov.nist.javax.sip.TLS_CLIENT_PROTOCOLS", "TLSv1.3,TLSv1.2");
		p.setProperty("gov.nist.javax.sip.ENABLED_CIPHER_SUITES", "TLS_AES_128_GCM_SHA256,TLS_AES_256_GCM_SHA384,"
				+ "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
		p.setProperty("gov.nist.javax.sip.TLS_CLIENT_AUTH_TYPE", "Disabled");
		SipStack stack = f.createSipStack(p);
		af = f.createAddressFactory();
		hf = f.createHeaderFactory();
		mf = f.createMessageFactory();
		provider = stack.createSipProvider(stack.createListeningPoint(HOST, TLS_PORT, ListeningPoint.TLS));
		provider.addListeningPoint(stack.createListeningPoint(HOST, UDP_PORT, ListeningPoint.UDP));
		provider.addSipListener(this);
		System.out.println("SIP listening on " + HOST + ":" + TLS_PORT + " (tls) and " + HOST + ":" + UDP_PORT + " (udp)");
	}

	/** The whole text of the last initial INVITE received, or "". */
	public String lastInvite() {
		return lastInvite;
	}

	/** The whole text of the last request of this method received (in a call or not), or "". */
	public String lastRequest(String method) {
		return lastRequests.getOrDefault(method.toUpperCase(), "");
	}

	/** The far end {@code fromNumber} calls the registered user {@code toUser}; the Call-ID, or null when not registered. */
	public synchronized String ringUser(String fromNumber, String toUser) {
		return ringUser(fromNumber, toUser, null);
	}

	private String ringUser(String fromNumber, String toUser, IntConsumer onFinal) {
		Data.Account a = data.byNumber(toUser);
		Reg reg = a == null ? null : reg(a.number);
		if (reg == null)
			return null;
		try {
			Data.Entry e = data.entry(fromNumber);
			String num = e != null ? e.number : fromNumber;
			Call c = new Call();
			c.farNumber = num;
			c.corr = UUID.randomUUID().toString();
			c.onFinal = onFinal;
			SipURI target = (SipURI) reg.contact.clone();
			c.transport = transport(target);
			CallIdHeader cid = provider.getNewCallId();
			c.callId = cid.getCallId();
			FromHeader from = hf.createFromHeader(af.createAddress(data.nameOf(num), af.createSipURI(num, data.sipHost)), c.tag);
			ToHeader to = hf.createToHeader(af.createAddress(af.createSipURI(a.username, data.sipHost)), null);
			Request inv = mf.createRequest(target, Request.INVITE, cid, hf.createCSeqHeader(1L, Request.INVITE), from, to,
					new ArrayList<>(Collections.singletonList(via(c.transport))), hf.createMaxForwardsHeader(70));
			inv.addHeader(contact(num, c.transport));
			inv.setContent(sdp(null), hf.createContentTypeHeader("application", "sdp"));
			corr(inv, c.corr);
			c.ct = provider.getNewClientTransaction(inv);
			c.dialog = provider.getNewDialog(c.ct);
			c.ct.setApplicationData(c);
			c.calleeLog = log.add(a.number, false, num, c.corr);
			calls.put(c.callId, c);
			send(c.ct);
			c.timer = timer.schedule(() -> unanswered(c), 60, TimeUnit.SECONDS);
			return c.callId;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private synchronized void unanswered(Call c) {
		if (c.answered || c.over)
			return;
		try {
			System.out.println("SIP no answer, cancelling " + c.callId);
			send(provider.getNewClientTransaction(c.ct.createCancel()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void processRequest(RequestEvent ev) {
		Request req = ev.getRequest();
		String m = req.getMethod();
		trace("<", req);
		lastRequests.put(m, req.toString());
		try {
			Call c = calls.get(callId(req));
			if (m.equals(Request.ACK)) {
				if (c != null && c.dialog == null && c.answered)
					forward(req, null, c);
				return;
			}
			ServerTransaction st = ev.getServerTransaction();
			if (st == null)
				st = provider.getNewServerTransaction(req);
			if (m.equals(Request.INFO))
				dtmf(req);
			if (m.equals(Request.REGISTER))
				register(req, st);
			else if (m.equals(Request.CANCEL))
				cancel(req, st, c);
			else if (((ToHeader) req.getHeader(ToHeader.NAME)).getTag() == null) {
				if (m.equals(Request.INVITE))
					invite(req, st);
				else if (m.equals(Request.SUBSCRIBE))
					subscribe(req, st, null);
				else
					respond(st, resp(m.equals(Request.OPTIONS) ? 200 : 405, req, null));
			} else if (c != null && c.dialog != null)
				farEnd(req, st, c);
			else
				forward(req, st, c);
		} catch (TransactionAlreadyExistsException e) {
			// a retransmission: the transaction answers it
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void register(Request req, ServerTransaction st) throws Exception {
		Data.Account a = data.byNumber(user(((ToHeader) req.getHeader(ToHeader.NAME)).getAddress().getURI()));
		if (a == null) {
			respond(st, resp(404, req, null));
			return;
		}
		AuthorizationHeader auth = (AuthorizationHeader) req.getHeader(AuthorizationHeader.NAME);
		if (auth == null) {
			Response r = resp(401, req, null);
			WWWAuthenticateHeader w = hf.createWWWAuthenticateHeader("Digest");
			w.setRealm(a.realm);
			w.setNonce(Long.toHexString(new Random().nextLong()));
			w.setAlgorithm("MD5");
			w.setQop("auth");
			r.addHeader(w);
			respond(st, r);
			return;
		}
		if (!a.authUsername.equals(auth.getUsername()) || !a.realm.equals(auth.getRealm()) || !digestOk(auth, req.getMethod(), a)) {
			System.out.println("SIP wrong credentials for " + auth.getUsername());
			respond(st, resp(403, req, null));
			return;
		}
		ContactHeader ch = (ContactHeader) req.getHeader(ContactHeader.NAME);
		Response ok = resp(200, req, null);
		if (ch != null) {
			ExpiresHeader eh = req.getExpires();
			int exp = ch.getExpires() >= 0 ? ch.getExpires() : eh != null ? eh.getExpires() : 3600;
			if (ch.isWildCard() || exp == 0) {
				regs.remove(a.number);
				System.out.println("SIP unregistered " + a.number);
			} else {
				Reg r = new Reg();
				r.contact = (SipURI) ch.getAddress().getURI().clone();
				String tp = ((ViaHeader) req.getHeader(ViaHeader.NAME)).getTransport().toLowerCase();
				if (r.contact.getTransportParam() == null && !tp.equals("udp"))
					r.contact.setTransportParam(tp);
				transports.put(r.contact.getHost() + ":" + r.contact.getPort(), tp);
				r.until = System.currentTimeMillis() + exp * 1000L;
				regs.put(a.number, r);
				System.out.println("SIP registered " + a.number + " at " + r.contact + " for " + exp + " s");
				ContactHeader back = (ContactHeader) ch.clone();
				back.setExpires(exp);
				ok.addHeader(back);
			}
		}
		respond(st, ok);
	}

	private static boolean digestOk(AuthorizationHeader h, String method, Data.Account a) {
		String ha1 = md5(h.getUsername() + ":" + h.getRealm() + ":" + a.sipPassword);
		String ha2 = md5(method + ":" + h.getURI());
		String qop = h.getQop();
		String expected = qop != null ? md5(ha1 + ":" + h.getNonce() + ":" + h.getParameter("nc") + ":" + h.getCNonce() + ":" + qop + ":" + ha2)
				: md5(ha1 + ":" + h.getNonce() + ":" + ha2);
		return expected.equalsIgnoreCase(h.getResponse());
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void invite(Request req, ServerTransaction st) throws Exception {
		lastInvite = req.toString();
		Header ud = req.getHeader("P-Call-UserData");
		if (ud != null)
			System.out.println(ud.toString().trim());
		String from = user(((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().getURI());
		String to = user(req.getRequestURI());
		Data.Account caller = data.byNumber(from), callee = data.byNumber(to);
		Data.Entry entry = data.entry(to);
		String callerNum = caller != null ? caller.number : from;
		String toNum = callee != null ? callee.number : entry != null ? entry.number : to;
		Call c = new Call();
		c.callId = callId(req);
		c.corr = UUID.randomUUID().toString();
		c.st = st;
		c.transport = ((ViaHeader) req.getHeader(ViaHeader.NAME)).getTransport().toLowerCase();
		if (caller != null)
			c.callerLog = log.add(caller.number, true, toNum, c.corr);
		if (callee != null)
			c.calleeLog = log.add(callee.number, false, callerNum, c.corr);
		Reg reg = callee != null ? reg(callee.number) : null;
		if (reg == null && callee == null && entry == null) {
			respond(st, resp(404, req, c.tag));
			return;
		}
		calls.put(c.callId, c);
		if (reg != null) {
			Request out = (Request) req.clone();
			SipURI target = (SipURI) reg.contact.clone();
			out.setRequestURI(target);
			out.removeHeader(RouteHeader.NAME);
			if (caller != null) // the callee sees the caller's number and name, as from the provider's switch
				((FromHeader) out.getHeader(FromHeader.NAME)).setAddress(af.createAddress(caller.displayName, af.createSipURI(caller.number, data.sipHost)));
			String tp = transport(target);
			out.addFirst(via(tp));
			((MaxForwardsHeader) out.getHeader(MaxForwardsHeader.NAME)).decrementMaxForwards();
			out.addFirst(recordRoute(c.transport));
			if (!tp.equals(c.transport))
				out.addFirst(recordRoute(tp));
			corr(out, c.corr);
			c.ct = provider.getNewClientTransaction(out);
			c.ct.setApplicationData(c);
			try {
				send(c.ct);
			} catch (Exception e) {
				System.out.println("SIP cannot reach " + target + ": " + e.getMessage());
				end(c);
				respond(st, resp(480, req, c.tag));
			}
			return;
		}
		// the far end: rings, then answers after a second
		c.farNumber = toNum;
		c.dialog = provider.getNewDialog(st);
		Response ringing = resp(180, req, c.tag);
		ringing.addHeader(contact(toNum, c.transport));
		corr(ringing, c.corr);
		respond(st, ringing);
		// Any directory number, and any account that is not registered, rings and then answers
		// after a fixed second; in this stub there is no busy, no-answer or decline outcome,
		// whereas a real called party answers only when someone picks up, and may not answer or
		// may reject the call.
		c.timer = timer.schedule(() -> answerFarEnd(c), 1, TimeUnit.SECONDS);
	}

	private synchronized void answerFarEnd(Call c) {
		if (c.over)
			return;
		try {
			Response ok = resp(200, c.st.getRequest(), c.tag);
			ok.addHeader(contact(c.farNumber, c.transport));
			ok.setContent(sdp(body(c.st.getRequest())), hf.createContentTypeHeader("application", "sdp"));
			c.answered = true;
			CallLog.answered(c.callerLog);
			respond(c.st, ok);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancel(Request req, ServerTransaction st, Call c) throws Exception {
		respond(st, resp(c != null ? 200 : 481, req, null));
		if (c == null || c.st == null || c.answered || c.over)
			return;
		end(c);
		respond(c.st, resp(487, c.st.getRequest(), c.tag));
		if (c.ct != null)
			send(provider.getNewClientTransaction(c.ct.createCancel()));
	}

	private void end(Call c) {
		c.over = true;
		if (c.timer != null)
			c.timer.cancel(false);
		CallLog.ended(c.callerLog);
		CallLog.ended(c.calleeLog);
		calls.remove(c.callId);
	}

	/** A request inside a call with the far end (or a message-summary subscription). */
	private void farEnd(Request req, ServerTransaction st, Call c) throws Exception {
		String m = req.getMethod();
		if (m.equals(Request.SUBSCRIBE)) {
			subscribe(req, st, c);
		} else if (m.equals(Request.INVITE)) {
			Response ok = resp(200, req, null);
			ok.addHeader(contact(c.farNumber, c.transport));
			ok.setContent(sdp(body(req)), hf.createContentTypeHeader("application", "sdp"));
			respond(st, ok);
		} else if (m.equals(Request.REFER)) {
			refer(req, st, c);
		} else {
			respond(st, resp(200, req, null));
			if (m.equals(Request.BYE))
				end(c);
		}
	}

	private static void dtmf(Request req) {
		String b = body(req);
		if (b == null)
			return;
		if (b.contains("Signal=")) {
			for (String l : b.split("\r?\n"))
				if (l.trim().startsWith("Signal="))
					System.out.println("DTMF " + l.trim().substring(7).trim() + " call " + callId(req));
		} else {
			for (char d : b.trim().toCharArray())
				if (!Character.isWhitespace(d))
					System.out.println("DTMF " + d + " call " + callId(req));
		}
	}

	private void refer(Request req, ServerTransaction st, Call c) throws Exception {
		respond(st, resp(202, req, null));
		SipURI u = (SipURI) ((ReferToHeader) req.getHeader(ReferToHeader.NAME)).getAddress().getURI();
		String replaces = u.getHeader("Replaces");
		String target = u.getUser();
		System.out.println("SIP transfer of " + c.callId + " to " + target + (replaces != null ? " replacing " + replaces : ""));
		Call other = replaces == null ? null : calls.get(URLDecoder.decode(replaces, "UTF-8").split(";")[0]);
		if (other != null && other.dialog != null && other != c) {
			// both calls were with the far end: it joins them itself and leaves both
			bye(other);
			transferred(c, 200);
		} else if (data.byNumber(target) != null && reg(data.byNumber(target).number) != null) {
			if (ringUser(c.farNumber, target, code -> transferred(c, code)) == null)
				transferred(c, 480);
		} else
			transferred(c, data.entry(target) != null ? 200 : 404);
	}

	/** Tells the transferor the outcome (NOTIFY with a sipfrag) and leaves the transferred call when it worked. */
	private void transferred(Call c, int code) {
		try {
			Request n = c.dialog.createRequest(Request.NOTIFY);
			n.addHeader(hf.createEventHeader("refer"));
			SubscriptionStateHeader s = hf.createSubscriptionStateHeader(SubscriptionStateHeader.TERMINATED);
			s.setReasonCode("noresource");
			n.addHeader(s);
			n.setHeader(contact(c.farNumber, c.transport));
			ContentTypeHeader ct = hf.createContentTypeHeader("message", "sipfrag");
			ct.setParameter("version", "2.0");
			n.setContent("SIP/2.0 " + code + " " + reason(code) + "\r\n", ct);
			sendInDialog(c, n);
			if (code >= 200 && code < 300) // unless the transferor hangs up first
				timer.schedule(() -> leave(c), 1, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void leave(Call c) {
		try {
			if (!c.over)
				bye(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String reason(int code) {
		return code == 200 ? "OK" : code == 404 ? "Not Found" : code == 486 ? "Busy Here" : code == 487 ? "Request Terminated"
				: code == 480 ? "Temporarily Unavailable" : "Failed";
	}

	private void bye(Call c) throws Exception {
		end(c);
		sendInDialog(c, c.dialog.createRequest(Request.BYE));
	}

	private void sendInDialog(Call c, Request r) throws Exception {
		ClientTransaction t = provider.getNewClientTransaction(r);
		trace(">", r);
		c.dialog.sendRequest(t);
	}

	/** SUBSCRIBE to message-summary: 200, then a NOTIFY with the account's voice message counts. */
	private void subscribe(Request req, ServerTransaction st, Call c) throws Exception {
		EventHeader ev = (EventHeader) req.getHeader(EventHeader.NAME);
		Data.Account a = c != null ? c.mwi : data.byNumber(user(((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().getURI()));
		if (a == null)
			a = data.byNumber(user(req.getRequestURI()));
		if (ev == null || !"message-summary".equals(ev.getEventType()) || a == null) {
			respond(st, resp(ev == null || a != null ? 489 : 404, req, null));
			return;
		}
		if (c == null) {
			c = new Call();
			c.callId = callId(req);
			c.mwi = a;
			c.farNumber = "voicemail";
			c.transport = ((ViaHeader) req.getHeader(ViaHeader.NAME)).getTransport().toLowerCase();
			c.dialog = provider.getNewDialog(st);
			calls.put(c.callId, c);
		}
		int exp = req.getExpires() != null ? req.getExpires().getExpires() : 3600;
		Response ok = resp(200, req, c.tag);
		ok.addHeader(hf.createExpiresHeader(exp));
		ok.addHeader(contact(c.farNumber, c.transport));
		respond(st, ok);
		Request n = c.dialog.createRequest(Request.NOTIFY);
		n.addHeader(hf.createEventHeader("message-summary"));
		SubscriptionStateHeader s = hf.createSubscriptionStateHeader(exp > 0 ? SubscriptionStateHeader.ACTIVE : SubscriptionStateHeader.TERMINATED);
		if (exp > 0)
			s.setExpires(exp);
		n.addHeader(s);
		n.setHeader(contact(c.farNumber, c.transport));
		n.setContent("Messages-Waiting: " + (a.vmNew > 0 ? "yes" : "no") + "\r\nMessage-Account: sip:" + a.username + "@" + data.sipHost
				+ "\r\nvoice-message: " + a.vmNew + "/" + a.vmOld + "\r\n", hf.createContentTypeHeader("application", "simple-message-summary"));
		// The counts come from the account's vmNew and vmOld fields, and a message-summary NOTIFY
		// goes out only in answer to a SUBSCRIBE; this server never sends one later when the
		// counts change, unlike a voicemail server, which notifies its subscribers when messages
		// arrive.
		sendInDialog(c, n);
		if (exp == 0)
			calls.remove(c.callId);
	}

	/** Passes a request of a call between two clients on to the Request-URI (the other client's contact). */
	private void forward(Request req, ServerTransaction st, Call c) throws Exception {
		Request out = (Request) req.clone();
		ListIterator<?> routes = out.getHeaders(RouteHeader.NAME);
		List<Object> keep = new ArrayList<>();
		while (routes.hasNext()) {
			Object r = routes.next();
			if (!keep.isEmpty() || !isMe(((RouteHeader) r).getAddress().getURI()))
				keep.add(r);
		}
		out.removeHeader(RouteHeader.NAME);
		for (Object r : keep)
			out.addHeader((Header) r);
		if (keep.isEmpty() && isMe(out.getRequestURI())) {
			if (st != null) // a BYE crossing the far end's own BYE finds the call already ended
				respond(st, resp(req.getMethod().equals(Request.BYE) ? 200 : 481, req, null));
			return;
		}
		String tp = transport(keep.isEmpty() ? out.getRequestURI() : ((RouteHeader) keep.get(0)).getAddress().getURI());
		ViaHeader via = via(tp);
		out.addFirst(via);
		MaxForwardsHeader mfh = (MaxForwardsHeader) out.getHeader(MaxForwardsHeader.NAME);
		if (mfh != null)
			mfh.decrementMaxForwards();
		if (st == null) {
			via.setBranch("z9hG4bK" + Long.toHexString(new Random().nextLong()));
			trace(">", out);
			provider.sendRequest(out);
			return;
		}
		if (out.getMethod().equals(Request.INVITE))
			corr(out, c != null ? c.corr : UUID.randomUUID().toString());
		ClientTransaction ct = provider.getNewClientTransaction(out);
		ct.setApplicationData(st);
		send(ct);
		if (out.getMethod().equals(Request.BYE) && c != null)
			end(c);
	}

	@Override
	public synchronized void processResponse(ResponseEvent ev) {
		Response r = ev.getResponse();
		trace("<", r);
		try {
			ClientTransaction ct = ev.getClientTransaction();
			Object a = ct == null ? null : ct.getApplicationData();
			int code = r.getStatusCode();
			if (a instanceof ServerTransaction) {
				relay((ServerTransaction) a, r);
			} else if (a instanceof Call && ((Call) a).st != null) {
				Call c = (Call) a;
				if (c.over)
					return;
				if (code >= 200 && code < 300) {
					c.answered = true;
					CallLog.answered(c.callerLog);
					CallLog.answered(c.calleeLog);
				} else if (code >= 300)
					end(c);
				relay(c.st, r);
			} else if (a instanceof Call) {
				uacResponse((Call) a, r);
			} else if (ct == null && r.getHeaders(ViaHeader.NAME) != null) {
				// a 2xx retransmission of a call between clients: passed on without a transaction
				ListIterator<?> vias = r.getHeaders(ViaHeader.NAME);
				vias.next();
				if (vias.hasNext()) {
					Response out = (Response) r.clone();
					out.removeFirst(ViaHeader.NAME);
					trace(">", out);
					provider.sendResponse(out);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void relay(ServerTransaction st, Response r) throws Exception {
		int code = r.getStatusCode();
		if (code == 100)
			return;
		Response out = (Response) r.clone();
		out.removeFirst(ViaHeader.NAME);
		out.setHeader((Header) st.getRequest().getHeader(FromHeader.NAME).clone());
		if (code > 100 && code < 200) {
			Call c = calls.get(callId(r));
			if (c != null)
				corr(out, c.corr);
		}
		respond(st, out);
	}

	/** A response to an INVITE the far end sent to a client (ringUser). */
	private void uacResponse(Call c, Response r) throws Exception {
		int code = r.getStatusCode();
		if (code < 200 || !Request.INVITE.equals(((CSeqHeader) r.getHeader(CSeqHeader.NAME)).getMethod()))
			return;
		if (c.timer != null)
			c.timer.cancel(false);
		if (code < 300) {
			Request ack = c.dialog.createAck(((CSeqHeader) r.getHeader(CSeqHeader.NAME)).getSeqNumber());
			trace(">", ack);
			c.dialog.sendAck(ack);
			c.answered = true;
			CallLog.answered(c.calleeLog);
			if (c.over)
				bye(c);
		} else
			end(c);
		if (c.onFinal != null)
			c.onFinal.accept(code);
	}

	@Override
	public synchronized void processTimeout(TimeoutEvent ev) {
		if (ev.isServerTransaction())
			return;
		ClientTransaction ct = ev.getClientTransaction();
		System.out.println("SIP timeout " + ct.getRequest().getMethod() + " " + ct.getRequest().getRequestURI());
		Object a = ct.getApplicationData();
		try {
			if (a instanceof ServerTransaction)
				respond((ServerTransaction) a, resp(408, ((ServerTransaction) a).getRequest(), null));
			else if (a instanceof Call) {
				Call c = (Call) a;
				end(c);
				if (c.st != null)
					respond(c.st, resp(408, c.st.getRequest(), c.tag));
				else if (c.onFinal != null)
					c.onFinal.accept(408);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processIOException(IOExceptionEvent ev) {
		System.out.println("SIP I/O error towards " + ev.getHost() + ":" + ev.getPort() + " (" + ev.getTransport() + ")");
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent ev) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent ev) {
	}

	// helpers

	private Reg reg(String number) {
		Reg r = regs.get(number);
		if (r != null && r.until < System.currentTimeMillis()) {
			regs.remove(number);
			return null;
		}
		return r;
	}

	/** The transport to reach this URI: its parameter, else the one its host:port registered with, else UDP. */
	private String transport(URI uri) throws Exception {
		SipURI u = (SipURI) uri;
		String tp = u.getTransportParam();
		if (tp == null)
			tp = u.isSecure() ? "tls" : transports.getOrDefault(u.getHost() + ":" + u.getPort(), "udp");
		if (!tp.equals("udp") && u.getTransportParam() == null)
			u.setTransportParam(tp);
		return tp.toLowerCase();
	}

	private boolean isMe(URI uri) {
		if (!(uri instanceof SipURI))
			return false;
		SipURI u = (SipURI) uri;
		String h = u.getHost();
		return (h.equals(HOST) || h.equalsIgnoreCase(data.sipHost) || h.equalsIgnoreCase("pbx.example"))
				&& (u.getPort() == -1 || u.getPort() == UDP_PORT || u.getPort() == TLS_PORT);
	}

	private static int port(String transport) {
		return transport.equals("udp") ? UDP_PORT : TLS_PORT;
	}

	private ViaHeader via(String tp) throws Exception {
		return hf.createViaHeader(HOST, port(tp), tp, null);
	}

	private RecordRouteHeader recordRoute(String tp) throws Exception {
		SipURI u = af.createSipURI(null, HOST);
		u.setPort(port(tp));
		u.setTransportParam(tp);
		u.setLrParam();
		return hf.createRecordRouteHeader(af.createAddress(u));
	}

	private ContactHeader contact(String user, String tp) throws Exception {
		SipURI u = af.createSipURI(user, HOST);
		u.setPort(port(tp));
		u.setTransportParam(tp);
		return hf.createContactHeader(af.createAddress(u));
	}

	private Response resp(int code, Request req, String tag) throws Exception {
		Response r = mf.createResponse(code, req);
		ToHeader to = (ToHeader) r.getHeader(ToHeader.NAME);
		if (tag != null && to.getTag() == null)
			to.setTag(tag);
		return r;
	}

	/**
	 * Puts the correlation header just before Content-Type, with every Accept... header after it: the clients cut its
	 * value at "Content-Type" and look for it before the first "Accept".
	 */
	private void corr(Message m, String value) throws Exception {
		List<Header> moved = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Iterator<?> it = m.getHeaderNames(); it.hasNext();) {
			String n = (String) it.next();
			if (n.equalsIgnoreCase(ContentTypeHeader.NAME) || n.toLowerCase().startsWith("accept"))
				names.add(n);
		}
		names.sort((x, y) -> x.equalsIgnoreCase(ContentTypeHeader.NAME) ? -1 : y.equalsIgnoreCase(ContentTypeHeader.NAME) ? 1 : 0);
		for (String n : names) {
			for (ListIterator<?> it = m.getHeaders(n); it.hasNext();)
				moved.add((Header) it.next());
			m.removeHeader(n);
		}
		m.removeHeader(CORR);
		m.addHeader(hf.createHeader(CORR, value));
		for (Header h : moved)
			m.addHeader(h);
	}

	/** An SDP answer mirroring the offer's media and direction (sendonly and recvonly swap), or an offer when none. */
	private String sdp(String offer) {
		StringBuilder b = new StringBuilder("v=0\r\no=- 1 " + sdpVersion.getAndIncrement() + " IN IP4 " + HOST
				+ "\r\ns=provider\r\nc=IN IP4 " + HOST + "\r\nt=0 0\r\n");
		if (offer == null || !offer.contains("m="))
			return b.append("m=audio 40000 RTP/AVP 0 8 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\n"
					+ "a=rtpmap:101 telephone-event/8000\r\na=sendrecv\r\n").toString();
		int port = 40000;
		for (String l : offer.split("\r?\n")) {
			if (l.startsWith("m=")) {
				String[] p = l.split(" ", 3);
				b.append(p[0]).append(' ').append(p[1].equals("0") ? "0" : String.valueOf(port)).append(' ').append(p[2]).append("\r\n");
				port += 2;
			} else if (l.startsWith("a=rtpmap") || l.startsWith("a=fmtp"))
				b.append(l).append("\r\n");
			else if (Arrays.asList("a=sendrecv", "a=inactive").contains(l.trim()))
				b.append(l.trim()).append("\r\n");
			else if (l.trim().equals("a=sendonly"))
				b.append("a=recvonly\r\n");
			else if (l.trim().equals("a=recvonly"))
				b.append("a=sendonly\r\n");
		}
		return b.toString();
	}

	private static String body(Message m) {
		byte[] raw = m.getRawContent();
		return raw == null || raw.length == 0 ? null : new String(raw, StandardCharsets.UTF_8);
	}

	private static String callId(Message m) {
		return ((CallIdHeader) m.getHeader(CallIdHeader.NAME)).getCallId();
	}

	private static String user(URI uri) {
		return uri instanceof SipURI ? ((SipURI) uri).getUser() : uri.toString();
	}

	private void send(ClientTransaction ct) throws Exception {
		trace(">", ct.getRequest());
		ct.sendRequest();
	}

	private void respond(ServerTransaction st, Response r) {
		trace(">", r);
		try {
			st.sendResponse(r);
		} catch (Exception e) {
			System.out.println("SIP could not send " + r.getStatusCode() + ": " + e.getMessage());
		}
	}

	private static void trace(String dir, Message m) {
		String line = m instanceof Request ? ((Request) m).getMethod() + " " + ((Request) m).getRequestURI()
				: ((Response) m).getStatusCode() + " " + ((Response) m).getReasonPhrase() + " (" + ((CSeqHeader) m.getHeader(CSeqHeader.NAME)).getMethod() + ")";
		System.out.println("SIP " + dir + " " + line + " call " + callId(m));
	}
}
