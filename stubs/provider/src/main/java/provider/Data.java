/*
 * Stand-in for the provider's account database: loads stubs/provider/data.json (accounts, directory,
 * forwarding settings, Salesforce users, scheduled calls, update entry) and keeps the changes made at run time in memory.
 */
package provider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Data {

	/** The seven forwarding settings, in the order the service desk screen asks for them. */
	public static final String[] SETTING_KEYS = { "UserCallForwardingAlways", "UserRemoteOffice",
			"UserCallingLineIDDeliveryBlocking", "UserCallForwardingBusy", "DoNotDisturb",
			"UserAnonymousCallRejection", "UserCallForwardingNoAnswer" };

	public static class Account {
		public String login, password, username, authUsername, number, displayName, sipPassword, realm;
		public int vmNew, vmOld, deviceLimit;
		public boolean licenceValid;
		/** "" normally; "always" or "alternate" for a login whose sign-in answers 412 (always / every odd attempt) */
		public String unavailable;
		/** appid, interfaceid, folder, description of the user's integration; null when none */
		public JSONObject integration;
	}

	public static class Entry {
		public String name, ext, number;
	}

	/** One forwarding setting: its number (may be empty) and whether it is on. */
	public static class Setting {
		public String value;
		public boolean active;
	}

	public final String realm, sipHost;
	public final int sipPort;
	public final List<Account> accounts = new ArrayList<>();
	public final List<Entry> directory = new ArrayList<>();
	public final JSONObject json;
	private final Map<String, Map<String, Setting>> forwarding = new HashMap<>();
	private final Map<String, Set<String>> devices = new HashMap<>();

	private Data(JSONObject o) {
		json = o;
		realm = o.getString("realm");
		sipHost = o.getString("sipHost");
		sipPort = o.getInt("sipPort");
		JSONArray a = o.getJSONArray("accounts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Account ac = new Account();
			ac.login = j.getString("login");
			ac.password = j.getString("password");
			ac.username = j.getString("username");
			ac.authUsername = j.getString("authUsername");
			ac.number = ac.authUsername;
			ac.displayName = j.getString("displayName");
			ac.sipPassword = j.getString("sipPassword");
			ac.realm = j.optString("realm", realm);
			ac.vmNew = j.getInt("vmNew");
			ac.vmOld = j.getInt("vmOld");
			ac.deviceLimit = j.getInt("deviceLimit");
			ac.licenceValid = j.getBoolean("licenceValid");
			ac.integration = j.optJSONObject("integration");
			ac.unavailable = j.optString("unavailable", "");
			accounts.add(ac);
		}
		JSONArray d = o.getJSONArray("directory");
		for (int i = 0; i < d.length(); i++) {
			JSONObject j = d.getJSONObject(i);
			Entry e = new Entry();
			e.name = j.getString("name");
			e.ext = j.getString("ext");
			e.number = j.getString("number");
			directory.add(e);
		}
		JSONObject f = o.getJSONObject("forwarding");
		for (String user : f.keySet()) {
			Map<String, Setting> m = settings(user);
			JSONObject u = f.getJSONObject(user);
			for (String k : u.keySet()) {
				m.get(k).value = u.getJSONObject(k).getString("Value");
				m.get(k).active = "true".equals(u.getJSONObject(k).getString("isActive"));
			}
		}
	}

	public static Data load(String path) throws IOException {
		return new Data(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
	}

	public Account byLogin(String login) {
		for (Account a : accounts)
			if (a.login.equalsIgnoreCase(login))
				return a;
		return null;
	}

	/** The account whose number, SIP user name or directory extension this is (a leading '+' or "sip:" is ignored). */
	public Account byNumber(String n) {
		if (n == null)
			return null;
		n = strip(n);
		Entry e = entry(n);
		for (Account a : accounts)
			if (a.number.equals(n) || a.username.equals(n) || (e != null && a.number.equals(e.number)))
				return a;
		return null;
	}

	/** The directory entry of this number or extension, or null. */
	public Entry entry(String n) {
		n = strip(n);
		for (Entry e : directory)
			if (e.number.equals(n) || e.ext.equals(n))
				return e;
		return null;
	}

	/** The name of a number: its directory name, else its account's display name, else the number itself. */
	public String nameOf(String n) {
		Entry e = entry(n);
		if (e != null)
			return e.name;
		Account a = byNumber(n);
		return a != null ? a.displayName : n;
	}

	/** True when login/password name an account or a service user of the data file. */
	public boolean checkUser(String user, String password) {
		Account a = byLogin(user);
		if (a != null)
			return a.password.equals(password);
		JSONArray s = json.getJSONArray("serviceUsers");
		for (int i = 0; i < s.length(); i++)
			if (s.getJSONObject(i).getString("user").equalsIgnoreCase(user))
				return s.getJSONObject(i).getString("password").equals(password);
		return false;
	}

	/** The user's forwarding settings (live: changes stay for the server's lifetime). */
	public synchronized Map<String, Setting> settings(String user) {
		Map<String, Setting> m = forwarding.get(user.toLowerCase());
		if (m == null) {
			m = new LinkedHashMap<>();
			for (String k : SETTING_KEYS) {
				Setting s = new Setting();
				s.value = "";
				m.put(k, s);
			}
			forwarding.put(user.toLowerCase(), m);
		}
		return m;
	}

	/** Records a device of the account; false when it would exceed the account's device limit. */
	public synchronized boolean useDevice(Account a, String udid) {
		Set<String> s = devices.computeIfAbsent(a.login, k -> new HashSet<>());
		if (s.contains(udid) || s.size() < a.deviceLimit) {
			s.add(udid);
			return true;
		}
		return false;
	}

	private static String strip(String n) {
		if (n.startsWith("sip:") || n.startsWith("sips:"))
			n = n.substring(n.indexOf(':') + 1);
		if (n.indexOf('@') > 0)
			n = n.substring(0, n.indexOf('@'));
		return n.startsWith("+") ? n.substring(1) : n;
	}
}
