/* Stand-in for PJSIP's native pjsua library behind org.pjsip.pjsua2: a SIP user agent on JAIN-SIP (see the class comment). */
package sipstub.engine;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ReferToHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

/**
 * Stand-in for PJSIP's pjsua library (the native SIP user agent behind org.pjsip.pjsua2): accounts, calls, MWI and
 * transports, signalled over JAIN-SIP. Media is not carried (see Devices); the SDP is real.
 */
public class SipEngine {
	public static final int INVALID_ID = -1;
	/** Call states: pjsip_inv_state values. */
	public static final int STATE_CALLING = 1, STATE_INCOMING = 2, STATE_EARLY = 3,
			STATE_CONNECTING = 4, STATE_CONFIRMED = 5, STATE_DISCONNECTED = 6;
	/** Media status: pjsua_call_media_status values. */
	public static final int MEDIA_NONE = 0, MEDIA_ACTIVE = 1, MEDIA_LOCAL_HOLD = 2, MEDIA_REMOTE_HOLD = 3;
	/** Media types: pjmedia_type values. */
	public static final int TYPE_NONE = 0, TYPE_AUDIO = 1, TYPE_VIDEO = 2;
	/** Directions: pjmedia_dir values. */
	public static final int DIR_NONE = 0, DIR_ENCODING = 1, DIR_DECODING = 2, DIR_ENCODING_DECODING = 3;
	/** Roles: pjsip_role_e values. */
	public static final int ROLE_UAC = 0, ROLE_UAS = 1;

	private static final String[] STATE_TEXT = {"NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED",
			"DISCONNCTD"};
	private static final Random RANDOM = new Random();

	private final EngineListener listener;
	private final Devices devices = new Devices();
	private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
	private final ThreadLocal<Boolean> threadRegistered = ThreadLocal.withInitial(() -> Boolean.FALSE);
	private final Map<Integer, Acc> accounts = new HashMap<>();
	private final Map<Integer, CallRec> calls = new HashMap<>();
	private final List<Tp> transports = new ArrayList<>();
	private int nextAccId, nextCallId;
	private String userAgent = "pjsua2-sipstub";
	private boolean mainThreadOnly;
	private int logLevel = 4;
	private String host;
	private ExecutorService worker;
	private ScheduledExecutorService timers;
	private SipStack stack;
	private AddressFactory af;
	private HeaderFactory hf;
	private MessageFactory mf;

	/** A listening point and its provider. */
	private static class Tp {
		String transport;
		int port;
		SipProvider provider;
	}

	private static class Acc {
		int id;
		Object owner;
		AccountSpec spec;
		Tp tp;
		AuthenticationHelper auth;
		String regCallId, fromTag = tag();
		long regCseq = 1;
		AccountSnapshot info = new AccountSnapshot();
		ScheduledFuture<?> refresh;
		Dialog mwiDialog;
		String mwiCallId;
		boolean mwiStarted;
	}

	private static class CallRec {
		int id;
		Object owner;
		Acc acc;
		Tp tp;
		CallSnapshot snap = new CallSnapshot();
		CallSnapshot view;
		Dialog dialog;
		ClientTransaction inviteCt;
		ServerTransaction inviteSt;
		Request invite;
		String localTag = tag();
		boolean localHold, video, videoLine, cancelPending, provisional, reinvitePending;
		/** The call whose REFER this call carries out; told the outcome by NOTIFY. */
		CallRec referFrom;
		String localSdp, remoteSdp;
		int audioPort = INVALID_ID;
		long sdpVersion = 1;
	}

	/** What a client transaction was sent for. */
	private static class Tx {
		final String kind;
		final Acc acc;
		final CallRec call;
		final boolean hold, video;
		final String offer;
		int authTries;

		Tx(String kind, Acc acc, CallRec call, boolean hold, boolean video, String offer) {
			this.kind = kind;
			this.acc = acc;
			this.call = call;
			this.hold = hold;
			this.video = video;
			this.offer = offer;
		}
	}

	public SipEngine(EngineListener listener) {
		this.listener = listener;
	}

	public Devices devices() {
		return devices;
	}

	private static String tag() {
		return Long.toHexString(RANDOM.nextLong() & 0xffffffffffL);
	}

	// ------------------------------------------------------------------ library

	public synchronized void init(String userAgent, boolean mainThreadOnly, int logLevel) {
		if (stack != null) {
			throw new IllegalStateException("PJ_EINVALIDOP: library already initialised");
		}
		if (userAgent != null && !userAgent.isEmpty()) {
			this.userAgent = userAgent;
		}
		this.mainThreadOnly = mainThreadOnly;
		this.logLevel = logLevel;
		threadRegistered.set(Boolean.TRUE);
		// Every transport listens on the loopback address only, and that address is written into
		// Via, Contact and the SDP; pjsua binds all interfaces by default.
		host = InetAddress.getLoopbackAddress().getHostAddress();
		if (!org.apache.log4j.Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			org.apache.log4j.Logger.getRootLogger().addAppender(new org.apache.log4j.varia.NullAppender());
		}
		Properties p = new Properties();
		p.setProperty("javax.sip.STACK_NAME", "sipstub-" + Integer.toHexString(System.identityHashCode(this)));
		// TLS versions and cipher suites are fixed here for every transport, whereas pjsua takes
		// them per transport from TransportConfig's TlsConfig.
		p.setProperty("gov.nist.javax.sip.TLS_CLIENT_PROTOCOLS", "TLSv1.3,TLSv1.2");
		p.setProperty("gov.nist.javax.sip.ENABLED_CIPHER_SUITES", "TLS_AES_128_GCM_SHA256,TLS_AES_256_GCM_SHA384,"
				+ "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
		p.setProperty("gov.nist.javax.sip.TLS_CLIENT_AUTH_TYPE", "Disabled");
		p.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
		p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		try {
			SipFactory factory = SipFactory.getInstance();
			factory.setPathName("gov.nist");
			stack = net(() -> factory.createSipStack(p));
			af = factory.createAddressFactory();
			hf = factory.createHeaderFactory();
			mf = factory.createMessageFactory();
		} catch (Exception e) {
			throw new IllegalStateException("PJ_EUNKNOWN: SIP stack: " + e.getMessage(), e);
		}
		worker = Executors.newSingleThreadExecutor(r -> daemon(r, "pjsua-worker"));
		timers = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "pjsua-timer"));
		// Unlike pjsua, where only libDestroy ends the library, this check runs every second and
		// destroys the engine once main has returned and only the stack's threads are left.
		timers.scheduleWithFixedDelay(this::stopWhenJvmEnds, 1, 1, TimeUnit.SECONDS);
		log(3, "sipstub library initialised, " + (mainThreadOnly ? "callbacks in handleEvents" : "worker thread"));
	}

	/**
	 * A native library keeps no JVM alive, but JAIN-SIP's own threads would: once main has returned and only the
	 * stack's threads are left, the stack is stopped.
	 */
	private void stopWhenJvmEnds() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null) {
			root = root.getParent();
		}
		Thread[] threads = new Thread[root.activeCount() + 8];
		if (java.util.Arrays.stream(threads, 0, root.enumerate(threads)).noneMatch(t -> t.getName().equals("DestroyJavaVM"))) {
			return;
		}
		Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
		for (Map.Entry<Thread, StackTraceElement[]> e : all.entrySet()) {
			Thread t = e.getKey();
			if (!t.isDaemon() && !t.getName().equals("DestroyJavaVM") && java.util.Arrays.stream(e.getValue())
					.noneMatch(f -> f.getClassName().startsWith("gov.nist.") || f.getClassName().startsWith("java.util.Timer"))) {
				return;
			}
		}
		destroy();
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	/** JAIN-SIP work that may start threads runs on a daemon thread, so the stack never keeps the JVM alive. */
	private interface SipWork<T> {
		T run() throws Exception;
	}

	private final ExecutorService net = Executors.newSingleThreadExecutor(r -> daemon(r, "pjsua-net"));

	private <T> T net(SipWork<T> work) throws SipException {
		try {
			if (Thread.currentThread().isDaemon()) {
				return work.run();
			}
			return net.submit(work::run).get();
		} catch (java.util.concurrent.ExecutionException e) {
			Throwable t = e.getCause();
			throw t instanceof SipException ? (SipException) t : new SipException(String.valueOf(t.getMessage()), t);
		} catch (SipException e) {
			throw e;
		} catch (Exception e) {
			throw new SipException(String.valueOf(e.getMessage()), e);
		}
	}

	/** Port 0, or a port already taken, gives a free port. */
	public synchronized int createTransport(String transport, int port) {
		checkInit();
		try {
			InetAddress addr = InetAddress.getByName(host);
			int p = port;
			// pjsua fails with an address-in-use error when the port is taken; here another free
			// port is chosen instead and only a warning is logged.
			if (p == 0 || !free(transport, addr, p)) {
				if (p != 0) {
					log(2, transport.toUpperCase() + " port " + p + " is taken, using a free port");
				}
				p = freePort(transport, addr);
			}
			int port0 = p;
			ListeningPoint lp = net(() -> stack.createListeningPoint(host, port0, transport));
			Tp tp = new Tp();
			tp.transport = transport.toLowerCase();
			tp.port = p;
			tp.provider = net(() -> stack.createSipProvider(lp));
			tp.provider.addSipListener(handler);
			transports.add(tp);
			log(3, "SIP " + transport.toUpperCase() + " listener ready on " + host + ":" + p);
			return transports.size() - 1;
		} catch (Exception e) {
			throw new IllegalStateException("PJ_EUNKNOWN: cannot create " + transport + " transport: " + e.getMessage(),
					e);
		}
	}

	private static boolean free(String transport, InetAddress addr, int port) {
		try {
			if ("udp".equalsIgnoreCase(transport)) {
				new DatagramSocket(port, addr).close();
			} else {
				new ServerSocket(port, 1, addr).close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static int freePort(String transport, InetAddress addr) throws IOException {
		if ("udp".equalsIgnoreCase(transport)) {
			try (DatagramSocket s = new DatagramSocket(0, addr)) {
				return s.getLocalPort();
			}
		}
		try (ServerSocket s = new ServerSocket(0, 1, addr)) {
			return s.getLocalPort();
		}
	}

	public synchronized void start() {
		checkInit();
		try {
			net(() -> {
				stack.start();
				return null;
			});
		} catch (SipException e) {
			throw new IllegalStateException("PJ_EUNKNOWN: " + e.getMessage(), e);
		}
	}

	private void checkInit() {
		if (stack == null) {
			throw new IllegalStateException("PJ_EINVALIDOP: library not initialised (libInit)");
		}
	}

	/** Hangs up every call, unregisters every account (waiting up to a second), then stops the stack. */
	public void destroy() {
		synchronized (this) {
			if (stack == null) {
				return;
			}
			hangupAll();
			for (Acc a : new ArrayList<>(accounts.values())) {
				deleteAccount(a.id);
			}
		}
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end && pendingUnregister > 0) {
			sleep(50);
		}
		synchronized (this) {
			stack.stop();
			// JAIN-SIP's event thread only sees that it was stopped when it wakes up; other stacks' ones go on.
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				if (java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("gov.nist.javax.sip.EventScanner"))) {
					e.getKey().interrupt();
				}
			}
			stack = null;
			worker.shutdownNow();
			timers.shutdownNow();
			transports.clear();
		}
	}

	private volatile int pendingUnregister;

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the queued callbacks on this thread; waits up to msTimeout for the first. */
	public int handleEvents(long msTimeout) {
		int n = 0;
		try {
			// Only callbacks queued in main-thread-only mode run here, while the SIP stack works
			// on its own threads; pjsua's handleEvents also polls its network and timers.
			Runnable r = queue.poll(Math.max(0, msTimeout), TimeUnit.MILLISECONDS);
			while (r != null) {
				r.run();
				n++;
				r = queue.poll();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return n;
	}

	public boolean isThreadRegistered() {
		return threadRegistered.get();
	}

	public void registerThread(String name) {
		// The name is not used; pjsua passes it to pj_thread_register as the registered thread's
		// name.
		threadRegistered.set(Boolean.TRUE);
	}

	private void post(Runnable r) {
		Runnable safe = () -> {
			try {
				r.run();
			} catch (Throwable t) {
				log(1, "callback failed: " + t);
				t.printStackTrace();
			}
		};
		if (mainThreadOnly) {
			queue.add(safe);
		} else if (worker != null && !worker.isShutdown()) {
			worker.execute(safe);
		}
	}

	private void log(int level, String msg) {
		if (level <= logLevel) {
			listener.onLog(level, new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " sipstub  " + msg);
		}
	}

	// ------------------------------------------------------------------ accounts

	public synchronized int addAccount(AccountSpec spec, Object owner) {
		checkInit();
		if (transports.isEmpty()) {
			throw new IllegalStateException("PJSIP_EUNSUPTRANSPORT: no transport");
		}
		Acc a = new Acc();
		a.id = nextAccId++;
		a.owner = owner;
		setSpec(a, spec);
		accounts.put(a.id, a);
		if (spec.registrarUri != null && spec.registerOnAdd) {
			sendRegister(a, spec.regTimeoutSec);
		}
		return a.id;
	}

	private void setSpec(Acc a, AccountSpec spec) {
		try {
			af.createAddress(spec.idUri);
		} catch (Exception e) {
			throw new IllegalArgumentException("PJSIP_EINVALIDURI: " + spec.idUri);
		}
		a.spec = spec;
		a.tp = pickTransport(spec);
		a.auth = ((SipStackExt) stack).getAuthenticationHelper((ct, realm) -> credentials(spec, realm), hf);
	}

	private static UserCredentials credentials(AccountSpec spec, String realm) {
		String[] found = spec.creds.isEmpty() ? new String[] {realm, "", ""} : spec.creds.get(0);
		for (String[] c : spec.creds) {
			if (c[0].equals(realm) || c[0].equals("*")) {
				found = c;
				break;
			}
		}
		String[] use = found;
		return new UserCredentials() {
			public String getUserName() {
				return use[1];
			}

			public String getPassword() {
				return use[2];
			}

			public String getSipDomain() {
				return realm;
			}
		};
	}

	/** The transport named by the first proxy's (or the registrar's) transport parameter, else the first one. */
	private Tp pickTransport(AccountSpec spec) {
		String want = null;
		for (String uri : spec.proxies.isEmpty() ? List.of(String.valueOf(spec.registrarUri)) : spec.proxies) {
			int i = uri.toLowerCase().indexOf("transport=");
			if (i >= 0) {
				want = uri.substring(i + 10).split("[;>?]")[0].toLowerCase();
				break;
			}
		}
		for (Tp tp : transports) {
			if (tp.transport.equals(want)) {
				return tp;
			}
		}
		return transports.get(0);
	}

	private Acc acc(int accId) {
		Acc a = accounts.get(accId);
		if (a == null) {
			throw new IllegalArgumentException("PJ_EINVAL: no account " + accId);
		}
		return a;
	}

	public synchronized Object accountOwner(int accId) {
		Acc a = accounts.get(accId);
		return a == null ? null : a.owner;
	}

	public synchronized void modifyAccount(int accId, AccountSpec spec) {
		Acc a = acc(accId);
		setSpec(a, spec);
		if (a.info.regIsActive && spec.registrarUri != null) {
			sendRegister(a, spec.regTimeoutSec);
		}
	}

	public synchronized void setRegistration(int accId, boolean renew) {
		Acc a = acc(accId);
		if (a.spec.registrarUri == null) {
			throw new IllegalStateException("PJSIP_ENOREGISTRAR: account has no registrar");
		}
		sendRegister(a, renew ? a.spec.regTimeoutSec : 0);
	}

	public synchronized void deleteAccount(int accId) {
		Acc a = accounts.remove(accId);
		if (a == null) {
			return;
		}
		if (a.refresh != null) {
			a.refresh.cancel(false);
		}
		if (a.mwiDialog != null) {
			try {
				Request r = a.mwiDialog.createRequest(Request.SUBSCRIBE);
				r.addHeader(hf.createEventHeader("message-summary"));
				r.addHeader(hf.createExpiresHeader(0));
				ClientTransaction ct = a.tp.provider.getNewClientTransaction(r);
				ct.setApplicationData(new Tx("UNSUBSCRIBE", a, null, false, false, null));
				net(() -> {
					a.mwiDialog.sendRequest(ct);
					return null;
				});
				log(5, "TX " + r);
			} catch (Exception e) {
				log(4, "MWI unsubscribe not sent: " + e.getMessage());
			}
		}
		if (a.info.regIsActive) {
			pendingUnregister++;
			sendRegister(a, 0);
		}
		a.owner = null;
	}

	private void sendRegister(Acc a, int expires) {
		try {
			if (a.regCallId == null) {
				a.regCallId = a.tp.provider.getNewCallId().getCallId();
			}
			Address aor = af.createAddress(a.spec.idUri);
			Request r = newRequest(a, Request.REGISTER, af.createURI(a.spec.registrarUri), aor, aor, a.regCallId,
					a.regCseq++);
			r.addHeader(hf.createExpiresHeader(expires));
			send(a.tp, r, new Tx(expires == 0 ? "UNREGISTER" : "REGISTER", a, null, false, false, null));
		} catch (Exception e) {
			regFailed(a, expires, 503, "Service Unavailable (" + e.getMessage() + ")", "");
		}
	}

	/**
	 * No retry is scheduled after a failure, unlike pjsua, which by default tries a failed
	 * registration again after regRetryIntervalSec.
	 */
	private void regFailed(Acc a, int expires, int code, String reason, String msg) {
		if (expires == 0 && pendingUnregister > 0) {
			pendingUnregister--;
		}
		a.info.regIsActive = false;
		log(3, "registration of " + a.spec.idUri + " failed: " + code + " " + reason);
		post(() -> listener.onRegState(a.id, code, reason, 0, msg));
	}

	private void regResponse(Tx tx, Response resp, String raw) {
		Acc a = tx.acc;
		int code = resp.getStatusCode();
		boolean unreg = tx.kind.equals("UNREGISTER");
		if (code < 200) {
			return;
		}
		// Any final failure, 423 included, ends the attempt, whereas pjsua's registration client
		// answers a 423 by registering again with the Min-Expires value.
		if (code >= 300) {
			regFailed(a, unreg ? 0 : 1, code, resp.getReasonPhrase(), raw);
			return;
		}
		int expires = unreg ? 0 : a.spec.regTimeoutSec;
		if (!unreg) {
			ExpiresHeader eh = resp.getExpires();
			if (eh != null) {
				expires = eh.getExpires();
			}
			ListIterator<?> it = resp.getHeaders(ContactHeader.NAME);
			while (it.hasNext()) {
				ContactHeader ch = (ContactHeader) it.next();
				if (ch.getAddress().getURI() instanceof SipURI && ((SipURI) ch.getAddress().getURI()).getPort() == a.tp.port
						&& ch.getExpires() >= 0) {
					expires = ch.getExpires();
				}
			}
		}
		if (unreg && pendingUnregister > 0) {
			pendingUnregister--;
		}
		a.info.regIsActive = expires > 0;
		if (a.refresh != null) {
			a.refresh.cancel(false);
		}
		if (expires > 0 && accounts.containsKey(a.id)) {
			// The refresh comes 30 s before expiry, or at half the time for 60 s or less (300
			// gives 270, 40 gives 20); pjsua's default refreshes 5 s before expiry.
			int delay = expires > 60 ? expires - 30 : Math.max(1, expires / 2);
			a.refresh = timers.schedule(() -> {
				synchronized (SipEngine.this) {
					if (accounts.containsKey(a.id)) {
						sendRegister(a, a.spec.regTimeoutSec);
					}
				}
			}, delay, TimeUnit.SECONDS);
		}
		int exp = expires;
		log(3, (unreg ? "unregistration" : "registration") + " of " + a.spec.idUri + ": " + code + " "
				+ resp.getReasonPhrase() + ", expires " + exp);
		if (accounts.containsKey(a.id)) {
			post(() -> listener.onRegState(a.id, code, resp.getReasonPhrase(), exp, raw));
		}
		if (exp > 0 && a.spec.mwiEnabled && !a.mwiStarted) {
			a.mwiStarted = true;
			subscribeMwi(a);
		}
	}

	private void subscribeMwi(Acc a) {
		try {
			Address aor = af.createAddress(a.spec.idUri);
			Request r = newRequest(a, Request.SUBSCRIBE, aor.getURI(), aor, aor, null, 1);
			r.addHeader(hf.createEventHeader("message-summary"));
			r.addHeader(hf.createAcceptHeader("application", "simple-message-summary"));
			r.addHeader(hf.createExpiresHeader(3600));
			a.mwiCallId = ((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId();
			ClientTransaction ct = send(a.tp, r, new Tx("SUBSCRIBE", a, null, false, false, null));
			a.mwiDialog = ct.getDialog();
		} catch (Exception e) {
			log(2, "MWI subscription not sent: " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ messages

	private Request newRequest(Acc a, String method, URI requestUri, Address from, Address to, String callId,
			long cseq) throws Exception {
		CallIdHeader cid = callId == null ? a.tp.provider.getNewCallId() : hf.createCallIdHeader(callId);
		List<ViaHeader> vias = new ArrayList<>();
		ViaHeader via = hf.createViaHeader(host, a.tp.port, a.tp.transport, null);
		via.setRPort();
		vias.add(via);
		Request r = mf.createRequest(requestUri, method, cid, hf.createCSeqHeader(cseq, method),
				hf.createFromHeader(from, a.fromTag), hf.createToHeader(to, null), vias, hf.createMaxForwardsHeader(70));
		if (!method.equals(Request.REGISTER)) {
			((FromHeader) r.getHeader(FromHeader.NAME)).setTag(tag());
		}
		r.addHeader(contact(a, a.tp));
		proxyRoute(a, r);
		r.addHeader(hf.createHeader("User-Agent", userAgent));
		return r;
	}

	private ContactHeader contact(Acc a, Tp tp) throws Exception {
		String user = a == null ? null : ((SipURI) af.createAddress(a.spec.idUri).getURI()).getUser();
		SipURI uri = af.createSipURI(user, host);
		uri.setPort(tp.port);
		if (!tp.transport.equals("udp")) {
			uri.setTransportParam(tp.transport);
		}
		return hf.createContactHeader(af.createAddress(uri));
	}

	private ClientTransaction send(Tp tp, Request r, Tx tx) throws SipException {
		ClientTransaction ct = tp.provider.getNewClientTransaction(r);
		ct.setApplicationData(tx);
		net(() -> {
			ct.sendRequest();
			return null;
		});
		log(5, "TX " + r.getMethod() + " to " + r.getRequestURI() + ":\n" + r);
		return ct;
	}

	/**
	 * Like PJSIP's outbound proxy, the account's proxies also route requests inside a dialog whose route set is empty
	 * (the far end did not Record-Route), so a TLS-only client still reaches a peer whose contact is UDP.
	 */
	private void proxyRoute(Acc a, Request r) throws SipException {
		if (r.getHeader(javax.sip.header.RouteHeader.NAME) != null) {
			return;
		}
		try {
			for (String proxy : a.spec.proxies) {
				Address route = af.createAddress(proxy.startsWith("<") ? proxy : "<" + proxy + ">");
				((SipURI) route.getURI()).setLrParam();
				r.addHeader(hf.createRouteHeader(route));
			}
		} catch (java.text.ParseException e) {
			throw new SipException("bad proxy: " + e.getMessage(), e);
		}
	}

	private void sendInDialog(CallRec c, Request r, Tx tx) throws SipException {
		proxyRoute(c.acc, r);
		ClientTransaction ct = c.tp.provider.getNewClientTransaction(r);
		ct.setApplicationData(tx);
		net(() -> {
			c.dialog.sendRequest(ct);
			return null;
		});
		log(5, "TX " + r.getMethod() + " (in dialog):\n" + r);
	}

	private void respond(ServerTransaction st, Request req, int code, CallRec c, String sdp, List<String[]> headers) {
		try {
			Response r = mf.createResponse(code, req);
			if (c != null && code > 100) {
				ToHeader to = (ToHeader) r.getHeader(ToHeader.NAME);
				if (to.getTag() == null) {
					to.setTag(c.localTag);
				}
				if (code < 300) {
					r.addHeader(contact(c.acc, c.tp));
				}
			}
			r.addHeader(hf.createHeader("User-Agent", userAgent));
			if (headers != null) {
				for (String[] h : headers) {
					addHeader(r, h);
				}
			}
			if (sdp != null) {
				r.setContent(sdp, hf.createContentTypeHeader("application", "sdp"));
			}
			if (st != null) {
				net(() -> {
					st.sendResponse(r);
					return null;
				});
			} else {
				for (Tp tp : transports) {
					net(() -> {
						tp.provider.sendResponse(r);
						return null;
					});
					break;
				}
			}
			log(5, "TX " + code + " " + r.getReasonPhrase() + " for " + req.getMethod() + ":\n" + r);
		} catch (Exception e) {
			log(2, "response " + code + " to " + req.getMethod() + " not sent: " + e.getMessage());
		}
	}

	/** An extra header {name, value}; a list header (e.g. Allow) may carry several values. */
	private void addHeader(javax.sip.message.Message m, String[] h) throws java.text.ParseException {
		try {
			m.addHeader(hf.createHeader(h[0], h[1]));
		} catch (java.text.ParseException e) {
			for (Object o : hf.createHeaders(h[0] + ": " + h[1])) {
				m.addHeader((javax.sip.header.Header) o);
			}
		}
	}

	private static String body(javax.sip.message.Message m) {
		byte[] raw = m.getRawContent();
		return raw == null || raw.length == 0 ? null : new String(raw, StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ calls

	public synchronized int makeCall(int accId, String dstUri, CallOptions opt, Object owner) {
		Acc a = acc(accId);
		URI target;
		Address to;
		try {
			to = af.createAddress(dstUri);
			target = to.getURI();
		} catch (Exception e) {
			throw new IllegalArgumentException("PJSIP_EINVALIDURI: " + dstUri);
		}
		CallRec c = new CallRec();
		c.id = nextCallId++;
		c.owner = owner;
		c.acc = a;
		c.tp = a.tp;
		c.video = opt.videoCount > 0;
		c.snap.role = ROLE_UAC;
		c.snap.remoteUri = dstUri;
		TsxEvent none = new TsxEvent("", 0, "", Request.INVITE);
		try {
			Request r = newRequest(a, Request.INVITE, target, af.createAddress(a.spec.idUri), to, null, 1);
			for (String[] h : opt.headers) {
				addHeader(r, h);
			}
			for (String m : new String[] {"INVITE", "ACK", "BYE", "CANCEL", "OPTIONS", "INFO", "REFER", "NOTIFY", "MESSAGE"}) {
				r.addHeader(hf.createAllowHeader(m));
			}
			r.addHeader(hf.createSupportedHeader("replaces"));
			String sdp = offer(c, false, c.video);
			r.setContent(sdp, hf.createContentTypeHeader("application", "sdp"));
			c.snap.callIdString = ((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId();
			c.invite = r;
			calls.put(c.id, c);
			setState(c, STATE_CALLING, 0, "", none);
			c.view = c.snap.copy();
			ClientTransaction ct = c.tp.provider.getNewClientTransaction(r);
			ct.setApplicationData(new Tx("INVITE", a, c, false, c.video, sdp));
			c.inviteCt = ct;
			c.dialog = ct.getDialog();
			net(() -> {
				ct.sendRequest();
				return null;
			});
			log(4, "making call " + c.id + " to " + dstUri);
			log(5, "TX INVITE:\n" + r);
		} catch (Exception e) {
			log(2, "INVITE to " + dstUri + " failed: " + e.getMessage());
			if (!calls.containsKey(c.id)) {
				throw new IllegalStateException("PJSIP_EINVALIDMSG: " + e.getMessage(), e);
			}
			disconnect(c, 503, "Service Unavailable (" + e.getMessage() + ")", none);
		}
		return c.id;
	}

	private CallRec call(int callId) {
		CallRec c = calls.get(callId);
		if (c == null) {
			throw new IllegalStateException("PJSIP_ESESSIONTERMINATED: call " + callId
					+ " has ended (INVITE session already terminated)");
		}
		return c;
	}

	public synchronized void setCallOwner(int callId, Object owner) {
		CallRec c = calls.get(callId);
		if (c != null) {
			c.owner = owner;
		}
	}

	public synchronized Object callOwner(int callId) {
		CallRec c = calls.get(callId);
		return c == null ? null : c.owner;
	}

	public synchronized CallSnapshot callInfo(int callId) {
		CallRec c = call(callId);
		// Gives the snapshot the application was last told of (view), which can lag behind the
		// call's current state; pjsua's getInfo reads the session's current state.
		return (c.view != null ? c.view : c.snap).copy();
	}

	public synchronized boolean isActive(int callId) {
		CallRec c = calls.get(callId);
		return c != null && c.snap.state != STATE_DISCONNECTED;
	}

	public synchronized void answer(int callId, CallOptions opt) {
		CallRec c = call(callId);
		if (c.snap.role != ROLE_UAS || c.snap.state >= STATE_CONNECTING) {
			throw new IllegalStateException("PJSIP_ESESSIONSTATE: call " + callId + " cannot be answered in state "
					+ STATE_TEXT[c.snap.state]);
		}
		int code = opt.statusCode == 0 ? 200 : opt.statusCode;
		String reason = opt.reason != null && !opt.reason.isEmpty() ? opt.reason : reason(code);
		TsxEvent e = new TsxEvent(c.invite.toString(), code, reason, Request.INVITE);
		if (code < 200) {
			respond(c.inviteSt, c.invite, code, c, null, opt.headers);
			setState(c, STATE_EARLY, code, reason, e);
		} else if (code < 300) {
			c.video = opt.videoCount > 0;
			String sdp = c.remoteSdp == null ? offer(c, false, c.video) : answerSdp(c, c.remoteSdp);
			respond(c.inviteSt, c.invite, code, c, sdp, opt.headers);
			c.localSdp = sdp;
			setState(c, STATE_CONNECTING, code, reason, e);
			if (c.remoteSdp != null) {
				mediaUpdate(c);
			}
		} else {
			respond(c.inviteSt, c.invite, code, c, null, opt.headers);
			disconnect(c, code, reason, e);
		}
	}

	public synchronized void hangup(int callId, CallOptions opt) {
		CallRec c = call(callId);
		if (c.snap.state == STATE_DISCONNECTED) {
			throw new IllegalStateException("PJSIP_ESESSIONTERMINATED: call " + callId + " already disconnected");
		}
		// opt.statusCode is used only for an unanswered incoming call, opt.reason is never used,
		// and opt.headers reach only that final response; pjsua also adds the headers to the
		// CANCEL or BYE.
		TsxEvent none = new TsxEvent("", 0, "", Request.BYE);
		if (c.snap.role == ROLE_UAS && c.snap.state < STATE_CONNECTING) {
			int code = opt.statusCode >= 300 ? opt.statusCode : 603;
			respond(c.inviteSt, c.invite, code, c, null, opt.headers);
			disconnect(c, code, reason(code), none);
		} else if (c.snap.role == ROLE_UAC && c.snap.state < STATE_CONNECTING) {
			if (!c.provisional) {
				c.cancelPending = true;
				return;
			}
			sendCancel(c);
		} else {
			sendBye(c);
			disconnect(c, 200, "Normal call clearing", none);
		}
	}

	private void sendCancel(CallRec c) {
		try {
			Request cancel = c.inviteCt.createCancel();
			ClientTransaction ct = c.tp.provider.getNewClientTransaction(cancel);
			ct.setApplicationData(new Tx("CANCEL", c.acc, c, false, false, null));
			net(() -> {
				ct.sendRequest();
				return null;
			});
			log(5, "TX CANCEL:\n" + cancel);
		} catch (Exception e) {
			log(2, "CANCEL not sent: " + e.getMessage());
			disconnect(c, 487, "Request Terminated", new TsxEvent("", 0, "", Request.CANCEL));
		}
	}

	private void sendBye(CallRec c) {
		try {
			sendInDialog(c, c.dialog.createRequest(Request.BYE), new Tx("BYE", c.acc, c, false, false, null));
		} catch (Exception e) {
			log(2, "BYE not sent: " + e.getMessage());
		}
	}

	public synchronized void setHold(int callId, CallOptions opt) {
		// opt is not read, so the hold re-INVITE carries no extra headers; pjsua applies
		// CallOpParam's flags and headers to it.
		reinvite(call(callId), true, call(callId).video);
	}

	/** opt.unhold takes the call off hold; otherwise the hold state stays as it is. */
	public synchronized void reinvite(int callId, CallOptions opt) {
		CallRec c = call(callId);
		// Only opt.unhold is read here; opt.headers are not added to the re-INVITE, unlike pjsua.
		reinvite(c, !opt.unhold && c.localHold, c.video);
	}

	public synchronized void addVideo(int callId) {
		CallRec c = call(callId);
		reinvite(c, c.localHold, true);
	}

	private void reinvite(CallRec c, boolean hold, boolean video) {
		if (c.snap.state != STATE_CONFIRMED) {
			throw new IllegalStateException("PJSIP_ESESSIONSTATE: call " + c.id + " is not confirmed");
		}
		if (c.reinvitePending) {
			throw new IllegalStateException("PJ_EBUSY: a re-INVITE of call " + c.id + " is pending");
		}
		try {
			Request r = c.dialog.createRequest(Request.INVITE);
			r.addHeader(contact(c.acc, c.tp));
			r.addHeader(hf.createHeader("User-Agent", userAgent));
			String sdp = offer(c, hold, video);
			r.setContent(sdp, hf.createContentTypeHeader("application", "sdp"));
			c.reinvitePending = true;
			sendInDialog(c, r, new Tx("REINVITE", c.acc, c, hold, video, sdp));
			log(4, "call " + c.id + ": re-INVITE " + (hold ? "hold" : "sendrecv") + (video ? " with video" : ""));
		} catch (Exception e) {
			c.reinvitePending = false;
			throw new IllegalStateException("PJ_EUNKNOWN: re-INVITE not sent: " + e.getMessage(), e);
		}
	}

	public synchronized void xfer(int callId, String dest, CallOptions opt) {
		CallRec c = call(callId);
		sendRefer(c, dest.startsWith("<") ? dest : "<" + dest + ">", opt);
	}

	/** Refer-To names destCall's remote party with Replaces: its Call-ID, to-tag (remote) and from-tag (local). */
	public synchronized void xferReplaces(int callId, int destCallId, CallOptions opt) {
		CallRec c = call(callId), d = call(destCallId);
		if (d.dialog == null || d.dialog.getRemoteTag() == null) {
			throw new IllegalStateException("PJSIP_ESESSIONSTATE: call " + destCallId + " has no dialog");
		}
		String replaces = esc(d.snap.callIdString) + "%3Bto-tag%3D" + esc(d.dialog.getRemoteTag()) + "%3Bfrom-tag%3D"
				+ esc(d.dialog.getLocalTag());
		sendRefer(c, "<" + d.dialog.getRemoteParty().getURI() + "?Replaces=" + replaces + ">", opt);
	}

	private static String esc(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private void sendRefer(CallRec c, String referTo, CallOptions opt) {
		if (c.snap.state != STATE_CONFIRMED) {
			throw new IllegalStateException("PJSIP_ESESSIONSTATE: call " + c.id + " is not confirmed");
		}
		try {
			Request r = c.dialog.createRequest(Request.REFER);
			r.addHeader(hf.createHeader("Refer-To", referTo));
			r.addHeader(hf.createHeader("Referred-By", "<" + c.dialog.getLocalParty().getURI() + ">"));
			r.addHeader(contact(c.acc, c.tp));
			for (String[] h : opt.headers) {
				addHeader(r, h);
			}
			sendInDialog(c, r, new Tx("REFER", c.acc, c, false, false, null));
			log(4, "call " + c.id + ": transfer to " + referTo);
		} catch (Exception e) {
			throw new IllegalStateException("PJ_EUNKNOWN: REFER not sent: " + e.getMessage(), e);
		}
	}

	public synchronized void dialDtmf(int callId, String digits) {
		CallRec c = call(callId);
		if (c.snap.state != STATE_CONFIRMED) {
			throw new IllegalStateException("PJSIP_ESESSIONSTATE: call " + callId + " is not confirmed");
		}
		// Each digit goes out as its own SIP INFO (application/dtmf-relay, 160 ms), whereas
		// pjsua's dialDtmf sends RFC 2833 telephone events in the RTP stream.
		for (char d : digits.toCharArray()) {
			try {
				Request r = c.dialog.createRequest(Request.INFO);
				r.setContent("Signal=" + d + "\r\nDuration=160\r\n",
						hf.createContentTypeHeader("application", "dtmf-relay"));
				sendInDialog(c, r, new Tx("INFO", c.acc, c, false, false, null));
			} catch (Exception e) {
				throw new IllegalStateException("PJ_EUNKNOWN: INFO not sent: " + e.getMessage(), e);
			}
		}
		log(4, "call " + callId + ": DTMF " + digits + " sent by INFO");
	}

	public synchronized void hangupAll() {
		for (CallRec c : new ArrayList<>(calls.values())) {
			if (c.snap.state != STATE_DISCONNECTED) {
				hangup(c.id, new CallOptions());
			}
		}
	}

	public synchronized void forgetCall(int callId) {
		CallRec c = calls.remove(callId);
		if (c != null && c.audioPort != INVALID_ID) {
			devices.removePort(c.audioPort);
		}
	}

	private void setState(CallRec c, int state, int code, String reason, TsxEvent e) {
		c.snap.state = state;
		c.snap.stateText = STATE_TEXT[state];
		if (code > 0) {
			c.snap.lastStatusCode = code;
			c.snap.lastReason = reason;
		}
		if (c.referFrom != null && (state == STATE_CONFIRMED || state == STATE_DISCONNECTED)) {
			referNotify(c.referFrom, code > 0 ? code : 500, code > 0 ? reason : "Failed", true);
			c.referFrom = null;
		}
		CallSnapshot s = c.snap.copy();
		log(4, "call " + c.id + " state " + STATE_TEXT[state] + (code > 0 ? " (" + code + " " + reason + ")" : ""));
		post(() -> {
			synchronized (this) {
				c.view = s;
			}
			listener.onCallState(c.id, e);
			if (state == STATE_DISCONNECTED) {
				synchronized (this) {
					if (calls.get(c.id) == c) {
						forgetCall(c.id);
					}
				}
			}
		});
	}

	private void disconnect(CallRec c, int code, String reason, TsxEvent e) {
		if (c.snap.state == STATE_DISCONNECTED) {
			return;
		}
		for (MediaSnapshot m : c.snap.media) {
			m.status = MEDIA_NONE;
		}
		setState(c, STATE_DISCONNECTED, code, reason, e);
	}

	private void tsxState(CallRec c, TsxEvent e) {
		post(() -> {
			if (callOwner(c.id) != null) {
				listener.onCallTsxState(c.id, e);
			}
		});
	}

	private static String reason(int code) {
		switch (code) {
			case 180: return "Ringing";
			case 183: return "Session Progress";
			case 200: return "OK";
			case 480: return "Temporarily Unavailable";
			case 486: return "Busy Here";
			case 487: return "Request Terminated";
			case 603: return "Decline";
			default: return code < 300 ? "OK" : "Error " + code;
		}
	}

	// ------------------------------------------------------------------ SDP

	private static class SdpMedia {
		String type;
		int port;
		List<String> pts = new ArrayList<>();
		Map<String, String> rtpmap = new HashMap<>();
		String dir;
	}

	private static List<SdpMedia> parse(String sdp) {
		List<SdpMedia> out = new ArrayList<>();
		String sessionDir = "sendrecv";
		SdpMedia cur = null;
		for (String line : sdp == null ? new String[0] : sdp.split("\r?\n")) {
			if (line.startsWith("m=")) {
				String[] f = line.substring(2).trim().split(" +");
				cur = new SdpMedia();
				cur.type = f[0];
				cur.port = f.length > 1 ? Integer.parseInt(f[1].split("/")[0]) : 0;
				for (int i = 3; i < f.length; i++) {
					cur.pts.add(f[i]);
				}
				out.add(cur);
			} else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)\\s*")) {
				if (cur == null) {
					sessionDir = line.substring(2).trim();
				} else {
					cur.dir = line.substring(2).trim();
				}
			} else if (line.startsWith("a=rtpmap:") && cur != null) {
				String[] f = line.substring(9).trim().split(" ", 2);
				if (f.length == 2) {
					cur.rtpmap.put(f[0], f[1].toLowerCase());
				}
			}
		}
		for (SdpMedia m : out) {
			if (m.dir == null) {
				m.dir = sessionDir;
			}
		}
		return out;
	}

	private String sdpHead(CallRec c) {
		return "v=0\r\no=- " + (3800000000L + c.id) + " " + (c.sdpVersion++) + " IN IP4 " + host + "\r\ns=pjmedia\r\n"
				+ "c=IN IP4 " + host + "\r\nt=0 0\r\n";
	}

	private static String rtpPayloads(List<Devices.Codec> codecs, String fallback, boolean dtmf) {
		StringBuilder pts = new StringBuilder(), maps = new StringBuilder();
		for (Devices.Codec c : codecs) {
			String[] rtp = Devices.RTP.get(c.desc);
			if (rtp != null && pts.indexOf(" " + rtp[0] + " ") < 0) {
				pts.append(' ').append(rtp[0]).append(' ');
				maps.append("a=rtpmap:").append(rtp[0]).append(' ').append(rtp[1]).append("\r\n");
			}
		}
		if (pts.length() == 0) {
			String[] rtp = Devices.RTP.get(fallback);
			pts.append(' ').append(rtp[0]).append(' ');
			maps.append("a=rtpmap:").append(rtp[0]).append(' ').append(rtp[1]).append("\r\n");
		}
		if (dtmf) {
			pts.append(" 101");
			maps.append("a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-16\r\n");
		}
		return pts.toString().trim().replaceAll(" +", " ") + "\r\n" + maps;
	}

	/** An offer: audio, plus video when wanted (or a rejected video line once the call had one). */
	private String offer(CallRec c, boolean hold, boolean video) {
		int port = 4000 + 4 * (c.id % 10000);
		String dir = "a=" + (hold ? "sendonly" : "sendrecv") + "\r\n";
		StringBuilder s = new StringBuilder(sdpHead(c));
		s.append("m=audio ").append(port).append(" RTP/AVP ")
				.append(rtpPayloads(devices.enabled(devices.audioCodecs), "PCMU", true)).append(dir);
		if (video || c.videoLine) {
			s.append("m=video ").append(video ? port + 2 : 0).append(" RTP/AVP ")
					.append(rtpPayloads(devices.enabled(devices.videoCodecs), "H264", false));
			if (video) {
				s.append(dir);
			}
		}
		return s.toString();
	}

	/** An answer to the remote offer: the same lines, the first common codec, the matching direction. */
	private String answerSdp(CallRec c, String remote) {
		int port = 4000 + 4 * (c.id % 10000);
		StringBuilder s = new StringBuilder(sdpHead(c));
		for (SdpMedia m : parse(remote)) {
			boolean audio = m.type.equals("audio"), video = m.type.equals("video");
			String pt = null, map = null;
			if (m.port != 0 && (audio || (video && c.video))) {
				for (String p : m.pts) {
					String name = m.rtpmap.getOrDefault(p, staticName(p));
					for (Devices.Codec codec : devices.enabled(audio ? devices.audioCodecs : devices.videoCodecs)) {
						String[] rtp = Devices.RTP.get(codec.desc);
						if (pt == null && rtp != null && name != null
								&& name.startsWith(rtp[1].toLowerCase().split("/")[0] + "/")) {
							pt = p;
							map = "a=rtpmap:" + p + " " + rtp[1] + "\r\n";
						}
					}
				}
			}
			if (pt == null) {
				s.append("m=").append(m.type).append(" 0 RTP/AVP ").append(m.pts.isEmpty() ? "0" : m.pts.get(0))
						.append("\r\n");
				continue;
			}
			for (Map.Entry<String, String> e : m.rtpmap.entrySet()) {
				if (audio && e.getValue().equals("telephone-event/8000")) {
					pt += " " + e.getKey();
					map += "a=rtpmap:" + e.getKey() + " telephone-event/8000\r\na=fmtp:" + e.getKey() + " 0-16\r\n";
				}
			}
			String dir;
			switch (m.dir) {
				case "sendonly": dir = c.localHold ? "inactive" : "recvonly"; break;
				case "recvonly": dir = "sendonly"; break;
				case "inactive": dir = "inactive"; break;
				default: dir = c.localHold ? "sendonly" : "sendrecv";
			}
			s.append("m=").append(m.type).append(' ').append(audio ? port : port + 2).append(" RTP/AVP ").append(pt)
					.append("\r\n").append(map).append("a=").append(dir).append("\r\n");
		}
		return s.toString();
	}

	private static String staticName(String pt) {
		for (String[] rtp : Devices.RTP.values()) {
			if (rtp[0].equals(pt)) {
				return rtp[1].toLowerCase();
			}
		}
		return null;
	}

	/** Works out the media of the call from the agreed local and remote SDP and tells the application. */
	private void mediaUpdate(CallRec c) {
		List<SdpMedia> local = parse(c.localSdp), remote = parse(c.remoteSdp);
		List<MediaSnapshot> media = new ArrayList<>();
		int remVideo = 0;
		for (int i = 0; i < Math.max(local.size(), remote.size()); i++) {
			SdpMedia l = i < local.size() ? local.get(i) : null, r = i < remote.size() ? remote.get(i) : null;
			String type = l != null ? l.type : r.type;
			MediaSnapshot m = new MediaSnapshot();
			m.type = type.equals("audio") ? TYPE_AUDIO : type.equals("video") ? TYPE_VIDEO : TYPE_NONE;
			if (r != null && r.port != 0 && m.type == TYPE_VIDEO) {
				remVideo++;
			}
			if (m.type == TYPE_VIDEO) {
				c.videoLine = true;
			}
			if (l == null || r == null || l.port == 0 || r.port == 0) {
				m.status = MEDIA_NONE;
				m.dir = DIR_NONE;
			} else {
				m.dir = l.dir.equals("sendrecv") ? DIR_ENCODING_DECODING : l.dir.equals("sendonly") ? DIR_ENCODING
						: l.dir.equals("recvonly") ? DIR_DECODING : DIR_NONE;
				m.status = c.localHold ? MEDIA_LOCAL_HOLD
						: r.dir.equals("sendonly") || r.dir.equals("inactive") ? MEDIA_REMOTE_HOLD : MEDIA_ACTIVE;
				if (m.type == TYPE_AUDIO) {
					if (c.audioPort == INVALID_ID) {
						c.audioPort = devices.addPort("call " + c.id);
					}
					m.audioConfSlot = c.audioPort;
				} else if (m.type == TYPE_VIDEO) {
					if ((m.dir & DIR_DECODING) != 0) {
						// The window id given is the call id and no window stands behind it; pjsua
						// gives the id of a render window it created for the stream.
						m.videoIncomingWindowId = c.id;
					}
				}
			}
			media.add(m);
		}
		c.snap.media = media;
		c.snap.remVideoCount = remVideo;
		CallSnapshot s = c.snap.copy();
		log(4, "call " + c.id + " media updated: " + media.size() + " stream(s)"
				+ (c.localHold ? ", local hold" : ""));
		post(() -> {
			synchronized (this) {
				c.view = s;
			}
			listener.onCallMediaState(c.id);
		});
	}

	// ------------------------------------------------------------------ incoming

	private CallRec callFor(javax.sip.message.Message m) {
		String id = ((CallIdHeader) m.getHeader(CallIdHeader.NAME)).getCallId();
		for (CallRec c : calls.values()) {
			if (c.snap.callIdString.equals(id) && c.snap.state != STATE_DISCONNECTED) {
				return c;
			}
		}
		return null;
	}

	private Acc accountFor(Request req) {
		String user = req.getRequestURI() instanceof SipURI ? ((SipURI) req.getRequestURI()).getUser() : null;
		Acc first = null;
		for (Acc a : accounts.values()) {
			try {
				if (first == null || a.id < first.id) {
					first = a;
				}
				if (user != null && user.equals(((SipURI) af.createAddress(a.spec.idUri).getURI()).getUser())) {
					return a;
				}
			} catch (Exception e) {
				// an id that does not parse matches nothing
			}
		}
		return first;
	}

	private Tp tpOf(Object source) {
		for (Tp tp : transports) {
			if (tp.provider == source) {
				return tp;
			}
		}
		return transports.get(0);
	}

	private synchronized void onRequest(RequestEvent re) {
		Request req = re.getRequest();
		String raw = req.toString();
		String method = req.getMethod();
		log(5, "RX " + method + ":\n" + raw);
		if (method.equals(Request.ACK)) {
			CallRec c = callFor(req);
			if (c != null && c.snap.state == STATE_CONNECTING) {
				String sdp = body(req);
				setState(c, STATE_CONFIRMED, c.snap.lastStatusCode, c.snap.lastReason, new TsxEvent(raw, 200, "OK", method));
				if (sdp != null && c.remoteSdp == null) {
					c.remoteSdp = sdp;
					mediaUpdate(c);
				}
			}
			return;
		}
		ServerTransaction st = re.getServerTransaction();
		try {
			if (st == null) {
				st = ((SipProvider) re.getSource()).getNewServerTransaction(req);
			}
		} catch (Exception e) {
			log(4, method + " answered without a transaction: " + e.getMessage());
		}
		ToHeader to = (ToHeader) req.getHeader(ToHeader.NAME);
		CallRec c = method.equals(Request.CANCEL) || to.getTag() != null ? callFor(req) : null;
		TsxEvent e = new TsxEvent(raw, 0, "", method);
		switch (method) {
			case Request.INVITE:
				if (c == null && to.getTag() == null) {
					incomingCall(st, req, raw, tpOf(re.getSource()));
				} else if (c == null) {
					respond(st, req, 481, null, null, null);
				} else {
					tsxState(c, e);
					c.remoteSdp = body(req);
					String sdp = c.remoteSdp == null ? offer(c, c.localHold, c.video) : answerSdp(c, c.remoteSdp);
					respond(st, req, 200, c, sdp, null);
					c.localSdp = sdp;
					if (c.remoteSdp != null) {
						mediaUpdate(c);
					}
				}
				break;
			case Request.BYE:
				respond(st, req, c == null ? 481 : 200, c, null, null);
				if (c != null) {
					tsxState(c, e);
					disconnect(c, 200, "Normal call clearing", e);
				}
				break;
			case Request.CANCEL:
				respond(st, req, c == null ? 481 : 200, null, null, null);
				if (c != null && c.snap.role == ROLE_UAS && c.snap.state < STATE_CONNECTING) {
					respond(c.inviteSt, c.invite, 487, c, null, null);
					disconnect(c, 487, "Request Terminated", e);
				}
				break;
			case Request.INFO:
				respond(st, req, c == null ? 481 : 200, null, null, null);
				if (c != null) {
					tsxState(c, e);
				}
				break;
			case Request.NOTIFY:
				respond(st, req, 200, null, null, null);
				onNotify(req, raw, c);
				break;
			// Both get a bare 200: a MESSAGE's text reaches no callback, unlike pjsua's
			// onInstantMessage, and an OPTIONS reply carries no Allow or Accept list as pjsua's
			// does.
			case Request.OPTIONS:
			case Request.MESSAGE:
				respond(st, req, 200, null, null, null);
				break;
			case Request.REFER:
				if (c == null || req.getHeader(ReferToHeader.NAME) == null) {
					respond(st, req, c == null ? 481 : 400, null, null, null);
				} else {
					respond(st, req, 202, null, null, null);
					tsxState(c, e);
					transferee(c, req);
				}
				break;
			default:
				respond(st, req, 501, null, null, null);
		}
	}

	/**
	 * As pjsua does by default: a REFER is accepted and the Refer-To target called (with its Replaces header); the new
	 * call keeps the owner of the referred call, and the outcome goes back in NOTIFYs (message/sipfrag).
	 */
	private void transferee(CallRec c, Request req) {
		try {
			SipURI target = (SipURI) ((ReferToHeader) req.getHeader(ReferToHeader.NAME)).getAddress().getURI().clone();
			CallOptions o = new CallOptions();
			String replaces = target.getHeader("Replaces");
			if (replaces != null) {
				o.headers.add(new String[] {"Replaces", java.net.URLDecoder.decode(replaces, StandardCharsets.UTF_8)});
			}
			javax.sip.header.Header by = req.getHeader("Referred-By");
			if (by != null) {
				o.headers.add(new String[] {"Referred-By", by.toString().substring(by.toString().indexOf(':') + 1).trim()});
			}
			((gov.nist.javax.sip.address.SipUri) target).removeHeaders();
			referNotify(c, 100, "Trying", false);
			log(3, "call " + c.id + " transferred to " + target);
			int id = makeCall(c.acc.id, target.toString(), o, c.owner);
			CallRec n = calls.get(id);
			if (n != null && n.snap.state != STATE_DISCONNECTED) {
				n.referFrom = c;
			}
		} catch (Exception ex) {
			log(2, "transfer of call " + c.id + " failed: " + ex.getMessage());
			referNotify(c, 500, "Internal Server Error", true);
		}
	}

	private void referNotify(CallRec c, int code, String reason, boolean terminated) {
		if (c.snap.state != STATE_CONFIRMED) {
			return;
		}
		try {
			Request n = c.dialog.createRequest(Request.NOTIFY);
			n.addHeader(hf.createEventHeader("refer"));
			javax.sip.header.SubscriptionStateHeader ss = hf.createSubscriptionStateHeader(terminated ? "terminated" : "active");
			if (terminated) {
				ss.setReasonCode("noresource");
			} else {
				ss.setExpires(60);
			}
			n.addHeader(ss);
			ContentTypeHeader ct = hf.createContentTypeHeader("message", "sipfrag");
			ct.setParameter("version", "2.0");
			n.setContent("SIP/2.0 " + code + " " + reason + "\r\n", ct);
			sendInDialog(c, n, new Tx("NOTIFY", c.acc, c, false, false, null));
		} catch (Exception e) {
			log(2, "transfer NOTIFY not sent: " + e.getMessage());
		}
	}

	private void incomingCall(ServerTransaction st, Request req, String raw, Tp tp) {
		Acc a = accountFor(req);
		if (a == null || st == null) {
			respond(st, req, 480, null, null, null);
			return;
		}
		respond(st, req, 100, null, null, null);
		CallRec c = new CallRec();
		c.id = nextCallId++;
		c.acc = a;
		c.tp = tp;
		c.inviteSt = st;
		c.invite = req;
		c.dialog = st.getDialog();
		c.remoteSdp = body(req);
		c.snap.role = ROLE_UAS;
		c.snap.state = STATE_INCOMING;
		c.snap.stateText = STATE_TEXT[STATE_INCOMING];
		c.snap.callIdString = ((CallIdHeader) req.getHeader(CallIdHeader.NAME)).getCallId();
		c.snap.remoteUri = ((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().toString();
		for (SdpMedia m : parse(c.remoteSdp)) {
			if (m.port != 0 && m.type.equals("video")) {
				c.snap.remVideoCount++;
			}
		}
		calls.put(c.id, c);
		CallRec replaced = replaced(req);
		if (replaced != null) {
			// pjsua's default: the new call takes over the replaced one (and its owner) and is answered at once
			log(3, "incoming call " + c.id + " replaces call " + replaced.id);
			c.owner = replaced.owner;
			c.view = c.snap.copy();
			sendBye(replaced);
			disconnect(replaced, 200, "Normal call clearing", new TsxEvent(raw, 0, "", Request.INVITE));
			answer(c.id, new CallOptions());
			return;
		}
		CallSnapshot s = c.snap.copy();
		log(3, "incoming call " + c.id + " from " + c.snap.remoteUri);
		post(() -> {
			synchronized (this) {
				c.view = s;
			}
			listener.onIncomingCall(a.id, c.id, raw);
		});
	}

	/** The confirmed call a Replaces header (Call-ID;to-tag;from-tag) names, if any. */
	private CallRec replaced(Request req) {
		javax.sip.header.Header h = req.getHeader("Replaces");
		if (h == null) {
			return null;
		}
		String[] v = h.toString().substring(h.toString().indexOf(':') + 1).trim().split(";");
		for (CallRec o : calls.values()) {
			if (o.snap.callIdString.equals(v[0].trim()) && o.snap.state == STATE_CONFIRMED && o.dialog != null
					&& h.toString().contains("to-tag=" + o.dialog.getLocalTag())) {
				return o;
			}
		}
		return null;
	}

	private void onNotify(Request req, String raw, CallRec c) {
		EventHeader ev = (EventHeader) req.getHeader(EventHeader.NAME);
		String event = ev == null ? "" : ev.getEventType();
		if (event.equals("message-summary")) {
			String id = ((CallIdHeader) req.getHeader(CallIdHeader.NAME)).getCallId();
			Acc target = null;
			for (Acc a : accounts.values()) {
				if (id.equals(a.mwiCallId)) {
					target = a;
				}
			}
			Acc a = target != null ? target : accountFor(req);
			if (a != null) {
				log(4, "MWI NOTIFY for " + a.spec.idUri);
				post(() -> listener.onMwiInfo(a.id, raw));
			}
		} else if (event.equals("refer") && c != null) {
			tsxState(c, new TsxEvent(raw, 0, "", Request.NOTIFY));
			String frag = body(req);
			if (frag != null && frag.startsWith("SIP/2.0 ")) {
				int code = Integer.parseInt(frag.substring(8, 11));
				log(4, "call " + c.id + ": transfer status " + frag.split("\r?\n")[0]);
				if (code >= 200 && code < 300 && c.snap.state == STATE_CONFIRMED) {
					sendBye(c);
					disconnect(c, 410, "Gone (transferred)", new TsxEvent(raw, 0, "", Request.NOTIFY));
				}
			}
		}
	}

	private synchronized void onResponse(ResponseEvent re) {
		Response resp = re.getResponse();
		ClientTransaction ct = re.getClientTransaction();
		String raw = resp.toString();
		int code = resp.getStatusCode();
		String method = ((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getMethod();
		log(5, "RX " + code + " " + resp.getReasonPhrase() + " (" + method + "):\n" + raw);
		if (ct == null || !(ct.getApplicationData() instanceof Tx)) {
			return;
		}
		Tx tx = (Tx) ct.getApplicationData();
		if ((code == 401 || code == 407) && tx.authTries < 2 && !tx.acc.spec.creds.isEmpty()) {
			try {
				ClientTransaction next = tx.acc.auth.handleChallenge(resp, ct, (SipProvider) re.getSource(), 5);
				tx.authTries++;
				next.setApplicationData(tx);
				if (tx.kind.endsWith("REGISTER")) {
					tx.acc.regCseq = ((CSeqHeader) next.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber() + 1;
				}
				if (tx.call != null && tx.kind.equals("INVITE")) {
					tx.call.inviteCt = next;
					tx.call.dialog = next.getDialog();
				}
				if (tx.call != null && !tx.kind.equals("INVITE") && tx.call.dialog != null) {
					tx.call.dialog.sendRequest(next);
				} else {
					next.sendRequest();
				}
				log(5, "TX " + next.getRequest().getMethod() + " (with credentials):\n" + next.getRequest());
				return;
			} catch (Exception e) {
				log(2, "authentication failed: " + e.getMessage());
			}
		}
		TsxEvent e = new TsxEvent(raw, code, resp.getReasonPhrase(), method);
		CallRec c = tx.call;
		switch (tx.kind) {
			case "REGISTER":
			case "UNREGISTER":
				regResponse(tx, resp, raw);
				break;
			case "SUBSCRIBE":
				if (code >= 300) {
					log(2, "MWI subscription refused: " + code + " " + resp.getReasonPhrase());
				} else if (code >= 200 && re.getDialog() != null) {
					tx.acc.mwiDialog = re.getDialog();
				}
				break;
			case "INVITE":
				inviteResponse(c, tx, re, resp, e);
				break;
			case "REINVITE":
				tsxState(c, e);
				if (code < 200) {
					break;
				}
				c.reinvitePending = false;
				if (code < 300) {
					ack(c, re, resp);
					c.localHold = tx.hold;
					c.video = tx.video;
					c.localSdp = tx.offer;
					String sdp = body(resp);
					if (sdp != null) {
						c.remoteSdp = sdp;
					}
					mediaUpdate(c);
				} else {
					log(2, "call " + c.id + ": re-INVITE refused: " + code + " " + resp.getReasonPhrase());
				}
				break;
			default:
				if (c != null) {
					tsxState(c, e);
				}
				if (code >= 300) {
					log(2, tx.kind + " refused: " + code + " " + resp.getReasonPhrase());
				}
		}
	}

	private void ack(CallRec c, ResponseEvent re, Response resp) {
		try {
			Dialog d = re.getDialog();
			Request ack = d.createAck(((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getSeqNumber());
			proxyRoute(c.acc, ack);
			d.sendAck(ack);
			log(5, "TX ACK:\n" + ack);
		} catch (Exception ex) {
			log(2, "ACK not sent: " + ex.getMessage());
		}
	}

	private void inviteResponse(CallRec c, Tx tx, ResponseEvent re, Response resp, TsxEvent e) {
		int code = resp.getStatusCode();
		tsxState(c, e);
		if (c.snap.state == STATE_DISCONNECTED && code < 300) {
			if (code >= 200) {
				ack(c, re, resp);
				c.dialog = re.getDialog();
				sendBye(c);
			}
			return;
		}
		if (code == 100) {
			return;
		}
		if (code < 200) {
			c.provisional = true;
			if (re.getDialog() != null) {
				c.dialog = re.getDialog();
			}
			if (c.cancelPending) {
				c.cancelPending = false;
				sendCancel(c);
			}
			setState(c, STATE_EARLY, code, resp.getReasonPhrase(), e);
			return;
		}
		if (code < 300) {
			c.dialog = re.getDialog();
			ack(c, re, resp);
			if (c.cancelPending) {
				sendBye(c);
				disconnect(c, 487, "Request Terminated", e);
				return;
			}
			c.snap.remoteUri = ((ToHeader) resp.getHeader(ToHeader.NAME)).getAddress().toString();
			c.localSdp = tx.offer;
			c.remoteSdp = body(resp);
			setState(c, STATE_CONNECTING, code, resp.getReasonPhrase(), e);
			mediaUpdate(c);
			setState(c, STATE_CONFIRMED, code, resp.getReasonPhrase(), e);
			return;
		}
		disconnect(c, code, resp.getReasonPhrase(), e);
	}

	private synchronized void onTimeout(TimeoutEvent te) {
		if (te.isServerTransaction()) {
			ServerTransaction st = te.getServerTransaction();
			for (CallRec c : new ArrayList<>(calls.values())) {
				if (c.inviteSt == st && c.snap.state == STATE_CONNECTING) {
					sendBye(c);
					disconnect(c, 408, "Request Timeout (no ACK)", new TsxEvent("", 408, "Request Timeout", "ACK"));
				}
			}
			return;
		}
		Object data = te.getClientTransaction().getApplicationData();
		if (!(data instanceof Tx)) {
			return;
		}
		Tx tx = (Tx) data;
		log(2, tx.kind + " timed out");
		if (tx.kind.endsWith("REGISTER")) {
			regFailed(tx.acc, tx.kind.equals("UNREGISTER") ? 0 : 1, 408, "Request Timeout", "");
		} else if (tx.kind.equals("INVITE") && tx.call.snap.state < STATE_CONNECTING) {
			disconnect(tx.call, 408, "Request Timeout", new TsxEvent("", 408, "Request Timeout", Request.INVITE));
		} else if (tx.kind.equals("REINVITE")) {
			tx.call.reinvitePending = false;
		}
	}

	private final SipListener handler = new SipListener() {
		@Override
		public void processRequest(RequestEvent re) {
			onRequest(re);
		}

		@Override
		public void processResponse(ResponseEvent re) {
			onResponse(re);
		}

		@Override
		public void processTimeout(TimeoutEvent te) {
			onTimeout(te);
		}

		@Override
		public void processIOException(IOExceptionEvent e) {
			log(2, "transport error with " + e.getHost() + ":" + e.getPort() + "/" + e.getTransport());
		}

		@Override
		public void processTransactionTerminated(TransactionTerminatedEvent e) {
		}

		@Override
		public void processDialogTerminated(DialogTerminatedEvent e) {
		}
	};
}
