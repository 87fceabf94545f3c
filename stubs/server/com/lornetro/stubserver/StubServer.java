/*
 * Stand-in for the app's backend server, which can't be had here. It listens on this machine's
 * loopback and answers the app's requests from stubs/data.json and the images in stubs/img; users,
 * sessions, comments and the offers a user took are kept in memory. Every answer is computed from
 * that data and the request.
 * Run: java -cp target/test-classes com.lornetro.stubserver.StubServer [port] (default 18091).
 */
package com.lornetro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unchecked")
public class StubServer {
	private static final int PAGE_SIZE = 20;
	private static StubServer running = null;

	private final File dir;
	private final Map<String, Object> data;
	private final List<Map<String, Object>> places, offers, users;
	private final List<List<Object>> comments;
	private final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
	/** [offer_id, user_id, got] for each answer a user gave. */
	public final List<List<Object>> taken = new ArrayList<List<Object>>();
	/** How many requests each path got. */
	public final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
	/** A path whose next request gets an empty answer, as a failing server gives; only a test sets it. */
	public volatile String failNext = null;
	private HttpServer http;

	public StubServer(File dir) throws IOException {
		this.dir = dir;
		data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
		places = (List<Map<String, Object>>) data.get("places");
		offers = (List<Map<String, Object>>) data.get("offers");
		users = new ArrayList<Map<String, Object>>((List<Map<String, Object>>) data.get("users"));
		comments = new ArrayList<List<Object>>((List<List<Object>>) data.get("comments"));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18091;
		new StubServer(new File(System.getProperty("lornetro.stub.dir", "stubs"))).start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + port);
	}

	/** Starts one server for this process on the port of the lornetro.server setting. */
	public static synchronized StubServer ensureStarted() throws IOException {
		if (running == null) {
			String server = System.getProperty("lornetro.server", "127.0.0.1:18091");
			running = new StubServer(new File(System.getProperty("lornetro.stub.dir", "stubs")));
			running.start(Integer.parseInt(server.substring(server.indexOf(':') + 1)));
		}
		return running;
	}

	public void start(int port) throws IOException {
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
		} catch (BindException e) {
			throw new IOException("port " + port + " is taken", e);
		}
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		http.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			if (path.equals(failNext)) {
				failNext = null;
				send(ex, 200, "text/plain", new byte[0], null);
				return;
			}
			if (path.startsWith("/img/")) {
				File img = new File(new File(dir, "img"), path.substring(path.lastIndexOf('/') + 1) + ".png");
				if (img.isFile()) send(ex, 200, "image/png", Files.readAllBytes(img.toPath()), null);
				else send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			Map<String, String> form = form(ex);
			Map<String, Object> req = form.containsKey("json_data") ? (Map<String, Object>) Json.parse(form.get("json_data")) : new HashMap<String, Object>();
			Map<String, Object> user = sessionUser(ex);
			List<String> cookies = new ArrayList<String>();
			Object reply;
			boolean encoded = true;
			switch (path) {
				case "/mbl/news": reply = list("OK", data.get("app_version"), null); encoded = false; break;
				case "/places/last": reply = list("OK", page(placeRows(sorted(places)), req), data.get("ads")); break;
				case "/places/around": reply = list("OK", page(placeRows(around(places, req, false)), req), data.get("ads")); break;
				case "/place/info": reply = placeInfo(str(req.get("m"))); break;
				case "/place/comments": reply = list("OK", page(commentsOf(str(req.get("m"))), req)); break;
				case "/place/comments/add": reply = addComment(user, req); break;
				case "/place/offers": reply = list("OK", offerRows(offersOf(str(req.get("m_id"))))); break;
				case "/offers/last": reply = list("OK", page(offerRows(sorted(offers)), req), data.get("ads")); break;
				case "/offers/around": reply = list("OK", page(offerRows(around(offers, req, true)), req), data.get("ads")); break;
				case "/offer/igetit": reply = take(req, true); break;
				case "/offer/inotgetit": reply = take(req, false); break;
				case "/find": reply = find(str(req.get("txt"))); encoded = false; break;
				case "/map/places": reply = mapPlaces(str(req.get("map"))); break;
				case "/login": reply = login(form, cookies); encoded = false; break;
				case "/logout": reply = logout(ex, cookies); encoded = false; break;
				case "/register": reply = register(form); encoded = false; break;
				default: send(ex, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8), null); return;
			}
			String body = Json.write(reply);
			send(ex, 200, "text/plain; charset=utf-8", (encoded ? encodeURIComponent(body) : body).getBytes(StandardCharsets.UTF_8), cookies);
		} catch (RuntimeException e) {
			send(ex, 200, "text/plain", Json.write(list("ERROR", "BAD_REQUEST")).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, List<String> cookies) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (cookies != null) for (String c : cookies) ex.getResponseHeaders().add("Set-Cookie", c);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(buf);
		}
		for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static Map<String, String> cookies(HttpExchange ex) {
		Map<String, String> cookies = new HashMap<String, String>();
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
			for (String part : header.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		return cookies;
	}

	private synchronized Map<String, Object> sessionUser(HttpExchange ex) {
		Map<String, String> c = cookies(ex);
		Map<String, Object> session = sessions.get(c.get("l91_session"));
		return session != null && session.get("segkey").equals(c.get("segkey")) ? (Map<String, Object>) session.get("user") : null;
	}

	static String encodeURIComponent(String s) {
		StringBuilder b = new StringBuilder();
		// A lone surrogate comes out of getBytes as '?', giving %3F, where JavaScript's
		// encodeURIComponent throws a URIError.
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (x & 0xff);
			if (Character.isLetterOrDigit(c) && c < 128 || "-_.!~*'()".indexOf(c) >= 0) b.append(c);
			else b.append(String.format("%%%02X", (int) c));
		}
		return b.toString();
	}

	static String fold(String s) {
		return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	private static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	private static String str(Object o) {
		return o instanceof Double ? String.valueOf(((Double) o).longValue()) : o == null ? null : o.toString();
	}

	private static double num(Object o) {
		return Double.parseDouble(String.valueOf(o));
	}

	private static <T> List<T> page(List<T> all, Map<String, Object> req) {
		int pg = req.get("pg") == null ? (req.get("p") == null ? 1 : (int) num(req.get("p"))) : (int) num(req.get("pg"));
		int from = Math.min(all.size(), (Math.max(pg, 1) - 1) * PAGE_SIZE);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	/** Newest first, by "created". */
	private static List<Map<String, Object>> sorted(List<Map<String, Object>> items) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(items);
		out.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("created")).reversed());
		return out;
	}

	private Map<String, Object> place(String id) {
		for (Map<String, Object> p : places) if (p.get("id").equals(id)) return p;
		return null;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** True when the place's category is checked and, if that category names criteria, its criterion is one of them. */
	static boolean matches(Map<String, Object> place, Map<String, Object> fcateg) {
		if (fcateg == null || fcateg.isEmpty()) return true;
		List<Object> categ = (List<Object>) fcateg.get(place.get("categ"));
		if (categ == null || !Boolean.TRUE.equals(categ.get(0))) return false;
		Map<String, Object> crits = categ.size() > 1 ? (Map<String, Object>) categ.get(1) : null;
		if (crits == null || crits.isEmpty()) return true;
		List<Object> crit = (List<Object>) crits.get(place.get("crit"));
		return crit != null && Boolean.TRUE.equals(crit.get(0));
	}

	/** The places (or the offers, by their place) within rd metres that match fcateg, nearest first. */
	private List<Map<String, Object>> around(List<Map<String, Object>> items, Map<String, Object> req, boolean byPlace) {
		final double lat = num(req.get("lat")), lon = num(req.get("long")), rd = num(req.get("rd"));
		Map<String, Object> fcateg = (Map<String, Object>) req.get("fcateg");
		final Map<Map<String, Object>, Double> dist = new LinkedHashMap<Map<String, Object>, Double>();
		for (Map<String, Object> item : items) {
			Map<String, Object> p = byPlace ? place((String) item.get("marker")) : item;
			double d = distance(lat, lon, num(p.get("lat")), num(p.get("long")));
			if (d <= rd && matches(p, fcateg)) dist.put(item, d);
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(dist.keySet());
		out.sort(Comparator.comparing(dist::get));
		return out;
	}

	private List<Object> placeRows(List<Map<String, Object>> ps) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> p : ps) {
			List<Object> adr = (List<Object>) p.get("adr");
			List<Object> imgs = (List<Object>) p.get("images");
			Object[] row = new Object[20];
			row[0] = p.get("id");
			row[3] = p.get("long");
			row[4] = p.get("lat");
			row[5] = adr.get(0);
			row[6] = adr.get(1);
			row[7] = adr.get(4);
			row[8] = adr.get(7);
			row[13] = p.get("title");
			row[14] = p.get("desc");
			row[15] = p.get("user");
			row[18] = imgs.isEmpty() ? null : ((List<Object>) imgs.get(0)).get(0);
			row[19] = adr.get(8);
			rows.add(list(row));
		}
		return rows;
	}

	private List<Object> placeInfo(String id) {
		Map<String, Object> p = place(id);
		if (p == null) return list("ERROR", "NOT_FOUND");
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("m_id", id);
		info.put("desc", p.get("desc"));
		info.put("adr", p.get("adr"));
		List<Object> links = new ArrayList<Object>(), phones = new ArrayList<Object>(), imgs = new ArrayList<Object>();
		int n = 0;
		for (List<Object> l : (List<List<Object>>) p.get("links"))
			links.add(list(id + "-l" + (++n), id, p.get("user_id"), l.get(0), l.get(1), l.get(2), l.get(3), p.get("created")));
		for (List<Object> ph : (List<List<Object>>) p.get("phones"))
			phones.add(list(id + "-p" + (++n), id, p.get("user_id"), ph.get(0), ph.get(1), ph.get(2), ph.get(3), p.get("created")));
		for (List<Object> img : (List<List<Object>>) p.get("images"))
			imgs.add(list(img.get(0), img.get(1), p.get("created"), list(list(100.0, 100.0, "100x100"), list(500.0, 500.0, "500x500"))));
		info.put("links", links);
		info.put("phones", phones);
		info.put("geo", list(p.get("lat"), p.get("long"), p.get("title")));
		info.put("imgs", imgs);
		return list("OK", info);
	}

	private synchronized List<Object> commentsOf(String marker) {
		List<Object> out = new ArrayList<Object>();
		for (List<Object> c : comments) if (marker != null && marker.equals(c.get(1))) out.add(c);
		out.sort(Comparator.comparing((Object c) -> (String) ((List<Object>) c).get(5)).reversed());
		return out;
	}

	private synchronized List<Object> addComment(Map<String, Object> user, Map<String, Object> req) {
		if (user == null) return list("ERROR", "NOT_LOGGED");
		String marker = str(req.get("m"));
		if (place(marker) == null) return list("ERROR", "NOT_FOUND");
		List<Object> row = list("c" + (comments.size() + 1), marker, user.get("id"), user.get("name"), req.get("l") == null ? "en" : req.get("l"),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), req.get("c"));
		comments.add(row);
		return list("OK", row);
	}

	private List<Map<String, Object>> offersOf(String marker) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : sorted(offers)) if (o.get("marker").equals(marker)) out.add(o);
		return out;
	}

	private List<Object> offerRows(List<Map<String, Object>> os) {
		Map<String, Object> currencies = (Map<String, Object>) data.get("currencies");
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> o : os) {
			Map<String, Object> p = place((String) o.get("marker"));
			List<Object> cur = (List<Object>) currencies.get(o.get("currency"));
			rows.add(list(o.get("id"), o.get("marker"), o.get("mdu"), o.get("type"), o.get("subtype"), o.get("combined"), o.get("from"), o.get("to"),
					o.get("value1"), o.get("value2"), o.get("currency"), o.get("printed"), o.get("title"), o.get("desc"), p.get("title"), o.get("image"),
					cur == null ? null : cur.get(0), cur == null ? null : cur.get(1), cur == null ? null : cur.get(2), p.get("long"), p.get("lat")));
		}
		return rows;
	}

	private synchronized List<Object> take(Map<String, Object> req, boolean got) {
		taken.add(list(str(req.get("offer")), str(req.get("user")), got));
		return list("OK");
	}

	private List<Object> find(String txt) {
		String wanted = fold(txt);
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> p : places) {
			String address = (String) ((List<Object>) p.get("adr")).get(0);
			if (!wanted.isEmpty() && (fold((String) p.get("title")).contains(wanted) || fold(address).contains(wanted)))
				rows.add(list(p.get("id"), "M", p.get("title") + " - <i>" + address + "</i>"));
		}
		return list("OK", rows);
	}

	private List<Object> mapPlaces(String id) {
		for (Map<String, Object> m : (List<Map<String, Object>>) data.get("usermaps")) {
			if (!m.get("id").equals(id)) continue;
			List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
			for (Object pid : (List<Object>) m.get("places")) ps.add(place((String) pid));
			return list("OK", m.get("name"), placeRows(ps));
		}
		return list("ERROR", "MAP_NOT_FOUND");
	}

	private synchronized List<Object> login(Map<String, String> form, List<String> cookies) {
		for (Map<String, Object> u : users) {
			if (!u.get("name").equals(form.get("user")) || !u.get("password").equals(form.get("pass"))) continue;
			if (Boolean.TRUE.equals(u.get("phase1"))) return list("ERROR", "USER_REGISTER_IN_PHASE1");
			String session = UUID.randomUUID().toString().replace("-", ""), segkey = UUID.randomUUID().toString().replace("-", "");
			Map<String, Object> s = new HashMap<String, Object>();
			s.put("user", u);
			s.put("segkey", segkey);
			sessions.put(session, s);
			cookies.add("l91_session=" + session + "; Path=/");
			cookies.add("segkey=" + segkey + "; Path=/");
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("l91_session", session);
			reply.put("segkey", segkey);
			reply.put("user_name", u.get("name"));
			reply.put("user_id", u.get("id"));
			reply.put("u_type", u.get("type"));
			return list("OK", reply);
		}
		return list("ERROR", "USER_NOT_REGISTERED");
	}

	private synchronized List<Object> logout(HttpExchange ex, List<String> cookies) {
		sessions.remove(cookies(ex).get("l91_session"));
		for (String name : new String[] { "l91_session", "segkey" })
			cookies.add(name + "=deleted; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
		return list("OK");
	}

	private synchronized List<Object> register(Map<String, String> form) {
		String name = form.getOrDefault("user", "").trim(), pass = form.getOrDefault("password1", ""), email = form.getOrDefault("email", "").trim();
		String error = null;
		if (name.isEmpty()) error = "EMPTY_USERNAME";
		else if (pass.isEmpty()) error = "EMPTY_PASSWD";
		else if (email.isEmpty()) error = "EMPTY_EMAIL";
		else if (!name.matches("[A-Za-z0-9_.-]{3,30}")) error = "INVALID_USERNAME";
		else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error = "INVALID_EMAIL";
		else if (!pass.equals(form.get("password2"))) error = "PASWD_MISMATCH";
		else if (!"on".equals(form.get("tos_agree"))) error = "TOS_NOT_AGREE";
		for (Map<String, Object> u : users) {
			if (error != null) break;
			if (u.get("name").equals(name)) error = "NAME_USED";
			else if (email.equalsIgnoreCase((String) u.get("email"))) error = "EMAIL_USED";
		}
		if (error != null) return list("ERROR", error);
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("id", String.valueOf(1000 + users.size()));
		u.put("name", name);
		u.put("password", pass);
		u.put("email", email);
		u.put("type", "USER");
		users.add(u);
		return list("OK");
	}
}
