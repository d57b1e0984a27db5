/*
 * Stand-in for the provider's web services: sign-in/provisioning, directory and call history (calls.provider.example),
 * integration settings (settings.example), chat account provisioning (appserver.example), call-forwarding settings
 * (symphony.example), the Salesforce integration (api.example) over HTTPS, and the update feed (updates.example) over HTTP.
 */
package provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Web {

	/** Option names of the service desk's change requests, and the setting each changes. */
	private static final String[][] OPTIONS = { { "oficina_remot", "UserRemoteOffice" },
			{ "desv_llamada", "UserCallForwardingAlways" }, { "desv_llamadaNC", "UserCallForwardingNoAnswer" },
			{ "desv_llamadaO", "UserCallForwardingBusy" }, { "numero_priv", "UserCallingLineIDDeliveryBlocking" },
			{ "Rechazo_llam_anonima", "UserAnonymousCallRejection" }, { "no_molestar", "DoNotDisturb" } };
	/** The settings that need a number to be turned on. */
	private static final String NUMBERED = "oficina_remot desv_llamada desv_llamadaNC desv_llamadaO";

	private final Data data;
	private final CallLog log;
	private final String prosodyConfig;
	/** The SIP side, for the test hooks under /sip/ on the HTTP port. */
	public SipServer sip;
	/** Sign-in attempts per login, for the logins that answer 412. */
	private final Map<String, Integer> attempts = new HashMap<>();
	/** Calls logged to the Salesforce integration (request=19), still to document. */
	private final List<Map<String, Object>> sfCalls = new ArrayList<>();

	static class Reply {
		int code;
		String type, body;
		byte[] bytes;

		Reply(int code, String type, String body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	public Web(Data data, CallLog log, String prosodyConfig) {
		this.data = data;
		this.log = log;
		this.prosodyConfig = prosodyConfig;
	}

	public void start(int httpsPort, int httpPort) throws Exception {
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 50);
		// the default context takes the key from -Djavax.net.ssl.keyStore (stubs/run/keystore.p12)
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		https.createContext("/", this::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getRawPath();
			boolean secure = ex instanceof com.sun.net.httpserver.HttpsExchange;
			if (!secure && path.startsWith("/sip/"))
				r = sipHook(path, p);
			else if (!secure)
				r = path.startsWith("/autoupdates/") ? updates(path) : new Reply(404, "text/plain", "not found\n");
			else if (path.equals("/mobile/desktop/sign_in.php"))
				r = signIn(p);
			else if (path.equals("/mobile/sd/bs_request.php"))
				r = bsRequest(p);
			else if (path.equals("/integrations2/get_settings.php"))
				r = getSettings(ex, p);
			else if (path.equals("/im/xmpp_task.php"))
				r = xmppTask(p);
			else if (path.equals("/symphonymobile/sd/bs_request.php"))
				r = symphony(p);
			else if (path.startsWith("/integrations2/") && path.endsWith("/httpreq.php"))
				r = salesforce(ex, path.substring(15, path.length() - 12), p);
			else
				r = new Reply(404, "text/plain", "not found\n");
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain", e + "\n");
		}
		byte[] b = r.bytes != null ? r.bytes : r.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
		System.out.println(new Date() + " " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
				+ ex.getRequestURI().getRawPath() + " -> " + r.code);
	}

	/** Query and form body parameters, %-decoded. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			parse(q, p);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(bo);
		}
		if (bo.size() > 0 && (ct == null || ct.contains("form")))
			parse(bo.toString(StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parse(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			try {
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				p.put(k, v);
			}
		}
	}

	private static String x(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply json(int code, Object o) {
		return new Reply(code, "application/json", o.toString());
	}

	private boolean basic(HttpExchange ex, String key) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		String want = "Basic " + Base64.getEncoder().encodeToString(data.json.getJSONObject("webAuth").getString(key).getBytes(StandardCharsets.UTF_8));
		return want.equals(h);
	}

	// calls.provider.example/mobile/desktop/sign_in.php
	private Reply signIn(Map<String, String> p) {
		Data.Account a = data.byLogin(p.getOrDefault("username", ""));
		if (a == null || !a.password.equals(p.get("password")))
			return new Reply(404, "text/plain", "user not found or wrong password\n");
		if (!a.licenceValid)
			return new Reply(406, "text/plain", "licence ended\n");
		if (!a.unavailable.isEmpty()) {
			int n;
			synchronized (attempts) {
				n = attempts.merge(a.login, 1, Integer::sum);
			}
			// "always": every attempt; "alternate": every odd attempt (the app's retry then signs in)
			if (a.unavailable.equals("always") || n % 2 == 1)
				return new Reply(412, "text/plain", "service temporarily unavailable\n");
		}
		if (!data.useDevice(a, p.getOrDefault("udid", "")))
			return new Reply(409, "text/plain", "device limit reached\n");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Config>\n<Account>"
				+ "<Username>" + x(a.username) + "</Username>"
				+ "<AuthUsername>" + x(a.authUsername) + "</AuthUsername>"
				+ "<DisplayName>" + x(a.displayName) + "</DisplayName>"
				+ "<Password>" + x(a.sipPassword) + "</Password>"
				+ "<Realm>" + x(a.realm) + "</Realm>"
				+ "<Proxy><Address>" + data.sipHost + "</Address><Port>" + data.sipPort + "</Port></Proxy>"
				+ "<Registrar><Address>" + data.sipHost + "</Address></Registrar>"
				+ "</Account>\n</Config>\n";
		return new Reply(200, "application/xml", xml);
	}

	// calls.provider.example/mobile/sd/bs_request.php: type=4, request=6 directory, request=5 call history
	private Reply bsRequest(Map<String, String> p) {
		Data.Account a = data.byLogin(p.getOrDefault("user", ""));
		if (a == null || !a.password.equals(p.get("password")))
			return json(407, new JSONObject().put("error", "wrong user or password"));
		if (!"4".equals(p.get("type")))
			return json(400, new JSONObject().put("error", "unknown type"));
		if ("6".equals(p.get("request"))) {
			JSONObject o = new JSONObject();
			int i = 0;
			for (Data.Entry e : data.directory)
				o.put(String.valueOf(i++), new JSONArray().put(e.name).put(e.ext).put(e.number));
			return json(200, o);
		}
		if ("5".equals(p.get("request")))
			return json(200, history(a));
		return json(400, new JSONObject().put("error", "unknown request"));
	}

	private JSONObject history(Data.Account a) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject o = new JSONObject();
		for (String kind : new String[] { "placed", "received", "missed" }) {
			JSONArray list = new JSONArray();
			for (CallLog.Call c : log.calls(a.number))
				if (c.kind.equals(kind))
					list.put(new JSONObject().put("name", data.nameOf(c.number)).put("phoneNumber", c.number)
						.put("time", f.format(c.time)).put("callLogId", String.valueOf(c.id)));
			o.put(kind, list.isEmpty() ? new JSONObject() : new JSONObject().put("callLogsEntry", list));
		}
		return o;
	}

	// settings.example/integrations2/get_settings.php
	private Reply getSettings(HttpExchange ex, Map<String, String> p) {
		if (!basic(ex, "settings"))
			return json(401, new JSONObject().put("error", "unauthorized"));
		Data.Account a = data.byLogin(p.getOrDefault("username", ""));
		JSONObject s = a != null && a.integration != null ? a.integration
				: new JSONObject().put("appid", "0").put("interfaceid", "0").put("folder", "null").put("description", "null");
		return json(200, new JSONObject().put("settings", new JSONArray().put(s)));
	}

	// appserver.example/im/xmpp_task.php: request=90 creates or updates the chat account
	private Reply xmppTask(Map<String, String> p) throws Exception {
		String user = p.get("userid"), pass = p.get("pass");
		if (!"90".equals(p.get("request")) || user == null || pass == null || pass.isEmpty())
			return json(400, new JSONObject().put("error", "bad request"));
		if (data.byNumber(user) == null || !data.realm.equals(p.get("realm")))
			return json(404, new JSONObject().put("error", "unknown user"));
		Process pr = new ProcessBuilder("prosodyctl", "--config", prosodyConfig, "register", user.toLowerCase(),
				"chatserver.example", pass).redirectErrorStream(true).start();
		String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (pr.waitFor() != 0)
			return json(500, new JSONObject().put("error", out));
		return json(200, new JSONObject().put("result", "ok").put("user", user.toLowerCase() + "@chatserver.example"));
	}

	// symphony.example/symphonymobile/sd/bs_request.php: type=4&request=2 reads, request=1&type=2 changes a setting
	private Reply symphony(Map<String, String> p) {
		String user = p.getOrDefault("user", "");
		if (!data.checkUser(user, p.get("password")))
			return json(407, new JSONObject().put("error", "wrong user or password"));
		Map<String, Data.Setting> m = data.settings(user);
		synchronized (data) {
			if ("4".equals(p.get("type")) && "2".equals(p.get("request"))) {
				JSONObject o = new JSONObject();
				for (String k : Data.SETTING_KEYS)
					o.put(k, setting(m.get(k), "Success", ""));
				return json(200, o);
			}
			if ("2".equals(p.get("type")) && "1".equals(p.get("request"))) {
				String val = p.getOrDefault("val", "");
				for (String[] op : OPTIONS) {
					if (!val.equals(op[0] + "R"))
						continue;
					Data.Setting s = m.get(op[1]);
					boolean on = "true".equals(p.get(op[0] + "R"));
					String number = p.getOrDefault(op[0], "").trim();
					if (NUMBERED.contains(op[0]) && !number.matches("\\d*"))
						return json(200, new JSONObject().put(op[1], setting(s, "Error", "Invalid phone number")));
					if (NUMBERED.contains(op[0]) && on && number.isEmpty())
						return json(200, new JSONObject().put(op[1], setting(s, "Error", "A phone number is required")));
					if (NUMBERED.contains(op[0]))
						s.value = number;
					s.active = on;
					return json(200, new JSONObject().put(op[1], setting(s, "Success", "")));
				}
			}
		}
		return json(400, new JSONObject().put("error", "unknown request"));
	}

	private static JSONObject setting(Data.Setting s, String message, String extra) {
		return new JSONObject().put("Value", s.value).put("isActive", String.valueOf(s.active)).put("message", message)
				.put("Extra", extra);
	}

	// api.example/integrations2/<folder>/httpreq.php: the Salesforce integration
	private Reply salesforce(HttpExchange ex, String folder, Map<String, String> p) {
		if (!basic(ex, "api"))
			return json(401, err("unauthorized"));
		boolean known = false;
		for (Data.Account a : data.accounts)
			known |= a.integration != null && folder.equals(a.integration.getString("folder"));
		if (!known)
			return json(404, err("unknown integration"));
		String req = p.getOrDefault("request", ""), userId = p.getOrDefault("userId", "");
		JSONArray users = data.json.getJSONArray("salesforceUsers");
		if (req.equals("18")) {
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (u.getString("username").equalsIgnoreCase(p.getOrDefault("username", ""))
						&& u.getString("password").equals(p.get("password")) && u.getString("token").equals(p.get("token")))
					return json(200, new JSONObject().put("response", new JSONArray().put(
							new JSONObject().put("userId", u.getString("userId")).put("name", u.getString("username")))));
			}
			return json(401, err("INVALID_LOGIN"));
		}
		boolean userKnown = false;
		for (int i = 0; i < users.length(); i++)
			userKnown |= users.getJSONObject(i).getString("userId").equals(userId);
		if (!userKnown)
			return json(401, err("unknown userId"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		synchronized (sfCalls) {
			if (req.equals("19")) {
				String id = p.getOrDefault("extTrackingId", "");
				if (id.isEmpty())
					return json(400, err("extTrackingId missing"));
				// the SIP side's record of that call, as the signed-in provider user (BSuser) saw it
				Data.Account me = data.byLogin(p.getOrDefault("BSuser", ""));
				CallLog.Call call = null;
				if (me != null)
					for (CallLog.Call c : log.calls(me.number))
						if (c.correlation.equals(id))
							call = c;
				if (call == null)
					call = log.byCorrelation(id);
				Map<String, Object> c = new HashMap<>();
				c.put("userId", userId);
				c.put("extTrackingId", id);
				c.put("callType", "I".equals(p.get("type")) ? "1" : "2");
				c.put("call", call);
				sfCalls.add(c);
				return json(200, new JSONObject().put("response", new JSONArray().put(
						new JSONObject().put("status", "logged").put("extTrackingId", id))));
			}
			if (req.equals("20")) {
				JSONArray r = new JSONArray();
				for (Map<String, Object> c : sfCalls) {
					if (!c.get("userId").equals(userId))
						continue;
					CallLog.Call call = (CallLog.Call) c.get("call");
					r.put(new JSONObject().put("agenda", "0").put("tel", call == null ? "" : call.number)
							.put("startTime", call == null ? "" : f.format(call.answered != null ? call.answered : call.time))
							.put("extTrackingId", c.get("extTrackingId")).put("callType", c.get("callType"))
							.put("duration", String.valueOf(call == null ? 0 : call.seconds()))
							.put("startTimeProgrammed", "").put("telProgrammed", ""));
				}
				JSONArray sc = data.json.getJSONArray("scheduledCalls");
				for (int i = 0; i < sc.length(); i++)
					if (sc.getJSONObject(i).getString("userId").equals(userId))
						r.put(new JSONObject().put("agenda", "1").put("tel", "").put("startTime", "").put("extTrackingId", "")
								.put("callType", "0").put("duration", "")
								.put("startTimeProgrammed", sc.getJSONObject(i).getString("start"))
								.put("telProgrammed", sc.getJSONObject(i).getString("phone")));
				return json(200, new JSONObject().put("response", r));
			}
		}
		return json(400, err("unknown request"));
	}

	private static JSONObject err(String s) {
		return new JSONObject().put("response", new JSONArray().put(new JSONObject().put("error", s)));
	}

	// test hooks on the HTTP port (any host): make a number ring a user, show what the far end received
	private Reply sipHook(String path, Map<String, String> p) {
		if (path.equals("/sip/ring")) {
			String id = sip.ringUser(p.getOrDefault("from", ""), p.getOrDefault("to", ""));
			return id == null ? new Reply(404, "text/plain", "not registered\n") : new Reply(200, "text/plain", id);
		}
		if (path.equals("/sip/last-invite"))
			return new Reply(200, "text/plain", sip.lastInvite());
		if (path.equals("/sip/last-info"))
			return new Reply(200, "text/plain", sip.lastRequest("INFO"));
		return new Reply(404, "text/plain", "not found\n");
	}

	// updates.example/autoupdates/update.xml and the file it names
	private Reply updates(String path) {
		JSONObject u = data.json.getJSONObject("update");
		byte[] file = u.getString("content").getBytes(StandardCharsets.UTF_8);
		if (path.equals("/autoupdates/update.xml"))
			return new Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updates>\n<mac>"
					+ "<version>" + x(u.getString("version")) + "</version>"
					+ "<description>" + x(u.getString("description")) + "</description>"
					+ "<date>" + x(u.getString("date")) + "</date>"
					+ "<url>http://updates.example/autoupdates/" + x(u.getString("file")) + "</url>"
					+ "<size>" + file.length + "</size>"
					+ "</mac>\n</updates>\n");
		if (path.equals("/autoupdates/" + u.getString("file"))) {
			Reply r = new Reply(200, "application/octet-stream", null);
			r.bytes = file;
			return r;
		}
		return new Reply(404, "text/plain", "not found\n");
	}
}
