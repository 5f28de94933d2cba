// Stand-in for the app's own server (the JSP pages under config.API_URL answering XML), run by the tests and the start command.
// It answers from the data files in its data directory and keeps what the app sends in memory for the run.
package gaafserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GaafServer implements HttpHandler {
	static final String[] PREFS = {"pref_burg_sand", "pref_chick_break", "pref_break", "pref_wraps", "pref_salad",
			"pref_fries_more", "pref_drinks", "pref_mccafe", "pref_sweets", "pref_happy_meals"};
	static final String[] UDATA = {"newoffernotif", "exipreoffernotif", PREFS[0], PREFS[1], PREFS[2], PREFS[3], PREFS[4],
			PREFS[5], PREFS[6], PREFS[7], PREFS[8], PREFS[9], "lang", "zip", "markemail", "dob", "firsttime"};
	static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
	static final ZoneId ZONE = ZoneId.of("America/Los_Angeles");
	static final double NEAR_MILES = 50, DEAL_MILES = 5;

	HttpServer http;
	File dir;
	Clock clock = Clock.system(ZONE);
	List<Map<String, String>> stores, deals, promos, cats, prods, fences;
	Set<String> zips = new HashSet<String>();
	Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
	Map<String, Set<String>> unlocks = new HashMap<String, Set<String>>();
	List<Map<String, String>> redemptions = new ArrayList<Map<String, String>>();
	List<Map<String, String>> geoReports = new ArrayList<Map<String, String>>();
	List<Map<String, String>> passwordResets = new ArrayList<Map<String, String>>();
	List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

	public static GaafServer start(int port, File dataDir) throws IOException {
		GaafServer s = new GaafServer();
		s.dir = dataDir;
		s.stores = s.read("stores");
		s.deals = s.read("deals");
		s.promos = s.read("promocodes");
		s.cats = s.read("categories");
		s.prods = s.read("products");
		s.fences = s.read("fences");
		for (String z : Files.readAllLines(new File(dataDir, "zips.txt").toPath(), StandardCharsets.UTF_8))
			if (!z.trim().isEmpty()) s.zips.add(z.trim());
		for (Map<String, String> u : s.read("users")) {
			for (int i = 0; i < PREFS.length; i++) u.put(PREFS[i], u.get("prefs").substring(i, i + 1));
			u.remove("prefs");
			s.users.put(u.get("email").toLowerCase(), u);
		}
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/nchant/", s);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		GaafServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println(s.baseUrl());
	}

	public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/nchant/"; }
	public void stop() { http.stop(0); }
	public void setClock(Clock c) { clock = c; }
	public Map<String, Map<String, String>> getUsers() { return users; }
	public Map<String, Map<String, String>> getDevices() { return devices; }
	public Map<String, Set<String>> getUnlocks() { return unlocks; }
	public List<Map<String, String>> getRedemptions() { return redemptions; }
	public List<Map<String, String>> getGeoReports() { return geoReports; }
	public List<Map<String, String>> getPasswordResets() { return passwordResets; }
	/** Each JSP request received, in order: its page under "page", then its parameters. */
	public synchronized List<Map<String, String>> getRequests() { return new ArrayList<Map<String, String>>(requests); }

	List<Map<String, String>> read(String name) throws IOException {
		List<String> lines = Files.readAllLines(new File(dir, name + ".txt").toPath(), StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\\|");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String l : lines.subList(1, lines.size())) {
			if (l.isEmpty()) continue;
			String[] v = l.split("\\|", -1);
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length; i++) m.put(head[i], v[i]);
			rows.add(m);
		}
		return rows;
	}

	public synchronized void handle(HttpExchange x) throws IOException {
		String page = x.getRequestURI().getPath().substring("/nchant/".length());
		Map<String, String> p = new LinkedHashMap<String, String>();
		form(x.getRequestURI().getRawQuery(), p);
		if ("POST".equals(x.getRequestMethod())) form(new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8), p);
		byte[] out = null;
		String type = "text/xml; charset=ISO-8859-1";
		if (page.endsWith(".jsp")) {
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("page", page);
			r.putAll(p);
			requests.add(r);
			String s = answer(page, p);
			if (s != null) out = s.getBytes(StandardCharsets.ISO_8859_1);
		} else {
			File f = new File(dir, page);
			if (f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
				out = Files.readAllBytes(f.toPath());
				type = page.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8";
			}
		}
		if (out == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, out.length);
		OutputStream os = x.getResponseBody();
		os.write(out);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) p.put(URLDecoder.decode(kv, "UTF-8"), "");
			else p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	String answer(String page, Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		Map<String, String> u = user(p.get("un"));
		if (page.equals("xmlgetdeals15.jsp")) {
			getDeals(b, p, u);
		} else if (page.equals("xmlgetdeal.jsp")) {
			getDeal(b, find(deals, "did", p.get("did")), u);
		} else if (page.equals("xmlrdm.jsp")) {
			Map<String, String> d = find(deals, "did", p.get("did"));
			boolean ok = u != null && !u.get("state").equals("B") && d != null && active(d) && d.get("rdm").equals("Y")
					&& redeemedAt(u, d) == null && inBox(d, num(p.get("lat")), num(p.get("long")))
					&& (d.get("promo").equals("N") || unlocked(u, p).contains(d.get("did")));
			if (ok) {
				Map<String, String> r = row("un", u.get("email"), "did", d.get("did"), "dt", "" + now().toEpochSecond());
				r.put("uuid", p.get("uuid"));
				r.put("lat", p.get("lat"));
				r.put("long", p.get("long"));
				redemptions.add(r);
			}
			res(b, ok ? "Y" : "N");
		} else if (page.equals("xmlnearby.jsp")) {
			nearby(b, p);
		} else if (page.equals("xmlmerchantdtl.jsp")) {
			storeDetails(b, find(stores, "mid", p.get("mid")));
		} else if (page.equals("xmluser.jsp")) {
			userRecord(b, p, u);
		} else if (page.equals("xmlgetudata.jsp")) {
			b.append("<udata>");
			if (u != null) for (String k : UDATA) el(b, k, orUnknown(u.get(k)));
			b.append("</udata>");
		} else if (page.equals("xmlsetudata.jsp")) {
			if (u != null) for (String k : UDATA) if (p.containsKey(k) && !k.equals("firsttime")) u.put(k, p.get(k));
			res(b, u != null ? "OK" : "FAIL");
		} else if (page.equals("xmlgetzip.jsp")) {
			String z = String.valueOf(p.get("zip"));
			b.append(zips.contains(z.matches("\\d{1,4}") ? String.format("%05d", Integer.parseInt(z)) : z) ? "Yes" : "No");
		} else if (page.equals("xmlsetzip.jsp")) {
			device(p.get("uuid")).put("zip", p.get("zip"));
			res(b, "OK");
		} else if (page.equals("xmlgetpcat.jsp")) {
			b.append("<pcats>");
			for (Map<String, String> c : cats) if (c.get("parent").equals(p.get("pcid"))) {
				b.append("<pcat>");
				el(b, "pcid", c.get("pcid"));
				el(b, "pctxt", c.get("pctxt"));
				el(b, "sub", c.get("sub"));
				b.append("</pcat>");
			}
			for (Map<String, String> r : prods) if (r.get("pcid").equals(p.get("pcid"))) {
				b.append("<prd>");
				el(b, "pid", r.get("pid"));
				el(b, "name", r.get("name"));
				el(b, "price", r.get("price"));
				b.append("</prd>");
			}
			b.append("</pcats>");
		} else if (page.equals("xmlgetprod.jsp")) {
			product(b, find(prods, "pid", p.get("pid")));
		} else if (page.equals("xmlli.jsp")) {
			res(b, login(u, p));
		} else if (page.equals("xmlsu.jsp")) {
			res(b, signUp(p));
		} else if (page.equals("xmlfp.jsp")) {
			if (u != null) passwordResets.add(row("un", u.get("email"), "uuid", p.get("uuid"), "dt", "" + now().toEpochSecond()));
			res(b, u != null ? "ok" : "fail");
		} else if (page.equals("xmlcpass.jsp")) {
			boolean ok = u != null && u.get("pw").equals(p.get("op")) && validPw(p.get("np"));
			if (ok) u.put("pw", p.get("np"));
			res(b, ok ? "1" : "0");
		} else if (page.equals("xmlpromocode.jsp")) {
			promoCode(b, p);
		} else if (page.equals("xmlgeofences.jsp")) {
			b.append("<locs>");
			for (Map<String, String> f : fences) {
				b.append("<loc>");
				el(b, "lid", f.get("lid"));
				el(b, "lat", f.get("lat"));
				el(b, "lon", f.get("lon"));
				b.append("</loc>");
			}
			b.append("</locs>");
		} else if (page.equals("xmlgeoin.jsp") || page.equals("xmlgeo.jsp")) {
			Map<String, String> r = new LinkedHashMap<String, String>(p);
			r.put("type", page.equals("xmlgeoin.jsp") ? "in" : "out");
			r.put("lid", page.equals("xmlgeoin.jsp") ? p.get("comment").replace("entered:", "") : p.get("loc"));
			geoReports.add(r);
			res(b, "OK");
		} else {
			return null;
		}
		return b.toString();
	}

	void getDeals(StringBuilder b, Map<String, String> p, Map<String, String> u) {
		final double lat = num(p.get("lat")), lon = num(p.get("long"));
		Set<String> unl = unlocked(u, p);
		List<Map<String, String>> near = nearStores(lat, lon, NEAR_MILES);
		b.append("<deals>");
		el(b, "locname", near.isEmpty() ? "" : near.get(0).get("city"));
		el(b, "pcurl", baseUrl() + "web/codes.html");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : deals) {
			Map<String, String> s = find(stores, "mid", d.get("mid"));
			boolean shown = unl.contains(d.get("did")) || (d.get("promo").equals("N") && miles(s, lat, lon) <= DEAL_MILES
					&& (u == null || "T".equalsIgnoreCase(u.get(PREFS[Integer.parseInt(d.get("cat"))]))));
			if (shown && active(d) && (u == null || redeemedAt(u, d) == null)) list.add(d);
		}
		Collections.sort(list, (d1, d2) -> Double.compare(miles(find(stores, "mid", d1.get("mid")), lat, lon),
				miles(find(stores, "mid", d2.get("mid")), lat, lon)));
		for (Map<String, String> d : list) dealRow(b, d, "s", null);
		if (u != null) for (int i = redemptions.size() - 1; i >= 0; i--) {
			Map<String, String> r = redemptions.get(i);
			if (r.get("un").equals(u.get("email"))) dealRow(b, find(deals, "did", r.get("did")), "h", r.get("dt"));
		}
		b.append("</deals>");
	}

	void dealRow(StringBuilder b, Map<String, String> d, String act, String dt) {
		Map<String, String> s = find(stores, "mid", d.get("mid"));
		b.append("<deal>");
		el(b, "image", orUnknown(d.get("image")));
		el(b, "mid", d.get("mid"));
		el(b, "mname", s.get("mname"));
		el(b, "ddesc", d.get("ddesc"));
		el(b, "act", act);
		el(b, "did", d.get("did"));
		el(b, "type", d.get("type"));
		if (dt != null) el(b, "dt", dt);
		el(b, "listlink", url(d.get("link"), ""));
		b.append("</deal>");
	}

	void getDeal(StringBuilder b, Map<String, String> d, Map<String, String> u) {
		if (d == null) {
			b.append("<deal/>");
			return;
		}
		Map<String, String> s = find(stores, "mid", d.get("mid"));
		Map<String, String> pc = find(promos, "did", d.get("did"));
		String act = !d.get("rdm").equals("Y") ? "v" : u != null && redeemedAt(u, d) != null ? "d" : "r";
		b.append("<deal>");
		el(b, "type", d.get("type"));
		el(b, "mname", s.get("mname"));
		el(b, "phone", orUnknown(s.get("phone")));
		el(b, "ddesc", d.get("ddesc"));
		el(b, "terms", orUnknown(d.get("terms")));
		el(b, "fprint", url(d.get("fprint"), "?"));
		el(b, "image", orUnknown(d.get("image")));
		el(b, "dctype", "?");
		el(b, "link", url(d.get("link"), "?"));
		el(b, "actext", orUnknown(d.get("actext")));
		el(b, "dcval", "0");
		el(b, "start", "" + ms(d.get("start"), 0));
		el(b, "end", "" + ms(d.get("end"), 1));
		el(b, "calrm", "0");
		el(b, "lk", "0");
		el(b, "dlk", "0");
		el(b, "act", act);
		el(b, "shrtxt", orUnknown(d.get("shrtxt")));
		el(b, "rsvp", "N");
		el(b, "people", "0");
		el(b, "pctext", pc == null ? "?" : pc.get("pctext"));
		el(b, "pcimg", pc == null ? "?" : pc.get("pcimg"));
		for (double[] x : boxes(d))
			b.append("<nw><lat>" + x[0] + "</lat><lon>" + x[1] + "</lon></nw><se><lat>" + x[2] + "</lat><lon>" + x[3] + "</lon></se>");
		b.append("</deal>");
	}

	void nearby(StringBuilder b, Map<String, String> p) {
		double lat = num(p.get("lat")), lon = num(p.get("lon"));
		String search = p.get("search"), sortby = p.get("sortby");
		List<Map<String, String>> list = nearStores(lat, lon, search == null || search.trim().isEmpty() ? NEAR_MILES : Double.MAX_VALUE);
		int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : 25;
		b.append("<stores>");
		el(b, "oc", "T");
		for (Map<String, String> s : list) {
			String filter = s.get("pplace") + s.get("drthru") + s.get("arcrd") + s.get("wifi");
			if (search != null && !(s.get("mname") + "|" + s.get("city") + "|" + s.get("street")).toLowerCase().contains(search.trim().toLowerCase()))
				continue;
			if (sortby != null && sortby.contains("T")) {
				boolean any = false;
				for (int i = 0; i < 4 && i < sortby.length(); i++) any |= sortby.charAt(i) == 'T' && filter.charAt(i) == 'T';
				if (!any) continue;
			}
			if (limit-- <= 0) break;
			b.append("<store>");
			el(b, "mid", s.get("mid"));
			el(b, "mname", s.get("mname"));
			el(b, "lat", s.get("lat"));
			el(b, "lon", s.get("lon"));
			el(b, "street", s.get("street"));
			el(b, "ocflag", open(s) ? "T" : "F");
			el(b, "mcdflg", s.get("chain"));
			el(b, "city", s.get("city"));
			el(b, "type", orUnknown(s.get("type")));
			el(b, "filter", filter);
			b.append("</store>");
		}
		b.append("</stores>");
	}

	void storeDetails(StringBuilder b, Map<String, String> s) {
		if (s == null) {
			b.append("<store/>");
			return;
		}
		b.append("<store>");
		el(b, "mname", s.get("mname"));
		el(b, "madd1", s.get("street"));
		el(b, "madd2", orUnknown(s.get("suite")));
		el(b, "city", s.get("city"));
		el(b, "state", s.get("state"));
		el(b, "zip", s.get("zip"));
		el(b, "mid", s.get("mid"));
		el(b, "type", orUnknown(s.get("type")));
		el(b, "phone", orUnknown(s.get("phone")));
		for (String k : new String[] {"pplace", "drthru", "arcrd", "wifi"}) el(b, k, s.get(k));
		el(b, "mcdflg", s.get("chain"));
		el(b, "ocflag", open(s) ? "T" : "F");
		b.append("<hours>");
		String[] h = s.get("hours").split(",");
		for (int i = 0; i < 7; i++) {
			String[] oc = h[i].equals("-") ? new String[] {"?", "?"} : h[i].split("-");
			b.append("<" + DAYS[i] + "><open>" + oc[0] + "</open><close>" + oc[1] + "</close></" + DAYS[i] + ">");
		}
		b.append("</hours></store>");
	}

	void userRecord(StringBuilder b, Map<String, String> p, Map<String, String> u) {
		String status = devices.containsKey(p.get("uuid")) ? "act" : "new";
		Map<String, String> dv = device(p.get("uuid"));
		for (Map.Entry<String, String> e : p.entrySet()) if (!"null".equals(e.getValue())) dv.put(e.getKey(), e.getValue());
		dv.put("status", status);
		b.append("<user>");
		el(b, "email", orUnknown(dv.get("email")));
		el(b, "sms", orUnknown(dv.get("sms")));
		el(b, "loc", orUnknown(dv.get("loc")));
		el(b, "bstore", "0");
		el(b, "status", status);
		el(b, "zip", orUnknown(dv.get("zip")));
		el(b, "pup", u == null ? "0" : u.get("pup"));
		el(b, "puptxt", orUnknown(u == null ? "" : u.get("puptxt")));
		el(b, "puplnk", orUnknown(u == null ? "" : u.get("puplnk")));
		b.append("</user>");
	}

	void product(StringBuilder b, Map<String, String> r) {
		if (r == null) {
			b.append("<prod/>");
			return;
		}
		b.append("<prod>");
		el(b, "name", r.get("name"));
		el(b, "desc", orUnknown(r.get("desc")));
		el(b, "price", r.get("price"));
		b.append("<nutrition>");
		for (String n : r.get("nutrition").split(";")) {
			String[] v = n.split(":");
			b.append("<nut>");
			el(b, "nname", v[0]);
			el(b, "val", v[1]);
			el(b, "dly", v[2]);
			b.append("</nut>");
		}
		b.append("</nutrition>");
		el(b, "pact", "N");
		b.append("</prod>");
	}

	String login(Map<String, String> u, Map<String, String> p) {
		if (u == null || !u.get("pw").equals(p.get("pw"))) return "0";
		if (u.get("state").equals("B")) return "4";
		if (u.get("state").equals("U")) return "8";
		if (u.get("state").equals("D") && !Arrays.asList(u.get("devices").split(",")).contains(p.get("uuid"))) return "6";
		return "1";
	}

	String signUp(Map<String, String> p) {
		String e = p.get("u"), uuid = p.get("uuid");
		if (e == null || !e.matches("[^@ ]+@[^@ ]+\\.[A-Za-z]+") || !validPw(p.get("p"))) return "0";
		if (users.containsKey(e.toLowerCase())) return "2";
		for (Map<String, String> o : users.values())
			if (o.get("state").equals("B") && Arrays.asList(o.get("devices").split(",")).contains(uuid)) return "6";
		Map<String, String> u = row("email", e, "pw", p.get("p"), "state", "A");
		u.putAll(row("devices", uuid, "firsttime", "" + now().toEpochSecond(), "dob", ""));
		u.putAll(row("markemail", "F", "lang", "1", "zip", ""));
		u.putAll(row("newoffernotif", "T", "exipreoffernotif", "T", "pup", "0"));
		for (String k : PREFS) u.put(k, "T");
		users.put(e.toLowerCase(), u);
		return "1";
	}

	void promoCode(StringBuilder b, Map<String, String> p) {
		Map<String, String> pc = null;
		for (Map<String, String> r : promos) if (r.get("code").equalsIgnoreCase(String.valueOf(p.get("promocode")).trim())) pc = r;
		Map<String, String> d = pc == null ? null : find(deals, "did", pc.get("did"));
		b.append("<promo>");
		if (d != null && active(d)) {
			Map<String, String> u = user(p.get("uname"));
			Set<String> set = unlocked(u, p);
			set.add(d.get("did"));
			unlocks.put(u != null ? u.get("email") : p.get("uuid"), set);
			b.append("<status>C</status><did>" + d.get("did") + "</did>");
		} else {
			b.append("<status>E</status>");
		}
		b.append("</promo>");
	}

	Set<String> unlocked(Map<String, String> u, Map<String, String> p) {
		String who = u != null ? u.get("email") : p.get("uuid");
		return unlocks.containsKey(who) ? unlocks.get(who) : new HashSet<String>();
	}

	Map<String, String> device(String uuid) {
		if (!devices.containsKey(uuid)) devices.put(uuid, new LinkedHashMap<String, String>());
		return devices.get(uuid);
	}

	Map<String, String> user(String un) {
		return un == null ? null : users.get(un.trim().toLowerCase());
	}

	String redeemedAt(Map<String, String> u, Map<String, String> d) {
		for (Map<String, String> r : redemptions) if (r.get("un").equals(u.get("email")) && r.get("did").equals(d.get("did"))) return r.get("dt");
		return null;
	}

	List<double[]> boxes(Map<String, String> d) {
		List<double[]> l = new ArrayList<double[]>();
		for (String box : d.get("boxes").split(";")) {
			if (box.isEmpty()) continue;
			String[] v = box.split(",");
			l.add(new double[] {num(v[0]), num(v[1]), num(v[2]), num(v[3])});
		}
		return l;
	}

	boolean inBox(Map<String, String> d, double lat, double lon) {
		List<double[]> l = boxes(d);
		for (double[] x : l) if (lat <= x[0] && lat >= x[2] && lon >= x[1] && lon <= x[3]) return true;
		return l.isEmpty();
	}

	boolean active(Map<String, String> d) {
		long t = now().toInstant().toEpochMilli(), end = ms(d.get("end"), 1);
		return ms(d.get("start"), 0) <= t && (end == 0 || t <= end);
	}

	long ms(String date, int endOfDay) {
		if (date.isEmpty()) return 0;
		return LocalDate.parse(date).plusDays(endOfDay).atStartOfDay(ZONE).toInstant().toEpochMilli() - endOfDay * 1000L;
	}

	ZonedDateTime now() { return ZonedDateTime.now(clock).withZoneSameInstant(ZONE); }

	boolean open(Map<String, String> s) {
		String[] h = s.get("hours").split(",");
		ZonedDateTime n = now();
		int day = n.getDayOfWeek().getValue() - 1, t = n.getHour() * 60 + n.getMinute();
		int[] today = span(h[day]), before = span(h[(day + 6) % 7]);
		if (before != null && before[1] < before[0] && t < before[1]) return true;
		return today != null && t >= today[0] && (today[1] < today[0] || t <= today[1]);
	}

	static int[] span(String v) {
		if (v.equals("-")) return null;
		String[] a = v.split("[-:]");
		return new int[] {Integer.parseInt(a[0]) * 60 + Integer.parseInt(a[1]), Integer.parseInt(a[2]) * 60 + Integer.parseInt(a[3])};
	}

	List<Map<String, String>> nearStores(final double lat, final double lon, double radius) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : stores) if (miles(s, lat, lon) <= radius) l.add(s);
		Collections.sort(l, (a, c) -> Double.compare(miles(a, lat, lon), miles(c, lat, lon)));
		return l;
	}

	static double miles(Map<String, String> s, double lat, double lon) {
		double a = Math.toRadians(num(s.get("lat"))), c = Math.toRadians(lat), t = Math.toRadians(num(s.get("lon")) - lon);
		double cos = Math.sin(a) * Math.sin(c) + Math.cos(a) * Math.cos(c) * Math.cos(t);
		return Math.toDegrees(Math.acos(Math.min(1, cos))) * 60 * 1.1515;
	}

	String url(String v, String none) {
		return v.isEmpty() ? none : v.startsWith("http") ? v : baseUrl() + v;
	}

	static boolean validPw(String pw) { return pw != null && pw.length() >= 6 && pw.length() <= 16; }

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static Map<String, String> find(List<Map<String, String>> rows, String key, String val) {
		for (Map<String, String> r : rows) if (r.get(key).equals(val)) return r;
		return null;
	}

	static Map<String, String> row(String k1, String v1, String k2, String v2, String k3, String v3) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put(k1, v1);
		m.put(k2, v2);
		m.put(k3, v3);
		return m;
	}

	static String orUnknown(String v) { return v == null || v.isEmpty() ? "?" : v; }

	static void res(StringBuilder b, String v) { b.append("<res>").append(v).append("</res>"); }

	static void el(StringBuilder b, String name, String v) {
		b.append('<').append(name).append('>');
		b.append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		b.append("</").append(name).append('>');
	}
}
