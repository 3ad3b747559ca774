/*
 * Each request goes through handle: params merges the query string and form body, and route turns
 * the path, with any leading /api dropped, and the action field into a dispatch key. handle then
 * answers with a stored picture, a /page/ HTML page, a 404, or what call returns; a string result
 * is sent as plain text, and anything else is passed through esc and sent as JSON. call finds the
 * caller by following the phpsessid field through sessions to users, and refuses any key outside
 * OPEN when that finds no one. Keys in EVENT_ACTIONS go to event, which builds records with record
 * and rows and answers lists through listEvents; all other keys are handled in one switch, and an
 * unknown key is refused. A Bad thrown inside call becomes an error object sent with status 200,
 * as does any other exception raised while the answer is built. A single counter, nextId, numbers
 * new users, children, events, chats, messages, maternity homes and saved pictures.
 */
package com.branovex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Working stand-in for the app's backend, written from the app's callers (android/net and
 * common/net Requests and NetParse). It answers the paths of every API host the app names
 * (/api/android/user.php, /api/android/reference.php, /api/android/v2/..., /api/blog/get_sections.php),
 * the pictures it stored (/upload/...) and a few plain pages (/page/...). Everything is kept in
 * memory; reference data comes from reference.json beside this class. Requests are handled one at
 * a time on the server's own thread (the HttpServer default executor), so no locking is needed.
 * The app is pointed here with the system property branovex.server=baseUrl() (read in
 * LuckyChildCommonApp.getRequestQueue).
 */
public class StubServer {
	/** Date formats the app sends and reads, the most precise first. */
	private static final String[] DATE_FORMATS = {"dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy"};
	/** Event types: type name (as set__event__show_in_feed sends it), add, edit, delete and get actions, array key of the get answer, main date key. */
	private static final String[][] EVENT_TYPES = {
			{"dream", "add_dream", "update_dream", "delete_dream", "get_dream", "dream_data", "startdate"},
			{"walk", "addwalk", "updatewalk", "delwalk", "getwalk", "walks", "start_date"},
			{"breastfeeding", "addbreastfeeding", "editbreastfeeding", "delbreastfeeding", "getbreastfeeding", "breastfeeding", ""},
			{"breastfeeding_milk", "addbreastfeedingmilk", "editbreastfeedingmilk", "delbreastfeedingmilk", "getbreastfeedingmilk", "breastfeedingmilk", "startdate"},
			{"weaning", "addweaning", "editweaning", "delweaning", "getweaning", "weanings", "date"},
			{"tooth", "addtoothdata", "updatetoothdata", "deletetoothdata", "gettoothdata", "tooths", "toothdate"},
			{"growth", "addweightlength", "updateweightlength", "deleteweightlength", "getweightlength", "weightlengths", "date"},
			{"vaccine", "addgraftevent", "editgraftevent", "delgraftevent", "getgraftevent", "graftevents", "date"},
			{"analysis", "addanalysis", "updateanalysis", "deleteanalysis", "getanalysis", "analysis", "date"},
			{"disease", "addillnes", "editillnes", "delillnes", "getillnes", "illnesevents", "startdate"},
			{"allergy", "addallergy", "editallergy", "delallergy", "getallergy", "allergy", "startdate"},
	};
	/** Keys the app sends under one name and reads back under another (type.sent -> read). */
	private static final Map<String, String> RENAMED = new HashMap<>();
	private static final Map<String, Object[]> EVENT_ACTIONS = new HashMap<>();
	static {
		RENAMED.put("dream.comments", "comment");
		RENAMED.put("allergy.description", "discription");
		RENAMED.put("allergy.mesure", "mesure_id");
		for (String[] t : EVENT_TYPES)
			for (int op = 1; op <= 4; op++) EVENT_ACTIONS.put(t[op], new Object[]{t, op});
	}
	/** Actions answered without a session. */
	private static final Set<String> OPEN = new HashSet<>(java.util.Arrays.asList("auth", "reg", "rem", "social", "citys",
			"socialid", "child_growth_list", "listvalues", "banner", "install", "getinvolve", "getinvolve__video",
			"getinvolve__articles", "get_sections", "get_shop_url", "subscription/state"));
	private static final Pattern INDEXED = Pattern.compile("(.+)\\[(\\d+)\\]");
	private static final Pattern LINK = Pattern.compile("https?://\\S+");

	/** A refused request: answered with status "error" and this message. */
	static class Bad extends Exception {
		Bad(String message) { super(message); }
	}

	static class User {
		final JSONObject f = new JSONObject(); // the profile keys as the profile answer gives them
		String pass, social, regId;
		final Set<Integer> homes = new LinkedHashSet<>(), read = new HashSet<>();
		final Set<String> banned = new HashSet<>();
		final List<JSONObject> promos = new ArrayList<>();
		String id() { return f.optString("ID"); }
	}

	static class Kid {
		final JSONObject f = new JSONObject(); // the KIDS keys of the profile answer
		String owner;
		final Map<String, Integer> shared = new LinkedHashMap<>(); // user id -> kinship
	}

	static class Chat {
		int id, attached = -1;
		String title = "", owner = "", icon = "", topic;
		boolean priv;
		final Set<String> members = new LinkedHashSet<>(), ntf = new HashSet<>(), push = new HashSet<>();
		final Map<String, Integer> viewed = new HashMap<>();
		final List<JSONObject> messages = new ArrayList<>();
		final Map<Integer, Set<String>> hidden = new HashMap<>(); // message id -> users who disabled it
	}

	private final HttpServer http;
	private final JSONObject ref;
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Kid> kids = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> events = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> homes = new LinkedHashMap<>();
	private final Map<Integer, Chat> chats = new LinkedHashMap<>();
	private final Set<String> installs = new HashSet<>(), hiddenFeed = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	private StubServer(int port) throws IOException, JSONException {
		try (InputStream in = StubServer.class.getResourceAsStream("reference.json")) {
			ref = new JSONObject(read(in));
		}
		JSONArray a = ref.getJSONArray("maternity_homes");
		for (int i = 0; i < a.length(); i++) homes.put(a.getJSONObject(i).getInt("ID"), a.getJSONObject(i));
		a = ref.getJSONArray("chats");
		for (int i = 0; i < a.length(); i++) {
			Chat c = new Chat();
			c.id = a.getJSONObject(i).getInt("ID");
			c.title = a.getJSONObject(i).getString("UF_CHAT_TITLE");
			c.icon = a.getJSONObject(i).getString("UF_CHAT_ICON");
			chats.put(c.id, c);
		}
		JSONObject im = ref.getJSONObject("images");
		for (Iterator<String> it = im.keys(); it.hasNext(); ) {
			String k = it.next();
			images.put(k, Base64.getMimeDecoder().decode(im.getString(k)));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on a free port. */
	public static StubServer start() {
		return start(0);
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Address for the branovex.server property, e.g. http://127.0.0.1:PORT. */
	public String baseUrl() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** Starts on the port given as the first argument (0 or none: a free one) and blocks. */
	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stub server at " + s.baseUrl() + " (start the app with -Dbranovex.server=" + s.baseUrl() + ")");
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			Map<String, String> p = params(ex);
			String key = route(path.replaceFirst("^/api(?=/)", ""), p);
			String html = path.startsWith("/page/") ? page(path.substring(6), p, base) : null;
			if (images.containsKey(path)) {
				body = images.get(path);
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (html != null) {
				body = html.getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (key == null) {
				code = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else {
				Object out;
				try {
					out = call(key, p, base);
				} catch (Bad e) {
					out = err(e.getMessage());
				}
				if (out instanceof String) type = "text/plain; charset=utf-8";
				body = (out instanceof String ? out : esc(out)).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			type = "application/json; charset=utf-8";
			body = ("{\"status\":\"error\",\"message\":" + JSONObject.quote("Ошибка сервера: " + e) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Query string and form body alike; "_method" tells which HTTP method carried them. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String body = read(ex.getRequestBody());
		for (String s : new String[]{ex.getRequestURI().getRawQuery(), body})
			if (s != null)
				for (String kv : s.split("&")) {
					int i = kv.indexOf('=');
					if (!kv.isEmpty()) p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
				}
		p.put("_method", ex.getRequestMethod());
		return p;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		return out.toString("UTF-8");
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // not valid URL encoding (e.g. the literal %1$s the app sends unformatted): taken as is
		}
	}

	/** The dispatch key: the path below /android/v2/, or the action, or the profile/citys/socialid switch. */
	private static String route(String path, Map<String, String> p) {
		String v2 = "/android/v2/";
		if (path.startsWith(v2) && path.length() > v2.length()) return path.substring(v2.length()).replaceAll("/+$", "");
		if (path.equals("/blog/get_sections.php")) return "get_sections";
		if (!path.equals("/android/user.php") && !path.equals("/android/reference.php") && !path.equals(v2)) return null;
		if (p.containsKey("action")) return p.get("action");
		if (p.containsKey("profile")) return "profile";
		if (p.containsKey("citys")) return "citys";
		if (p.containsKey("socialid")) return "socialid";
		return "";
	}

	/**
	 * The app's parsers URL-decode every string they read, so "%" and "+" are escaped; keys
	 * starting with "_" are the server's own and are left out.
	 */
	private static Object esc(Object o) throws JSONException {
		if (o instanceof String) return ((String) o).replace("%", "%25").replace("+", "%2B");
		if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o, r = new JSONArray();
			for (int i = 0; i < a.length(); i++) r.put(esc(a.get(i)));
			return r;
		}
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o, r = new JSONObject();
			for (Iterator<String> it = j.keys(); it.hasNext(); ) {
				String k = it.next();
				if (!k.startsWith("_")) r.put(k, esc(j.get(k)));
			}
			return r;
		}
		return o;
	}

	private String page(String name, Map<String, String> p, String base) throws JSONException {
		String title = ref.getJSONObject("pages").optString(name, null), text = "";
		if (name.equals("article")) {
			JSONObject a = find(ref.getJSONArray("articles"), "article_id", num(p, "id", -1));
			if (a == null) return null;
			title = a.getString("title");
			text = "<p>" + a.getString("body") + "</p>";
		} else if (name.equals("section")) {
			JSONObject s = find(ref.getJSONArray("sections"), "ID", num(p, "id", -1));
			if (s == null) return null;
			title = s.getString("NAME");
			JSONArray a = ref.getJSONArray("articles");
			for (int i = 0; i < a.length(); i++)
				if (a.getJSONObject(i).getInt("section_id") == s.getInt("ID"))
					text += "<p><a href=\"" + base + "/page/article?id=" + a.getJSONObject(i).getInt("article_id") + "\">" + a.getJSONObject(i).getString("title") + "</a></p>";
		}
		return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + text + "</body></html>";
	}

	// ------------------------------------------------------------------ dispatcher

	private Object call(String key, Map<String, String> p, String base) throws Exception {
		User u = users.get(sessions.get(p.get("phpsessid")));
		if (u == null && !OPEN.contains(key)) throw new Bad("Необходимо войти в приложение");
		Object[] ev = EVENT_ACTIONS.get(key);
		if (ev != null) return event(u, (String[]) ev[0], (Integer) ev[1], p);
		switch (key) {
			// ---- accounts
			case "auth": {
				User x = byEmail(p.get("login"));
				need(x != null && x.pass.equals(p.get("uidh")), "Неверный e-mail или пароль");
				if (p.containsKey("registrationId")) x.regId = p.get("registrationId");
				return ok().put("phpsessid", session(x));
			}
			case "reg": {
				String email = str(p, "EMAIL").trim();
				need(isEmail(email), "Укажите правильный e-mail");
				need(byEmail(email) == null, "Пользователь с таким e-mail уже зарегистрирован");
				int city = num(p, "CITY_ID", -1);
				need(city < 0 || city(city) != null, "Город не найден");
				User x = newUser(email);
				x.f.put("NAME", str(p, "NAME")).put("PERSONAL_GENDER", str(p, "PERSONAL_GENDER"));
				setCity(x, city);
				x.regId = p.get("registrationId");
				x.pass = random("abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
				return ok("Пароль для входа: " + x.pass).put("phpsessid", session(x));
			}
			case "rem": {
				User x = byEmail(p.get("login"));
				need(x != null, "Пользователь с таким e-mail не найден");
				x.pass = random("abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
				return ok("Новый пароль: " + x.pass);
			}
			case "social": {
				need(!str(p, "user_id").isEmpty() && !str(p, "social_id").isEmpty(), "Нет данных социальной сети");
				String social = str(p, "social_id") + ":" + str(p, "user_id"), email = str(p, "param5").trim();
				User x = null;
				for (User y : users.values()) if (social.equals(y.social)) x = y;
				if (x == null) x = byEmail(email);
				if (x == null) {
					x = newUser(isEmail(email) ? email : "");
					x.pass = random("abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
					String[] fio = str(p, "param1").trim().split(" +", 3);
					x.f.put("NAME", fio[0]).put("LAST_NAME", fio.length > 1 ? fio[1] : "").put("SECOND_NAME", fio.length > 2 ? fio[2] : "")
							.put("PERSONAL_GENDER", str(p, "param2")).put("PERSONAL_BIRTHDAY", str(p, "param3"))
							.put("PERSONAL_MOBILE", str(p, "param7"));
					JSONArray c = ref.getJSONArray("cities");
					for (int i = 0; i < c.length(); i++)
						if (c.getJSONObject(i).getString("name").equalsIgnoreCase(str(p, "param4").trim())) setCity(x, c.getJSONObject(i).getInt("id"));
				}
				x.social = social;
				if (p.containsKey("registrationId")) x.regId = p.get("registrationId");
				return ok().put("phpsessid", session(x));
			}
			case "profile":
				return profile(u);
			case "update": {
				String email = p.containsKey("EMAIL") ? str(p, "EMAIL").trim() : null;
				if (email != null) need(isEmail(email) && (byEmail(email) == null || byEmail(email) == u), "Этот e-mail указан неверно или уже занят");
				if (p.containsKey("PASSWORD")) {
					need(u.pass.equals(p.get("OLD_PASSWORD")), "Неверный текущий пароль");
					need(!str(p, "PASSWORD").isEmpty() && p.get("PASSWORD").equals(p.get("CONFIRM_PASSWORD")), "Пароли не совпадают");
				}
				need(str(p, "PERSONAL_BIRTHDAY").isEmpty() || date(p.get("PERSONAL_BIRTHDAY")) != null, "Неверная дата рождения");
				need(!p.containsKey("UF_CITY_ID") || city(num(p, "UF_CITY_ID", -1)) != null, "Город не найден");
				need(!p.containsKey("KINSHIP") || listName("kinship", num(p, "KINSHIP", -1)) != null, "Неизвестная степень родства");
				if (email != null) u.f.put("EMAIL", email);
				if (p.containsKey("PASSWORD")) u.pass = p.get("PASSWORD");
				if (p.containsKey("UF_CITY_ID")) setCity(u, num(p, "UF_CITY_ID", -1));
				if (p.containsKey("KINSHIP")) u.f.put("UF_KINSHIP", num(p, "KINSHIP", -1));
				if (p.containsKey("UF_ANDROID_REG_ID")) u.regId = p.get("UF_ANDROID_REG_ID");
				for (String[] kv : new String[][]{{"NAME", "NAME"}, {"LAST_NAME", "LAST_NAME"}, {"SECOND_NAME", "SECOND_NAME"}, {"POL", "PERSONAL_GENDER"},
						{"PERSONAL_GENDER", "PERSONAL_GENDER"}, {"PERSONAL_MOBILE", "PERSONAL_MOBILE"}, {"PERSONAL_BIRTHDAY", "PERSONAL_BIRTHDAY"}})
					if (p.containsKey(kv[0])) u.f.put(kv[1], p.get(kv[0]));
				return ok("Данные сохранены");
			}
			case "savephoto":
				need(p.containsKey("file"), "Нет изображения");
				u.f.put("PERSONAL_PHOTO", saveImage(p.get("file"), "avatar"));
				return ok("Фотография сохранена");
			case "install":
				need(!str(p, "registrationId").isEmpty(), "Нет идентификатора установки");
				installs.add(p.get("registrationId"));
				return ok();
			case "users": {
				JSONArray a = new JSONArray();
				for (String id : str(p, "ids").split(",")) {
					User x = users.get(id.trim());
					if (x == null) continue;
					JSONArray ks = new JSONArray();
					for (Kid k : kids.values())
						if (k.owner.equals(x.id())) ks.put(new JSONObject().put("BIRTH_DATE", k.f.getString("BIRTH_DATE")).put("SEX", "M".equals(k.f.getString("POL")) ? 1 : 0));
					a.put(new JSONObject().put("ID", x.id()).put("NAME", fullName(x)).put("PHOTO", abs(base, x.f.getString("PERSONAL_PHOTO")))
							.put("CITY_ID", x.f.getInt("UF_CITY_ID")).put("CITY", x.f.getString("UF_CITY")).put("PREGNANCY_WEEK", x.f.getInt("PREGNANCY_WEEK"))
							.put("MATERNITY_HOMES", homesOf(x)).put("KIDS", ks));
				}
				return ok().put("users", a);
			}
			// ---- children
			case "addchild":
			case "editchild": {
				boolean add = key.equals("addchild");
				Kid k = add ? new Kid() : kid(u, p.get("id"));
				need(k != null, "Ребёнок не найден");
				need(!str(p, "NAME").trim().isEmpty() || !(add || p.containsKey("NAME")), "Укажите имя ребёнка");
				need(str(p, "BIRTH_DATE").isEmpty() || date(p.get("BIRTH_DATE")) != null, "Неверная дата рождения");
				for (String f : new String[]{"NAME", "BIRTH_DATE", "GROWTH", "POL", "HEIGHT", "WEIGHT", "APGAR1", "APGAR2", "PHOTO"})
					k.f.put(f, p.containsKey(f) && !f.equals("PHOTO") ? p.get(f) : k.f.optString(f));
				if (p.containsKey("PHOTO")) k.f.put("PHOTO", saveImage(p.get("PHOTO"), "kid"));
				if (add) {
					k.owner = u.id();
					k.f.put("ID", String.valueOf(nextId++));
					kids.put(k.f.getString("ID"), k);
					u.f.put("PREGNANCY_WEEK", -1); // a born child ends the pregnancy
				}
				return ok().put("ID", k.f.getString("ID")).put("url", k.f.getString("PHOTO")).put("pregnancy", Math.max(0, u.f.getInt("PREGNANCY_WEEK")));
			}
			case "sharechild": {
				Kid k = kids.get(p.get("ID"));
				need(k != null && k.owner.equals(u.id()), "Ребёнок не найден");
				User x = byEmail(p.get("login"));
				need(x != null, "Пользователь с таким e-mail не найден");
				need(x != u, "Нельзя открыть доступ самому себе");
				need(listName("kinship", num(p, "kinship", -1)) != null, "Неизвестная степень родства");
				k.shared.put(x.id(), num(p, "kinship", -1));
				return ok("Доступ открыт пользователю " + x.f.getString("EMAIL"));
			}
			case "delsharechild": {
				Kid k = kid(u, p.get("kid_id"));
				String who = str(p, "user_id");
				need(k != null && k.shared.containsKey(who), "Доступ не найден");
				need(k.owner.equals(u.id()) || who.equals(u.id()), "Недостаточно прав");
				k.shared.remove(who);
				return ok();
			}
			case "addpregnancyweek": {
				int w = num(p, "week", -2);
				need(w == -1 || (w >= 1 && w <= 42), "Неверный срок беременности");
				u.f.put("PREGNANCY_WEEK", w);
				return ok();
			}
			case "maternity_home/list": {
				int city = num(p, "city", -1);
				JSONArray a = new JSONArray();
				for (int id : homes.keySet()) if (city < 0 || homes.get(id).getInt("CITY") == city) a.put(homeJson(id));
				return ok().put("maternity_homes", a);
			}
			case "maternity_home/create": {
				int city = num(p, "city", -1);
				String name = str(p, "name").trim();
				need(city(city) != null, "Город не найден");
				need(!name.isEmpty(), "Укажите название роддома");
				for (Map.Entry<Integer, JSONObject> e : homes.entrySet())
					if (e.getValue().getInt("CITY") == city && e.getValue().getString("NAME").equalsIgnoreCase(name)) return ok().put("id", e.getKey());
				int id = nextId++;
				homes.put(id, new JSONObject().put("ID", id).put("NAME", name).put("CITY", city));
				return ok().put("id", id);
			}
			case "user/maternity_home/add":
				need(homes.containsKey(num(p, "id", -1)), "Роддом не найден");
				u.homes.add(num(p, "id", -1));
				return ok();
			case "user/maternity_home/delete":
				need(u.homes.remove(num(p, "id", -1)), "Роддом не найден в профиле");
				return ok();
			// ---- reference data
			case "citys":
				return ref.getJSONArray("cities");
			case "child_growth_list":
				return ok().put("growths", ref.getJSONArray("growths"));
			case "listvalues": {
				JSONArray a = ref.getJSONObject("listvalues").optJSONArray(str(p, "type"));
				need(a != null, "Неизвестный справочник");
				return new JSONObject().put("values", a);
			}
			case "getmesure":
				return new JSONObject().put("mesure", ref.getJSONArray("mesure"));
			case "get_grafts":
			case "getweaningfood": {
				need(kid(u, p.get("id")) != null, "Ребёнок не найден");
				String k = key.equals("get_grafts") ? "grafts" : "weaningfood";
				return new JSONObject().put(k, ref.getJSONArray(k));
			}
			case "banner": {
				JSONObject b = ref.getJSONObject("banners").optJSONObject(str(p, "type"));
				return b == null ? new JSONObject() : new JSONObject(b.toString()).put("picture", abs(base, b.getString("picture"))).put("link", abs(base, b.getString("link")));
			}
			case "socialid":
				return base + "/page/social?socialid=" + URLEncoder.encode(str(p, "socialid"), "UTF-8");
			// ---- promo codes, subscription, shop
			case "promocode/list": {
				JSONArray a = new JSONArray();
				for (JSONObject pc : u.promos) a.put(new JSONObject(pc.toString()).put("status", promoStatus(pc)));
				return ok().put("promocodes", a);
			}
			case "promocode/generate": {
				JSONObject s = find(ref.getJSONArray("promocode_sums"), "id", num(p, "sumId", -1));
				need(s != null, "Неизвестный номинал промокода");
				int ball = u.f.getInt("UF_BALL"), cost = s.getInt("points");
				need(ball >= cost, "Недостаточно баллов: нужно " + cost + ", есть " + ball);
				u.f.put("UF_BALL", ball - cost);
				Calendar c = Calendar.getInstance();
				String created = fmt(c.getTime(), 2);
				c.add(Calendar.DAY_OF_MONTH, ref.getInt("promocode_days"));
				u.promos.add(new JSONObject().put("summ", s.getInt("summ")).put("code", random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8))
						.put("dateCreate", created).put("activeTo", fmt(c.getTime(), 2)).put("status", "active"));
				return ok("Промокод создан");
			}
			case "promocode/delete": {
				JSONObject found = null;
				for (JSONObject pc : u.promos) if (pc.getString("code").equals(p.get("code"))) found = pc;
				need(found != null, "Промокод не найден");
				u.promos.remove(found);
				return ok();
			}
			case "get_shop_url":
				return ok().put("data", base + "/page/shop");
			case "subscription/buy":
				return ok().put("url", base + "/page/subscription");
			case "subscription/state": {
				JSONObject s = ref.getJSONObject("subscription"); // always unpaid: no purchase is ever active
				return ok(s.getString("message")).put("state", s.getInt("state")).put("messageQuestion", s.getString("messageQuestion"));
			}
			case "subscription/add":
				throw new Bad("Покупка не подтверждена магазином приложений");
			case "subscription/set":
				return ok("Состояние подписки сброшено");
			// ---- feed content
			case "getinvolve": {
				String who = (u != null ? u.id() : str(p, "registrationId")) + ":" + str(p, "id") + ":";
				int eid = num(p, "eid", -1);
				JSONArray a = new JSONArray(), src = ref.getJSONArray("involvement");
				for (int i = 0; i < src.length(); i++) {
					JSONObject o = src.getJSONObject(i);
					if ((eid < 0 || o.getInt("id") == eid) && !hiddenFeed.contains(who + o.getInt("id")))
						a.put(new JSONObject(o.toString()).put("url", abs(base, o.getString("url"))));
				}
				return ok().put("involvement", a);
			}
			case "involve_del":
				need(kid(u, p.get("id")) != null, "Ребёнок не найден");
				need(find(ref.getJSONArray("involvement"), "id", num(p, "eid", -1)) != null, "Событие не найдено");
				hiddenFeed.add(u.id() + ":" + p.get("id") + ":" + num(p, "eid", -1));
				return ok();
			case "getinvolve__video": {
				JSONArray a = new JSONArray(), src = ref.getJSONArray("videos");
				for (int i = 0; i < src.length(); i++) {
					JSONObject o = src.getJSONObject(i);
					a.put(new JSONObject(o.toString()).put("video_path", abs(base, o.getString("video_path"))).put("picture", abs(base, o.getString("picture"))));
				}
				return ok().put("involvement", a);
			}
			case "getinvolve__articles": {
				JSONArray a = new JSONArray(), src = ref.getJSONArray("articles");
				for (int i = 0; i < src.length(); i++) {
					JSONObject o = src.getJSONObject(i);
					JSONObject item = new JSONObject(o.toString()).put("picture", abs(base, o.getString("picture")))
							.put("url", base + "/page/article?id=" + o.getInt("article_id"))
							.put("section_name", find(ref.getJSONArray("sections"), "ID", o.getInt("section_id")).getString("NAME"));
					item.remove("body");
					a.put(item);
				}
				return ok().put("involvement", a);
			}
			case "points__add": {
				need("article".equals(p.get("type")), "Неизвестный тип начисления");
				int id = num(p, "article_id", -1);
				need(find(ref.getJSONArray("articles"), "article_id", id) != null, "Статья не найдена");
				if (!u.read.add(id)) return ok("Баллы за эту статью уже начислены");
				u.f.put("UF_BALL", u.f.getInt("UF_BALL") + ref.getInt("article_points"));
				return ok("Начислено баллов: " + ref.getInt("article_points"));
			}
			case "set__event__show_in_feed": {
				JSONObject e = events.get(num(p, "event_id", -1));
				need(e != null && e.getString("_type").equals(p.get("event_type")) && e.getString("_kid").equals(p.get("child_id"))
						&& kid(u, e.getString("_kid")) != null, "Событие не найдено");
				e.put("show_in_feed", "0".equals(p.get("show")) ? 0 : 1);
				return ok();
			}
			case "get_sections": {
				JSONArray a = new JSONArray(), src = ref.getJSONArray("sections");
				for (int i = 0; i < src.length(); i++)
					a.put(new JSONObject(src.getJSONObject(i).toString()).put("URL", base + "/page/section?id=" + src.getJSONObject(i).getInt("ID")));
				return ok().put("sections", a);
			}
			case "getchatbyblog": {
				JSONObject a = find(ref.getJSONArray("articles"), "article_id", num(p, "id", -1));
				return ok().put("id", a == null ? -1 : topicChat("article:" + a.getInt("article_id"), a.getString("title")));
			}
			case "get_chat_by_blog_section_id": {
				JSONObject s = find(ref.getJSONArray("sections"), "ID", num(p, "id", -1));
				return ok().put("id", s == null ? -1 : topicChat("section:" + s.getInt("ID"), s.getString("NAME")));
			}
			// ---- chat
			case "chat_list": {
				boolean my = "Y".equals(p.get("myChat")), last = "Y".equals(p.get("add_last_message"));
				JSONArray a = new JSONArray();
				for (Chat c : chats.values()) if (c.members.contains(u.id()) || (!my && !c.priv)) a.put(chatJson(c, u, base, last));
				return ok().put("chats", a);
			}
			case "chat_message_list": {
				Chat c = chat(u, p);
				int from = num(p, "ID", 0);
				JSONArray a = new JSONArray();
				for (JSONObject m : visible(c, u)) if (m.getInt("ID") > from) a.put(m);
				return ok().put("messages", a);
			}
			case "chat_message_add": {
				Chat c = chat(u, p);
				// the app URL-encodes MESSAGE itself before Volley form-encodes the POST body
				String text = "POST".equals(p.get("_method")) ? dec(str(p, "MESSAGE")) : str(p, "MESSAGE"), photo = p.get("photo");
				need(!text.trim().isEmpty() || photo != null, "Пустое сообщение");
				for (String id : c.members) need(!c.priv || !users.get(id).banned.contains(u.id()), "Пользователь ограничил общение с вами");
				int reply = num(p, "REPLY_MID", -1);
				if (reply > 0) message(c, reply);
				if (!c.members.contains(u.id())) join(c, u);
				Matcher link = LINK.matcher(text);
				JSONObject m = new JSONObject().put("ID", nextId++).put("UF_CHAT_MESSAGE", text).put("UF_CHAT_USER_ID", u.id())
						.put("UF_CHAT_MESSAGE_DT", fmt(new Date(), 0)).put("UF_REPLY_MESSAGE_ID", reply)
						.put("UF_CHAT_PHOTO", photo == null ? "" : saveImage(photo, "chat")).put("UF_URL_LINK", link.find() ? link.group() : "")
						.put("SMILES", new JSONArray());
				c.messages.add(m);
				c.viewed.put(u.id(), m.getInt("ID"));
				return ok().put("id", m.getInt("ID"));
			}
			case "chat_message_del": {
				Chat c = chat(u, p);
				JSONObject m = message(c, num(p, "MID", -1));
				need(m.getString("UF_CHAT_USER_ID").equals(u.id()) || admin(c, u), "Удалить можно только своё сообщение");
				c.messages.remove(m);
				if (c.attached == m.getInt("ID")) c.attached = -1;
				return ok();
			}
			case "chat/set/disabled": {
				Chat c = chat(u, p);
				c.hidden.computeIfAbsent(message(c, num(p, "MID", -1)).getInt("ID"), x -> new HashSet<>()).add(u.id());
				return ok();
			}
			case "chat_attached_message_add":
			case "chat_attached_message_del": {
				Chat c = chat(u, p);
				need(c.members.contains(u.id()), "Вы не участник чата");
				int mid = message(c, num(p, "MID", -1)).getInt("ID");
				need(key.endsWith("add") || c.attached == mid, "Сообщение не закреплено");
				c.attached = key.endsWith("add") ? mid : -1;
				return ok();
			}
			case "chat_message_smile__add": {
				Chat c = chat(u, p);
				JSONArray smiles = message(c, num(p, "MID", -1)).getJSONArray("SMILES");
				String smile = str(p, "SMILE");
				need(!smile.isEmpty(), "Нет смайла");
				for (int i = 0; i < smiles.length(); i++)
					if (smiles.getJSONObject(i).getString("_uid").equals(u.id()) && smiles.getJSONObject(i).getString("UF_SMILE_UNICODE").equals(smile)) return ok();
				smiles.put(new JSONObject().put("UF_SMILE_UNICODE", smile).put("_uid", u.id()));
				return ok();
			}
			case "chat_create": {
				User x = users.get(str(p, "CHAT_TT_UID"));
				need(x != null && x != u, "Пользователь не найден");
				for (Chat c : chats.values()) if (c.priv && c.members.contains(u.id()) && c.members.contains(x.id())) return ok().put("id", c.id);
				need(!x.banned.contains(u.id()), "Пользователь ограничил общение с вами");
				Chat c = new Chat();
				c.id = nextId++;
				c.priv = true;
				c.owner = u.id();
				join(c, u);
				join(c, x);
				chats.put(c.id, c);
				return ok().put("id", c.id);
			}
			case "chat_user_add": {
				Chat c = chat(u, p);
				need(!c.priv, "В личный чат нельзя вступить");
				join(c, u);
				return ok();
			}
			case "chat_user_del": {
				Chat c = chat(u, p);
				need(c.members.remove(u.id()), "Вы не участник чата");
				c.ntf.remove(u.id());
				c.push.remove(u.id());
				return ok();
			}
			case "chat_n_user_add":
			case "chat_n_user_del":
			case "chat_push_user_add":
			case "chat_push_user_del": {
				Chat c = chat(u, p);
				Set<String> s = key.startsWith("chat_n_") ? c.ntf : c.push;
				if (key.endsWith("add")) s.add(u.id());
				else s.remove(u.id());
				return ok();
			}
			case "chat/set_last_viewed": {
				Chat c = chat(u, p);
				c.viewed.merge(u.id(), message(c, num(p, "MID", -1)).getInt("ID"), Math::max);
				return ok();
			}
			case "chat_user_ban_status":
				return ok().put("value", u.banned.contains(str(p, "UID")) ? "Y" : "N");
			case "chat_user_ban":
				need(users.containsKey(str(p, "UID")) && !str(p, "UID").equals(u.id()), "Пользователь не найден");
				u.banned.add(str(p, "UID"));
				return ok();
			case "chat_user_unban":
				need(u.banned.remove(str(p, "UID")), "Пользователь не заблокирован");
				return ok();
		}
		throw new Bad("Неизвестное действие: " + key);
	}

	// ------------------------------------------------------------------ events

	/** op: 1 add, 2 edit, 3 delete, 4 get (the columns of EVENT_TYPES). */
	private Object event(User u, String[] t, int op, Map<String, String> p) throws Exception {
		boolean tooth = t[0].equals("tooth");
		if (op == 1 || op == 4) {
			Kid k = kid(u, p.get("id"));
			need(k != null, "Ребёнок не найден");
			String kidId = k.f.getString("ID");
			if (op == 4) return listEvents(t, kidId, num(p, "eid", -1));
			JSONObject r = record(t, p);
			List<JSONObject> list = new ArrayList<>();
			if (!tooth) list.add(r);
			else {
				need("1".equals(r.optString("jaw")) || "2".equals(r.optString("jaw")), "Неверная челюсть");
				JSONArray teeth = r.getJSONArray("_teeth");
				for (int i = 0; i < teeth.length(); i++) {
					JSONObject o = teeth.getJSONObject(i);
					list.add(o.put("jaw", r.getString("jaw")).put("_date", o.optString("toothdate")));
				}
			}
			need(!list.isEmpty(), "Нет данных события");
			int first = -1;
			for (JSONObject e : list) {
				need(date(e.optString("_date")) != null, "Не указана дата события");
				e.put("id", nextId).put("_kid", kidId).put("_type", t[0]).put("show_in_feed", 1);
				events.put(nextId, e);
				if (first < 0) first = nextId;
				nextId++;
			}
			return ok().put("id", first);
		}
		int id = num(p, tooth ? "teeth_id" : "id", -1);
		JSONObject old = events.get(id);
		need(old != null && old.getString("_type").equals(t[0]) && kid(u, old.getString("_kid")) != null, "Событие не найдено");
		if (op == 3) {
			events.remove(id);
			return ok();
		}
		JSONObject r = record(t, p);
		for (String k : new String[]{"id", "_kid", "_type", "show_in_feed", "jaw"}) if (old.has(k)) r.put(k, old.get(k));
		need(date(r.optString("_date")) != null, "Не указана дата события");
		events.put(id, r);
		return ok();
	}

	/** One stored event from the add/edit parameters, in the shape the get answer gives it. */
	private JSONObject record(String[] t, Map<String, String> p) throws Exception {
		String type = t[0];
		JSONObject r = new JSONObject();
		Map<String, TreeMap<Integer, String>> ix = new HashMap<>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			String k = e.getKey(), v = e.getValue();
			if (k.startsWith("_") || k.equals("action") || k.equals("phpsessid") || k.equals("id") || k.equals("teeth_id")) continue;
			Matcher m = INDEXED.matcher(k);
			String name = m.matches() ? m.group(1) : k;
			need(!name.endsWith("date") || v.isEmpty() || date(v) != null, "Неверная дата: " + v);
			if (m.matches()) ix.computeIfAbsent(name, x -> new TreeMap<>()).put(Integer.valueOf(m.group(2)), v);
			else r.put(RENAMED.getOrDefault(type + "." + k, k), v);
		}
		r.put("_date", r.optString(t[6]));
		switch (type) {
			case "breastfeeding": {
				JSONArray periods = rows(ix, "startdate", "enddate", "breastside");
				r.put("period", periods).put("_date", periods.length() > 0 ? periods.getJSONObject(0).optString("startdate") : "");
				break;
			}
			case "weaning": {
				JSONArray dishes = rows(ix, "food", "title", "quantity", "mesure", "mesuretitle");
				// A dish picked from the list (by id) is answered with its name too, which the app reads as "title".
				for (int i = 0; i < dishes.length(); i++) {
					JSONObject d = dishes.getJSONObject(i), food = find(ref.getJSONArray("weaningfood"), "id", d.optInt("food", -1));
					if (food != null && !d.has("title")) d.put("title", food.getString("name"));
				}
				r.put("weaning", dishes);
				break;
			}
			case "allergy": {
				// A food and a unit picked from the lists (by id) are answered with their names, read as food_name and mesure_name.
				JSONObject food = find(ref.getJSONArray("weaningfood"), "id", r.optInt("food_id", -1)), unit = find(ref.getJSONArray("mesure"), "ID", r.optInt("mesure_id", -1));
				if (food != null && !r.has("food_name")) r.put("food_name", food.getString("name"));
				if (unit != null && !r.has("mesure_name")) r.put("mesure_name", unit.getString("short_name"));
				break;
			}
			case "tooth":
				if (!ix.isEmpty()) r.put("_teeth", rows(ix, "jawside", "toothnum", "toothdate", "toothcomment"));
				break;
			case "vaccine":
			case "analysis": {
				// A graft picked from the list (by id) is answered with its name too, which the app reads as "grafttitle".
				JSONObject graft = type.equals("vaccine") ? find(ref.getJSONArray("grafts"), "id", r.optInt("graft_id", -1)) : null;
				if (graft != null && !r.has("grafttitle")) r.put("grafttitle", graft.getString("name"));
				JSONArray photos = new JSONArray();
				if (ix.containsKey("photo")) for (String b : ix.get("photo").values()) photos.put(saveImage(b, type));
				r.put(type.equals("vaccine") ? "photos" : "photo", photos);
				break;
			}
		}
		if (type.equals("analysis") || type.equals("disease") || type.equals("allergy"))
			r.put(type.equals("allergy") ? "docvisit" : "doctorvisits", rows(ix, "doctorfio", "doctortype", "doctortypetitle", "visitdate"));
		if (type.equals("disease") || type.equals("allergy")) {
			JSONArray tr = rows(ix, "treatmenttitle>title", "treatmenttype>type");
			for (int i = 0; i < tr.length(); i++) {
				JSONArray photos = new JSONArray();
				for (int k = 0; ix.containsKey("treatment_photo" + k); k++) {
					String b = ix.get("treatment_photo" + k).get(tr.getJSONObject(i).getInt("_i"));
					if (b != null) photos.put(saveImage(b, type));
				}
				tr.getJSONObject(i).put("photos", photos);
			}
			r.put("treatment", tr);
		}
		return r;
	}

	/** Indexed parameters name[i] as an array of objects, one per index; "sent>read" renames a key. */
	private static JSONArray rows(Map<String, TreeMap<Integer, String>> ix, String... names) throws JSONException {
		TreeSet<Integer> idx = new TreeSet<>();
		for (String n : names) if (ix.containsKey(n.split(">")[0])) idx.addAll(ix.get(n.split(">")[0]).keySet());
		JSONArray a = new JSONArray();
		for (int i : idx) {
			JSONObject o = new JSONObject().put("_i", i);
			for (String n : names) {
				String[] kv = n.split(">");
				if (ix.containsKey(kv[0]) && ix.get(kv[0]).containsKey(i)) o.put(kv[kv.length - 1], ix.get(kv[0]).get(i));
			}
			a.put(o);
		}
		return a;
	}

	private JSONObject listEvents(String[] t, String kidId, int eid) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : events.values())
			if (e.getString("_type").equals(t[0]) && e.getString("_kid").equals(kidId) && (eid < 0 || e.getInt("id") == eid)) list.add(e);
		list.sort(Comparator.comparing((JSONObject e) -> date(e.optString("_date")), Comparator.nullsFirst(Comparator.naturalOrder())));
		JSONArray a = new JSONArray();
		if (t[0].equals("tooth")) {
			for (int jaw = 1; jaw <= 2; jaw++) {
				JSONArray td = new JSONArray();
				for (JSONObject e : list) if (e.optInt("jaw") == jaw) td.put(new JSONObject(e.toString()).put("teeth_id", e.getInt("id")));
				if (td.length() > 0) a.put(new JSONObject().put("jaw", jaw).put("toothdata", td));
			}
		} else for (JSONObject e : list) a.put(e);
		return ok().put(t[5], a);
	}

	// ------------------------------------------------------------------ helpers

	private static void need(boolean condition, String message) throws Bad {
		if (!condition) throw new Bad(message);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "success");
	}

	private static JSONObject ok(String message) throws JSONException {
		return ok().put("message", message);
	}

	private static JSONObject err(String message) throws JSONException {
		return new JSONObject().put("status", "error").put("message", message);
	}

	private static String str(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static boolean isEmail(String s) {
		return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** A date in one of the app's formats, the whole string matching; null otherwise. */
	private static Date date(String s) {
		for (String f : DATE_FORMATS) {
			SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
			df.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = s == null ? null : df.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) return d;
		}
		return null;
	}

	private static String fmt(Date d, int format) {
		return new SimpleDateFormat(DATE_FORMATS[format], Locale.US).format(d);
	}

	private String random(String alphabet, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		return sb.toString();
	}

	private String session(User u) {
		String sid = random("0123456789abcdef", 26);
		sessions.put(sid, u.id());
		return sid;
	}

	private static String abs(String base, String path) {
		return path == null || path.isEmpty() ? "" : path.startsWith("/") ? base + path : path;
	}

	private static JSONObject find(JSONArray a, String key, int value) throws JSONException {
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optInt(key, Integer.MIN_VALUE) == value) return a.getJSONObject(i);
		return null;
	}

	private JSONObject city(int id) throws JSONException {
		return find(ref.getJSONArray("cities"), "id", id);
	}

	private void setCity(User u, int id) throws JSONException {
		JSONObject c = city(id);
		if (c != null) u.f.put("UF_CITY_ID", id).put("UF_CITY", c.getString("name"));
	}

	private String listName(String type, int id) throws JSONException {
		JSONArray a = ref.getJSONObject("listvalues").optJSONArray(type);
		JSONObject o = a == null ? null : find(a, "id", id);
		return o == null ? null : o.getString("name");
	}

	private User newUser(String email) throws JSONException {
		User x = new User();
		String id = String.valueOf(nextId++);
		x.f.put("ID", id).put("EMAIL", email).put("NAME", "").put("LAST_NAME", "").put("SECOND_NAME", "").put("PERSONAL_GENDER", "")
				.put("PERSONAL_BIRTHDAY", "").put("PERSONAL_MOBILE", "").put("UF_CITY_ID", -1).put("UF_CITY", "").put("PERSONAL_PHOTO", "")
				.put("UF_BALL", ref.getInt("start_points")).put("UF_KINSHIP", -1).put("PREGNANCY_WEEK", -1);
		users.put(id, x);
		return x;
	}

	private User byEmail(String email) {
		if (email == null || email.trim().isEmpty()) return null;
		for (User u : users.values()) if (u.f.optString("EMAIL").equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	private static String fullName(User u) {
		return (u.f.optString("NAME") + " " + u.f.optString("LAST_NAME")).trim();
	}

	/** The child with this id if the user owns it or was given access to it. */
	private Kid kid(User u, String id) {
		Kid k = id == null ? null : kids.get(id);
		return k != null && (k.owner.equals(u.id()) || k.shared.containsKey(u.id())) ? k : null;
	}

	private JSONObject profile(User u) throws JSONException {
		JSONObject r = ok();
		for (Iterator<String> it = u.f.keys(); it.hasNext(); ) {
			String k = it.next();
			r.put(k, u.f.get(k));
		}
		double budget = 0;
		for (JSONObject pc : u.promos) if (promoStatus(pc).equals("active")) budget += pc.getInt("summ");
		String kinship = listName("kinship", u.f.getInt("UF_KINSHIP"));
		r.put("KINSHIP_NAME", kinship == null ? "" : kinship).put("BUDGET", budget).put("MATERNITY_HOMES", homesOf(u));
		JSONArray ks = new JSONArray();
		for (Kid k : kids.values()) {
			if (kid(u, k.f.getString("ID")) == null) continue;
			JSONArray shared = new JSONArray();
			List<String> ids = new ArrayList<>(k.shared.keySet());
			ids.add(0, k.owner);
			for (String id : ids) {
				User s = users.get(id);
				if (!id.equals(u.id()))
					shared.put(new JSONObject().put("ID", id).put("NAME", s.f.getString("NAME")).put("LAST_NAME", s.f.getString("LAST_NAME"))
							.put("PERSONAL_PHOTO", s.f.getString("PERSONAL_PHOTO")));
			}
			ks.put(new JSONObject(k.f.toString()).put("SHARED_FOR", shared));
		}
		return r.put("KIDS", ks);
	}

	private JSONObject homeJson(int id) throws JSONException {
		JSONObject h = homes.get(id), c = city(h.getInt("CITY"));
		return new JSONObject().put("ID", id).put("NAME", h.getString("NAME")).put("CITY", h.getInt("CITY")).put("CITY_NAME", c == null ? "" : c.getString("name"));
	}

	private JSONArray homesOf(User u) throws JSONException {
		JSONArray a = new JSONArray();
		for (int id : u.homes) a.put(homeJson(id));
		return a;
	}

	private static String promoStatus(JSONObject pc) throws JSONException {
		Date to = date(pc.getString("activeTo"));
		return pc.getString("status").equals("active") && to != null && to.getTime() + 24 * 3600 * 1000L < System.currentTimeMillis() ? "expired" : pc.getString("status");
	}

	private String saveImage(String base64, String kind) throws Bad {
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new Bad("Неверное изображение");
		}
		need(b.length > 0, "Пустое изображение");
		String path = "/upload/" + kind + "/" + (nextId++) + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
		images.put(path, b);
		return path;
	}

	// ------------------------------------------------------------------ chat helpers

	/** The chat of the CID parameter, if the user may see it (any public chat, or a private one the user is in). */
	private Chat chat(User u, Map<String, String> p) throws Bad {
		Chat c = chats.get(num(p, "CID", -1));
		need(c != null && (!c.priv || c.members.contains(u.id())), "Чат не найден");
		return c;
	}

	private static JSONObject message(Chat c, int id) throws Bad {
		for (JSONObject m : c.messages) if (m.optInt("ID") == id) return m;
		throw new Bad("Сообщение не найдено");
	}

	private static List<JSONObject> visible(Chat c, User u) throws JSONException {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject m : c.messages) if (!c.hidden.getOrDefault(m.getInt("ID"), new HashSet<>()).contains(u.id())) r.add(m);
		return r;
	}

	private static boolean admin(Chat c, User u) {
		return !c.priv && c.owner.equals(u.id());
	}

	private static void join(Chat c, User u) {
		c.members.add(u.id());
		c.ntf.add(u.id());
		c.push.add(u.id());
	}

	private int topicChat(String topic, String title) {
		for (Chat c : chats.values()) if (topic.equals(c.topic)) return c.id;
		Chat c = new Chat();
		c.id = nextId++;
		c.topic = topic;
		c.title = title;
		c.icon = "/upload/ref/chat.png";
		chats.put(c.id, c);
		return c.id;
	}

	private JSONObject chatJson(Chat c, User u, String base, boolean last) throws JSONException {
		User partner = null;
		if (c.priv) for (String id : c.members) if (!id.equals(u.id())) partner = users.get(id);
		JSONObject o = new JSONObject().put("ID", c.id).put("UF_CHAT_TITLE", partner != null ? fullName(partner) : c.title)
				.put("UF_CHAT_OWNER_ID", c.owner).put("UF_CHAT_USERS", c.members.size()).put("UF_CHAT_TT_UID", partner != null ? partner.id() : "")
				.put("UF_CHAT_NTF", c.ntf.contains(u.id()) ? "Y" : "N").put("UF_CHAT_PUSH", c.push.contains(u.id()) ? "Y" : "N")
				.put("UF_CHAT_ICON", abs(base, partner != null ? partner.f.getString("PERSONAL_PHOTO") : c.icon))
				.put("UF_ATTACH_MESSAGE_ID", c.attached).put("IS_ADMIN", admin(c, u));
		List<JSONObject> ms = visible(c, u);
		int viewed = c.viewed.getOrDefault(u.id(), -1), fresh = 0;
		for (JSONObject m : ms) if (m.getInt("ID") > viewed && !m.getString("UF_CHAT_USER_ID").equals(u.id())) fresh++;
		o.put("LAST_VIEWED_MESSAGE", viewed).put("CNT_NEW_MESSAGES", fresh);
		if (last && !ms.isEmpty()) {
			JSONObject m = ms.get(ms.size() - 1);
			o.put("LAST_MESSAGE", new JSONObject().put("ID", m.getInt("ID")).put("UF_CHAT_MESSAGE", m.getString("UF_CHAT_MESSAGE"))
					.put("UF_CHAT_MESSAGE_DT", m.getString("UF_CHAT_MESSAGE_DT")).put("UF_CHAT_USER_ID", m.getString("UF_CHAT_USER_ID")));
		}
		return o;
	}
}
