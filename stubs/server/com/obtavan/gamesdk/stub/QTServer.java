// Stand-in for the game's server, which can't be had here (see the class comment below).
package com.obtavan.gamesdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the game's server: a JDK HttpServer on 127.0.0.1 speaking the client's protocol
 * (RSA handshake, per-token 3DES bodies and data, gzip replies, {"err","msg","data"} envelope) and
 * answering from an in-memory store seeded from QTServerData.json. Each call is logged to stdout.
 */
public class QTServer {

	/** MQTT broker handed out by /v1/push/init. */
	public static String brokerHost = "127.0.0.1";
	public static int brokerPort = 1883;

	static final String DATA = "QTServerData.json";
	static HttpServer server;
	static ExecutorService pool;
	static String base = "";
	static KeyPair rsa;
	static M db;
	static final Map<String, M> sessions = new HashMap<>();
	static final Map<String, String> codes = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static final List<String> log = Collections.synchronizedList(new ArrayList<>());
	static final SecureRandom rnd = new SecureRandom();
	static final Pattern TAIL = Pattern.compile("(?s)(.*)&(device|area|pre_order)=([^&]*)");

	/** Starts on a free port; returns the base URL. */
	public static String start() {
		return start(0);
	}

	public static synchronized String start(int port) {
		try {
			if (server != null)
				return base;
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsa = g.generateKeyPair();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			InputStream in = QTServer.class.getResourceAsStream(DATA);
			byte[] seed = in != null ? in.readAllBytes()
					: Files.readAllBytes(Paths.get("stubs/server/com/obtavan/gamesdk/stub/" + DATA));
			db = (M) Json.parse(new String(seed, StandardCharsets.UTF_8).replace("{base}", base));
			sessions.clear();
			codes.clear();
			files.clear();
			log.clear();
			server.createContext("/", QTServer::handle);
			server.setExecutor(pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "QTServer");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			return base;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
		}
		server = null;
	}

	public static int getPort() {
		return server == null ? 0 : server.getAddress().getPort();
	}

	public static String getUrl() {
		return base;
	}

	/** The last code /v1/auth/getcode issued for a phone. */
	public static synchronized String getCode(String phone) {
		return codes.get(phone);
	}

	/** Sets the game version the store offers (/v1/basic/upgrade, the upgrade page, the APK). */
	public static synchronized void setVersion(String version) {
		db.put("version", version);
	}

	/** "path err" of every call answered so far. */
	public static List<String> getLog() {
		return new ArrayList<>(log);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("QTServer at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	// ---- HTTP ----

	static void handle(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		try {
			byte[] raw = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/v1/")) {
				Req q = new Req(ex, path, raw);
				String err, text;
				synchronized (QTServer.class) {
					R r = api(q);
					err = r.err;
					Object data = r.data;
					if (r.des && q.s != null)
						data = des(true, q.s.s("key"), Json.str(data));
					text = Json.str(new M().p("err", err).p("msg", r.msg).p("data", data));
				}
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
					gz.write(text.getBytes(StandardCharsets.UTF_8));
				}
				send(ex, "application/json; charset=utf-8", bo.toByteArray());
				note(path + " err=" + err);
			} else {
				byte[] b;
				String type = "text/html; charset=utf-8";
				synchronized (QTServer.class) {
					if (path.startsWith("/img/")) {
						b = image(path);
						type = "image/png";
					} else if (path.startsWith("/apk/")) {
						b = apk(path);
						type = "application/vnd.android.package-archive";
					} else
						b = page(path).getBytes(StandardCharsets.UTF_8);
				}
				send(ex, type, b);
				note("GET " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			note(path + " error " + e);
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void note(String line) {
		log.add(line);
		System.out.println("[QTServer] " + line);
	}

	static void send(HttpExchange ex, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	/** 3DES/ECB/PKCS5 with the first 24 bytes of the client's randkey; Base64 text outside. */
	static String des(boolean enc, String key, String text) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes())));
		if (enc)
			return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		return new String(c.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	/** One request: its session (by X-TOKEN), its body decrypted where it is DES, its k=v pairs. */
	static class Req {
		final String path, body, token, device, appid;
		final HttpExchange ex;
		final byte[] raw;
		final M s;
		final Map<String, String> p = new HashMap<>();

		Req(HttpExchange ex, String path, byte[] raw) {
			this.ex = ex;
			this.path = path;
			this.raw = raw;
			token = h("X-TOKEN");
			device = h("X-DEVICE");
			appid = h("X-APPID");
			s = sessions.get(token);
			String b = new String(raw, StandardCharsets.UTF_8);
			if (s != null && !b.isEmpty() && !b.contains("&") && !isMultipart())
				try {
					b = des(false, s.s("key"), b);
				} catch (Exception plain) {
				}
			body = b;
			if (isMultipart())
				return;
			for (String kv : b.split("&")) {
				int i = kv.indexOf('=');
				if (i <= 0)
					continue;
				String k = kv.substring(0, i);
				if (k.equals("data") || k.equals("gdata")) {
					// data is sent as is and may hold '&': it runs to the end of the body,
					// less the few keys the client appends after it; gdata comes URL-encoded
					String v = b.substring(b.indexOf(kv) + i + 1);
					Matcher m;
					while ((m = TAIL.matcher(v)).matches()) {
						p.put(m.group(2), dec(m.group(3)));
						v = m.group(1);
					}
					p.put(k, k.equals("gdata") ? dec(v) : v);
					break;
				}
				p.put(k, dec(kv.substring(i + 1)));
			}
		}

		String h(String n) {
			String v = ex.getRequestHeaders().getFirst(n);
			return v == null ? "" : v;
		}

		boolean isMultipart() {
			return h("Content-Type").startsWith("multipart/");
		}

		String g(String k) {
			return p.getOrDefault(k, "");
		}

		int i(String k, int d) {
			return num(g(k), d);
		}

		M me() {
			return s == null ? null : user(s.s("uid"));
		}
	}

	static String dec(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	/** A reply: data is sent as JSON, or as DES text of its JSON when des is set. */
	static class R {
		String err = "0", msg = "";
		Object data = "";
		boolean des;
	}

	static R ok(Object data) {
		R r = new R();
		r.data = data;
		return r;
	}

	static R okDes(Object data) {
		R r = ok(data);
		r.des = true;
		return r;
	}

	static R msg(String m) {
		R r = new R();
		r.msg = m;
		return r;
	}

	static R fail(String err, String m) {
		R r = msg(m);
		r.err = err;
		return r;
	}

	// ---- store helpers ----

	/** A JSON object whose values are strings, lists or objects. */
	static class M extends LinkedHashMap<String, Object> {
		M p(String k, Object v) {
			put(k, v);
			return this;
		}

		String s(String k) {
			Object v = get(k);
			return v == null ? "" : v.toString();
		}

		M m(String k) {
			return (M) get(k);
		}
	}

	static List<M> L(String name) {
		return (List<M>) db.computeIfAbsent(name, k -> new ArrayList<M>());
	}

	static M find(String name, String k, String v) {
		for (M m : L(name))
			if (m.s(k).equals(v))
				return m;
		return null;
	}

	static List<M> all(String name, String... kv) {
		List<M> out = new ArrayList<>();
		next: for (M m : L(name)) {
			for (int i = 0; i < kv.length; i += 2)
				if (!m.s(kv[i]).equals(kv[i + 1]))
					continue next;
			out.add(m);
		}
		return out;
	}

	static M add(String name, M m) {
		int max = 0;
		for (M o : L(name))
			max = Math.max(max, num(o.s("id"), 0));
		m.put("id", String.valueOf(max + 1));
		m.putIfAbsent("dtime", now());
		L(name).add(m);
		return m;
	}

	static int num(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return d;
		}
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Epoch seconds as a player reads them. */
	static String time(String secs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(num(secs, 0) * 1000L));
	}

	static void inc(M m, String k, int d) {
		m.put(k, String.valueOf(num(m.s(k), 0) + d));
	}

	static M user(String uid) {
		return find("users", "userid", uid);
	}

	static String face(M u) {
		return u == null ? "" : !u.s("face").isEmpty() ? u.s("face") : base + "/img/face" + u.s("userid") + ".png";
	}

	/** Copies of the items with nickname/face_url of the user in uidKey, newest first, one page. */
	static List<M> page(List<M> items, Req q) {
		List<M> l = new ArrayList<>(items);
		l.sort((a, b) -> num(b.s("id"), 0) - num(a.s("id"), 0));
		String pact = q.g("pact");
		int from = q.i("pfrom", 0), start = Math.max(0, q.i("p", 1) - 1) * 10;
		List<M> out = new ArrayList<>();
		for (M m : l) {
			int id = num(m.s("id"), 0);
			if ((pact.equals("1") && id <= from) || (pact.equals("2") && id >= from))
				continue;
			if (pact.isEmpty() && start-- > 0)
				continue;
			if (out.size() < 10)
				out.add(m);
		}
		return out;
	}

	static M withUser(M item, String uidKey) {
		M u = user(item.s(uidKey)), c = new M();
		c.putAll(item);
		c.p("nickname", u == null ? "" : u.s("nickname")).p("face_url", face(u)).p("sex", u == null ? "" : u.s("sex"));
		return c;
	}

	static M card(M u) {
		return new M().p("userid", u.s("userid")).p("nickname", u.s("nickname")).p("face_url", face(u))
				.p("phone", u.s("phone"));
	}

	static boolean friends(String a, String b) {
		return !all("friends", "uid", a, "fid", b).isEmpty() || !all("friends", "uid", b, "fid", a).isEmpty();
	}

	static List<M> friendsOf(String uid) {
		List<M> out = new ArrayList<>();
		for (M u : L("users"))
			if (friends(uid, u.s("userid")))
				out.add(card(u));
		return out;
	}

	/** Scores of one rank, best first. */
	static List<M> ranked(String rid) {
		List<M> l = all("scores", "rid", rid);
		l.sort((a, b) -> num(b.s("score"), 0) - num(a.s("score"), 0));
		return l;
	}

	static int place(String rid, String uid) {
		List<M> l = ranked(rid);
		for (int i = 0; i < l.size(); i++)
			if (l.get(i).s("uid").equals(uid))
				return i + 1;
		return 0;
	}

	static M rankRow(M sc, int place) {
		M u = user(sc.s("uid"));
		return new M().p("uid", sc.s("uid")).p("nickname", u == null ? "" : u.s("nickname")).p("face_url", face(u))
				.p("place", String.valueOf(place)).p("score", sc.s("score"));
	}

	/** Finds or creates the user of a phone and binds it to the session. */
	static M login(Req q, String phone, String[] isreg) {
		M u = find("users", "phone", phone);
		isreg[0] = u == null ? "2" : "1";
		if (u == null) {
			int id = 10001 + L("users").size();
			while (user(String.valueOf(id)) != null)
				id++;
			u = new M().p("userid", String.valueOf(id)).p("phone", phone).p("nickname", "玩家" + id).p("sex", "0")
					.p("birthday", "").p("sign", "").p("autokey", "ak" + id + "x" + rnd.nextInt(99999)).p("islead", "1")
					.p("istui", "2").p("ucode", "").p("point1", "0").p("tags", new ArrayList<>());
			L("users").add(u);
		}
		q.s.put("uid", u.s("userid"));
		if (all("history", "device", q.device, "uid", u.s("userid")).isEmpty())
			L("history").add(new M().p("device", q.device).p("uid", u.s("userid")));
		return u;
	}

	static M loginData(M u, String isreg) {
		return new M().p("autokey", u.s("autokey")).p("isreg", isreg).p("userid", u.s("userid"))
				.p("islead", u.s("islead")).p("userdata", new M().p("name", u.s("nickname")).p("face", face(u)))
				.p("istui", u.s("istui")).p("ucode", u.s("ucode"));
	}

	// ---- API ----

	static R api(Req q) throws Exception {
		String path = q.path;
		switch (path) {
		case "/v1/basic/pubkey":
			return ok(Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
		case "/v1/basic/handshake": {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
			String kv = new String(c.doFinal(Base64.getMimeDecoder().decode(q.body.trim())), StandardCharsets.UTF_8);
			if (!kv.startsWith("randkey="))
				return fail("1", "bad handshake");
			String token = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
			M s = new M().p("key", dec(kv.substring(8))).p("uid", "");
			sessions.put(token, s);
			R r = ok(new M().p("token", token).p("timestamp", now()).p("time", now()));
			r.data = des(true, s.s("key"), Json.str(r.data));
			return r;
		}
		case "/v1/basic/upgrade": {
			String ver = q.g("version").replaceFirst("^v", "");
			boolean up = compare(db.s("version"), ver) > 0;
			return ok(new M().p("upgrade", up ? "1" : "0").p("url", base + "/web/upgrade/v/" + db.s("version"))
					.p("version", db.s("version")));
		}
		case "/v1/basic/configs":
			return ok(db.m("configs"));
		case "/v1/track/active":
			L("actives").add(new M().p("device", q.device).p("appid", q.appid).p("type", q.g("type")).p("dtime", now()));
			return msg("");
		case "/v1/track/share":
		case "/v1/push/feedback":
			L("tracks").add(new M().p("path", path).p("body", q.body));
			return msg("");
		case "/v1/push/init":
			return ok(List.of(brokerHost, String.valueOf(brokerPort), db.s("beat")));
		case "/v1/push/heartbeat":
			L("beats").add(new M().p("device", q.g("device")).p("topics", q.g("data")).p("dtime", now()));
			return msg("");
		case "/v1/game/popup": {
			List<M> l = all("pops", "pos", q.g("pos"));
			for (M m : l)
				m.put("dtime", now());
			return ok(l);
		}
		}
		if (q.s == null)
			return fail("1001", "token无效，请重新登录");
		M me = q.me();
		switch (path) {
		case "/v1/auth/getcode": {
			String code = String.valueOf(100000 + rnd.nextInt(900000));
			codes.put(q.g("phone"), code);
			return okDes(new M().p("vcode", code));
		}
		case "/v1/auth/loginhistory": {
			List<M> l = new ArrayList<>();
			for (M h : all("history", "device", q.device))
				if (user(h.s("uid")) != null)
					l.add(0, card(user(h.s("uid"))));
			return okDes(l);
		}
		case "/v1/auth/loginverify": {
			M u = find("users", "phone", q.g("phone"));
			List<M> fl = u == null ? new ArrayList<>() : friendsOf(u.s("userid"));
			return okDes(new M().p("isreg", fl.size() > 1 ? "1" : "0").p("countdown", "60").p("flist", fl)
					.p("userid", u == null ? "" : u.s("userid")));
		}
		case "/v1/auth/bind":
		case "/v1/auth/setpass": {
			String phone = q.g("phone"), code = codes.get(phone);
			if (code == null || !code.equals(q.g("code")))
				return fail("2001", "验证码错误");
			if (path.endsWith("setpass")) {
				if (!q.g("pwd").equals(q.g("pwd_con")))
					return fail("2002", "两次密码不一致");
				M u = find("users", "phone", phone);
				if (u == null)
					return fail("2003", "用户不存在");
				u.put("pwd", q.g("pwd"));
				return msg("密码已设置");
			}
			codes.remove(phone);
			String[] reg = new String[1];
			return okDes(loginData(login(q, phone, reg), reg[0]));
		}
		case "/v1/auth/autobind":
		case "/v1/auth/loginbyfriend": {
			String phone = q.g("phone").isEmpty() ? q.g("code") : q.g("phone");
			if (phone.isEmpty()) {
				M u = user(q.g("uids").replaceAll("[\\[\\]\" ]", "").split(",")[0]);
				phone = u == null ? "" : u.s("phone");
			}
			if (phone.isEmpty())
				return fail("2004", "手机号为空");
			String[] reg = new String[1];
			M d = loginData(login(q, phone, reg), reg[0]);
			d.remove("userdata");
			return okDes(d);
		}
		case "/v1/auth/autologin": {
			M u = find("users", "autokey", q.g("autokey"));
			if (u == null || q.g("autokey").isEmpty())
				return fail("2005", "自动登录失败，请重新登录");
			String[] reg = new String[1];
			login(q, u.s("phone"), reg);
			return ok(loginData(u, "1"));
		}
		case "/v1/auth/lead": {
			// phone is the inviter (islead 0, submit) or ignored (islead 1, skip); either way the
			// session's player is done with the lead step
			M inviter = q.g("islead").equals("0") ? find("users", "phone", q.g("phone")) : me;
			if (me == null || inviter == null)
				return fail("2003", "用户不存在");
			if (inviter != me)
				me.put("inviter", inviter.s("userid"));
			me.put("islead", "1");
			return okDes(new M().p("islead", me.s("islead")).p("isreg", "1"));
		}
		case "/v1/auth/logout":
			q.s.put("uid", "");
			return msg("");
		case "/v1/home/message": {
			List<M> l = new ArrayList<>();
			for (M t : L("msgtypes"))
				l.add(new M().p("id", t.s("id")).p("name", t.s("name")).p("desc", msgDesc(t.s("id"), me)).p("link", ""));
			return ok(l);
		}
		case "/v1/message/notice/list":
			return ok(page(L("notices"), q));
		case "/v1/home/discovery":
			return ok(L("discovery"));
		}
		if (me == null)
			return fail("1002", "请先登录");
		String uid = me.s("userid");
		R r = userApi(q, me, uid);
		return r != null ? r : fail("404", "unknown " + path);
	}

	static String msgDesc(String id, M me) {
		String uid = me == null ? "" : me.s("userid");
		List<M> l = id.equals("1") ? L("notices")
				: id.equals("2") ? all("invites", "fid", uid) : id.equals("5") ? all("msgs", "fid", uid) : new ArrayList<>();
		if (id.equals("3"))
			for (M a : L("answers")) {
				M qs = find("questions", "id", a.s("qid"));
				if (qs != null && qs.s("uid").equals(uid))
					l.add(a);
			}
		if (l.isEmpty())
			return "";
		M last = l.get(l.size() - 1);
		return last.containsKey("title") ? last.s("title") : last.s("body");
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	static R userApi(Req q, M me, String uid) throws Exception {
		switch (q.path) {
		case "/v1/act/signin": {
			String day = String.valueOf(System.currentTimeMillis() / 86400000L);
			if (!all("signins", "uid", uid, "day", day).isEmpty())
				return okDes(new M().p("toast", "今天已经签到过了"));
			L("signins").add(new M().p("uid", uid).p("day", day));
			inc(me, "point1", 5);
			return okDes(new M().p("toast", "签到成功，积分+5，共" + me.s("point1")));
		}
		case "/v1/user/score":
			return score(me, q.g("rid"), q.g("score"));
		case "/v1/user/scoreb": {
			R first = null;
			for (Object o : (List<?>) Json.parse(q.g("data"))) {
				M m = (M) o;
				R r = score(me, m.s("rid"), m.s("score"));
				first = first == null ? r : first;
			}
			return first == null ? msg("") : first;
		}
		case "/v1/game/save":
			L("saves").removeAll(all("saves", "uid", uid, "gid", q.appid));
			L("saves").add(new M().p("gid", q.appid).p("uid", uid).p("data", q.g("data")).p("dtime", now()));
			return msg("保存成功");
		case "/v1/game/load": {
			List<M> l = all("saves", "uid", uid, "gid", q.appid);
			return okDes(l.isEmpty() ? new M().p("gid", q.appid).p("uid", uid).p("data", "").p("dtime", "") : l.get(0));
		}
		case "/v1/tui/join": {
			String toast = "你已经是推广员";
			if (!me.s("istui").equals("1")) {
				me.p("istui", "1").p("ucode", "U" + uid);
				toast = "加入推广成功，推广码 " + me.s("ucode");
			}
			return okDes(new M().p("ucode", me.s("ucode")).p("istui", "1").p("toast", toast)
					.p("url", base + "/auth/gate/token/" + q.token + "/gid/" + q.appid));
		}
		case "/v1/pay/send/sms/sf": {
			List<M> l = new ArrayList<>();
			for (M p : L("products"))
				l.add(new M().p("pid", p.s("name")).p("money", p.s("money")).p("code", "SF" + p.s("name")));
			return ok(new M().p("gid", q.appid).p("list", l));
		}
		case "/v1/pay/prod/list": {
			List<M> l = new ArrayList<>();
			for (M p : L("products")) {
				M c = new M();
				c.putAll(p);
				l.add(c.p("pic1_url", p.s("pic1")).p("oid", "").p("uid", uid));
			}
			return okDes(new M().p("notice", db.s("paynotice")).p("products", l));
		}
		case "/v1/pay/send/alipay":
		case "/v1/pay/prepay/url": {
			M g = q.g("gdata").isEmpty() ? null : (M) Json.parse(q.g("gdata"));
			M prod = find("products", "name", q.g("pid"));
			if (g == null && prod == null)
				return fail("3001", "商品不存在");
			if (g == null)
				g = new M().p("orderId", "").p("productName", prod.s("subject")).p("money", prod.s("money")).p("ext", prod.s("ext"));
			M o = add("orders", new M().p("uid", uid).p("gdata", g).p("area", q.g("area")).p("pre_order", q.g("pre_order"))
					.p("state", "0"));
			if (q.path.endsWith("url"))
				return okDes(new M().p("url", base + "/fafa/pay/o/" + o.s("id")));
			String info = "partner=\"stub\"&out_trade_no=\"" + o.s("id") + "\"&subject=\"" + g.s("productName")
					+ "\"&total_fee=\"" + g.s("money") + "\"&sign=\"stub\"";
			return okDes(new M().p("orderInfo", info).p("orderData", Json.str(g)));
		}
		case "/v1/user/info": {
			M u = q.g("uid").isEmpty() ? me : user(q.g("uid"));
			if (u == null)
				return fail("2003", "用户不存在");
			M c = card(u);
			String rid = ((List<M>) db.m("configs").get("conf3")).get(0).s("id");
			int pl = place(rid, u.s("userid"));
			M sc = pl == 0 ? new M() : ranked(rid).get(pl - 1);
			return okDes(c.p("sex", u.s("sex")).p("birthday", u.s("birthday")).p("sign", u.s("sign")).p("code", u.s("ucode"))
					.p("rank", new M().p("place", String.valueOf(pl)).p("score", sc.s("score"))).p("tags", u.get("tags"))
					.p("stxt", u.s("sign")).p("is_friend", friends(me.s("userid"), u.s("userid")) ? "1" : "0")
					.p("pktxt", "向" + u.s("nickname") + "发起PK"));
		}
		case "/v1/auth/register":
		case "/v1/user/update": {
			for (String k : new String[] { "face", "nickname", "sex", "sign" })
				if (q.p.containsKey(k))
					me.put(k, q.g(k));
			if (!q.g("birthday").isEmpty())
				try {
					me.put("birthday", String.valueOf(java.time.LocalDate.parse(q.g("birthday")).toEpochDay() * 86400));
				} catch (Exception e) {
				}
			return msg("资料已保存");
		}
		case "/v1/upload/face": {
			String name = "up" + (files.size() + 1) + ".png";
			files.put(name, part(q));
			return ok(new M().p("url", base + "/img/" + name));
		}
		case "/v1/user/data":
			return okDes(new M().p("point1", me.s("point1")));
		case "/v1/user/msgsend":
			add("msgs", new M().p("uid", uid).p("fid", q.g("fid")).p("body", q.g("body")));
			return msg("消息已发送");
		case "/v1/user/msglist": {
			// type 0: messages to me (fid = the sender, to reply to); 1: invitations to answer; 2: answers to my questions
			String type = q.g("type");
			List<M> src = new ArrayList<>();
			if (type.equals("1"))
				src = all("invites", "fid", uid);
			else if (type.equals("2")) {
				for (M a : L("answers")) {
					M qs = find("questions", "id", a.s("qid"));
					if (qs != null && qs.s("uid").equals(uid))
						src.add(a);
				}
			} else
				src = all("msgs", "fid", uid);
			List<M> l = new ArrayList<>();
			for (M m : page(src, q))
				l.add(withUser(m, "uid").p("fid", m.s("uid")).p("qid", m.s("qid")));
			return okDes(l);
		}
		case "/v1/user/report":
			add("reports", new M().p("uid", uid).p("catid", q.g("catid")).p("targetid", q.g("targetid"))
					.p("targetvalue", q.g("targetvalue")));
			return msg("举报成功");
		case "/v1/friend/request":
			if (friends(uid, q.g("fid")))
				return fail("4001", "你们已经是好友了");
			if (all("freqs", "uid", uid, "fid", q.g("fid")).isEmpty())
				add("freqs", new M().p("uid", uid).p("fid", q.g("fid")).p("reason", "我是" + me.s("nickname")));
			return msg("好友请求已发送");
		case "/v1/friend/confirm":
		case "/v1/friend/neglect": {
			List<M> rq = all("freqs", "uid", q.g("fid"), "fid", uid);
			L("freqs").removeAll(rq);
			if (q.path.endsWith("confirm") && !friends(uid, q.g("fid")))
				L("friends").add(new M().p("uid", uid).p("fid", q.g("fid")));
			return msg(q.path.endsWith("confirm") ? "已添加好友" : "已忽略");
		}
		case "/v1/friend/delete":
			L("friends").removeAll(all("friends", "uid", uid, "fid", q.g("fid")));
			L("friends").removeAll(all("friends", "uid", q.g("fid"), "fid", uid));
			return msg("已删除好友");
		case "/v1/friend/list":
			return okDes(friendsOf(uid));
		case "/v1/friend/rlist": {
			List<M> l = new ArrayList<>();
			for (M r : all("freqs", "fid", uid))
				if (user(r.s("uid")) != null)
					l.add(card(user(r.s("uid"))).p("reason", r.s("reason")).p("type", "0"));
			return okDes(l);
		}
		case "/v1/find/contact/upload": {
			// the file holds [{"name","phone"}]; it replaces what this user uploaded before
			L("contacts").removeAll(all("contacts", "uid", uid));
			for (Object o : (List<?>) Json.parse(new String(part(q), StandardCharsets.UTF_8)))
				L("contacts").add(new M().p("uid", uid).p("name", ((M) o).s("name")).p("phone", ((M) o).s("phone").replaceAll("[^0-9]", "")));
			return msg("");
		}
		case "/v1/find/contact/list": {
			// the uploaded contacts that are players, matched by phone
			List<M> l = new ArrayList<>();
			for (M c : all("contacts", "uid", uid)) {
				M u = find("users", "phone", c.s("phone"));
				if (u != null && u != me)
					l.add(card(u).p("reason", c.s("name")).p("is_friend", friends(uid, u.s("userid")) ? "1" : "0"));
			}
			return okDes(l);
		}
		case "/v1/find/player/list": {
			// players to invite: not me, not yet friends (the client sends no paging)
			List<M> l = new ArrayList<>();
			for (M u : L("users"))
				if (u != me && !friends(uid, u.s("userid")))
					l.add(card(u).p("reason", u.s("sign").isEmpty() ? "推荐玩家" : u.s("sign")));
			return okDes(l);
		}
		case "/v1/home/index": {
			List<M> news = new ArrayList<>(), cps = new ArrayList<>(), qts = new ArrayList<>();
			for (M n : L("news"))
				news.add(new M().p("id", n.s("id")).p("title", n.s("title")).p("pic1_url", n.s("pic1_url"))
						.p("link", base + "/web/news/n/" + n.s("id")));
			for (M c : page(L("ccs"), q)) {
				M u = user(c.s("uid"));
				cps.add(new M().p("id", c.s("id")).p("type", "1").p("content", c.s("body")).p("pic1_url", c.s("pic1"))
						.p("ext", new M().p("uid", c.s("uid")).p("uname", u == null ? "" : u.s("nickname")).p("uface", face(u))
								.p("numpraise", c.s("numpraise")).p("numcomment", String.valueOf(all("cccomments", "cid", c.s("id")).size()))
								.p("dtime", c.s("dtime"))));
			}
			for (M x : page(L("questions"), q))
				qts.add(withUser(x, "uid"));
			return ok(new M().p("news", news).p("acts", L("acts")).p("cps", cps).p("qts", qts));
		}
		case "/v1/home/rank": {
			String rid = q.g("rid");
			List<M> l = ranked(rid), top = new ArrayList<>();
			for (int i = 0; i < l.size() && i < 10; i++)
				top.add(rankRow(l.get(i), i + 1));
			int pl = place(rid, uid);
			return ok(new M().p("myrank", new M().p("place", String.valueOf(pl)).p("score", pl == 0 ? "0" : l.get(pl - 1).s("score"))
					.p("shareurl", base + "/web/user/g/" + q.appid + "/c/0/u/" + uid).p("sharetxt", "我在排行榜第" + pl + "名，来挑战我吧"))
					.p("toprank", top));
		}
		case "/v1/user/rank": {
			List<M> l = ranked(q.g("rid")), out = new ArrayList<>();
			int pl = place(q.g("rid"), uid);
			for (int i = Math.max(0, pl - 3); pl > 0 && i < l.size() && i < pl + 2; i++)
				out.add(rankRow(l.get(i), i + 1));
			return ok(out);
		}
		}
		R r = snsApi(q, me, uid);
		return r != null ? r : fightApi(q, me, uid);
	}

	static byte[] part(Req q) {
		String ct = q.h("Content-Type");
		if (!ct.contains("boundary="))
			return q.raw;
		String b = new String(q.raw, StandardCharsets.ISO_8859_1);
		int s = b.indexOf("\r\n\r\n") + 4, e = b.indexOf("\r\n--" + ct.substring(ct.indexOf("boundary=") + 9), s);
		return b.substring(s, e < 0 ? b.length() : e).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Stores the best score; answers the PK result of an open PK, or the rank change. */
	static R score(M me, String rid, String score) {
		String uid = me.s("userid");
		int before = place(rid, uid);
		List<M> mine = all("scores", "rid", rid, "uid", uid);
		if (mine.isEmpty())
			L("scores").add(new M().p("rid", rid).p("uid", uid).p("score", score));
		else if (num(score, 0) > num(mine.get(0).s("score"), 0))
			mine.get(0).put("score", score);
		int after = place(rid, uid);
		for (M pk : all("pks", "cuid", uid, "rid", rid, "state", "0")) {
			M d = user(pk.s("duid"));
			boolean win = num(score, 0) > num(pk.s("dscore"), 0);
			pk.p("state", "1").p("cscore", score).p("result", win ? "1" : "0");
			String text = "你以" + score + "比" + pk.s("dscore") + (win ? "战胜了" : "输给了") + d.s("nickname");
			pk.put("pktext", text);
			return ok(new M().p("pkres", new M().p("pkid", "").p("dtime", now()).p("result", pk.s("result")).p("cscore", score)
					.p("dscore", pk.s("dscore")).p("cuserface", face(me)).p("duserface", face(d)).p("pktext", text)
					.p("pkurl_wx", base + "/web/pk/p/" + pk.s("id")).p("pktime", time(pk.s("dtime"))).p("rid", rid).p("uid", uid)
					.p("pkdesc", win ? "胜利" : "失败").p("restxt", win ? "赢了！" : "再接再厉")));
		}
		M anmi = new M();
		if (before > 0 && after < before) {
			M passed = user(ranked(rid).get(after).s("uid"));
			anmi.p("myplace", String.valueOf(after)).p("myscore", score).p("myface", face(me)).p("myname", me.s("nickname"))
					.p("userplace", String.valueOf(after + 1)).p("username", passed.s("nickname"))
					.p("userscore", ranked(rid).get(after).s("score")).p("userface", face(passed))
					.p("stxt", "你超过了" + passed.s("nickname")).p("durl", base + "/web/user/g/0/c/0/u/" + passed.s("userid"))
					.p("rid", rid);
		}
		return ok(new M().p("text", "本次得分" + score + "，%s").p("rank", String.valueOf(after)).p("anmi", anmi.isEmpty() ? "" : anmi));
	}

	static R snsApi(Req q, M me, String uid) {
		switch (q.path) {
		case "/v1/home/sns": {
			List<M> qs = new ArrayList<>();
			for (M x : page(L("questions"), q))
				qs.add(question(x, uid));
			List<M> cats = new ArrayList<>();
			for (M c : L("categories"))
				cats.add(new M().p("id", c.s("id")).p("name", c.s("name")).p("desc", c.s("desc"))
						.p("user", c.s("user")));
			String rid = ((List<M>) db.m("configs").get("conf3")).get(0).s("id");
			return ok(new M().p("user", new M().p("point1", me.s("point1")).p("rank", String.valueOf(place(rid, uid)))
					.p("question", String.valueOf(all("questions", "uid", uid).size()))
					.p("answer", String.valueOf(all("answers", "uid", uid).size()))).p("categories", cats).p("questions", qs));
		}
		case "/v1/sns/qtlist": {
			List<M> l = new ArrayList<>();
			for (M x : L("questions"))
				if ((!q.g("myqt").equals("1") || x.s("uid").equals(uid))
						&& (!q.g("myfav").equals("1") || !all("favs", "uid", uid, "qid", x.s("id")).isEmpty())
						&& (!q.g("quality").equals("1") || num(x.s("point"), 0) > 0)
						&& (q.i("solved", -1) < 0 || x.s("solved").equals(q.g("solved")))
						&& (q.g("catid").isEmpty() || q.g("myqt").equals("1") || q.g("quality").equals("1") || x.s("catid").equals(q.g("catid"))))
					l.add(x);
			return ok(questions(page(l, q), uid));
		}
		case "/v1/sns/qtfav": {
			List<M> l = new ArrayList<>();
			for (M f : all("favs", "uid", uid))
				l.add(find("questions", "id", f.s("qid")));
			l.remove(null);
			return ok(questions(page(l, q), uid));
		}
		case "/v1/sns/qtinfo":
		case "/v1/sns/qtfavorite":
		case "/v1/sns/qtanswers":
		case "/v1/sns/qtsolve":
		case "/v1/sns/qtdesc":
		case "/v1/sns/qtinvite":
		case "/v1/sns/answeradd": {
			M x = find("questions", "id", q.g("qid"));
			if (x == null)
				return fail("5001", "问题不存在");
			return questionApi(q, me, uid, x);
		}
		case "/v1/sns/qtask": {
			int point = Math.max(0, q.i("point", 0));
			if (point > num(me.s("point1"), 0))
				return fail("5002", "积分不足");
			inc(me, "point1", -point);
			add("questions", new M().p("catid", q.g("catid")).p("uid", uid).p("body", q.g("body")).p("pic1", q.g("pic1"))
					.p("point", String.valueOf(point)).p("solved", "0").p("bestid", "").p("desc", "").p("numclick", "0")
					.p("numfavorite", "0"));
			return msg("提问成功");
		}
		case "/v1/sns/answerdetail": {
			M a = find("answers", "id", q.g("aid"));
			if (a == null)
				return fail("5003", "回答不存在");
			M au = user(a.s("uid"));
			return ok(new M().p("answer", answer(a)).p("user", new M().p("id", a.s("uid")).p("nickname", au == null ? "" : au.s("nickname"))
					.p("face", face(au))));
		}
		case "/v1/sns/answerpraise":
		case "/v1/sns/ccpraise": {
			String type = q.path.contains("cc") ? "cc" : "answer", id = type.equals("cc") ? q.g("cid") : q.g("aid");
			M t = find(type.equals("cc") ? "ccs" : "answers", "id", id);
			if (t == null)
				return fail("5003", "内容不存在");
			if (!all("praises", "type", type, "tid", id, "uid", uid).isEmpty())
				return fail("5005", "已经赞过了");
			L("praises").add(new M().p("type", type).p("tid", id).p("uid", uid));
			inc(t, "numpraise", 1);
			return msg("点赞成功");
		}
		case "/v1/sns/commentlist":
		case "/v1/sns/cccommentlist": {
			boolean cc = q.path.contains("cc");
			String id = cc ? q.g("cid") : q.g("aid");
			List<M> l = new ArrayList<>();
			for (M c : page(all(cc ? "cccomments" : "comments", cc ? "cid" : "aid", id), q))
				l.add(comment(c));
			return ok(new M().p("ispraise", all("praises", "type", cc ? "cc" : "answer", "tid", id, "uid", uid).isEmpty() ? "0" : "1")
					.p("comments", l));
		}
		case "/v1/sns/commentadd":
		case "/v1/sns/cccommentadd": {
			boolean cc = q.path.contains("cc");
			String id = cc ? q.g("cid") : q.g("aid");
			if (find(cc ? "ccs" : "answers", "id", id) == null)
				return fail("5003", "内容不存在");
			add(cc ? "cccomments" : "comments", new M().p(cc ? "cid" : "aid", id).p("uid", uid)
					.p("cuid", q.g("cuid").isEmpty() ? "0" : q.g("cuid")).p("body", q.g("body")));
			return msg("评论成功");
		}
		case "/v1/sns/cclist": {
			List<M> l = new ArrayList<>();
			for (M c : page(L("ccs"), q))
				l.add(cc(c));
			return ok(l);
		}
		case "/v1/sns/ccinfo": {
			M c = find("ccs", "id", q.g("cid"));
			return c == null ? fail("5003", "内容不存在") : ok(cc(c));
		}
		case "/v1/sns/ccadd":
			add("ccs", new M().p("uid", uid).p("body", q.g("body")).p("pic1", q.g("pic1")).p("type", "0").p("numpraise", "0"));
			return msg("发表成功");
		}
		return null;
	}

	static R questionApi(Req q, M me, String uid, M x) {
		String qid = x.s("id");
		switch (q.path) {
		case "/v1/sns/qtinfo":
			inc(x, "numclick", 1);
			return ok(question(x, uid));
		case "/v1/sns/qtfavorite": {
			List<M> f = all("favs", "uid", uid, "qid", qid);
			if (f.isEmpty())
				L("favs").add(new M().p("uid", uid).p("qid", qid));
			L("favs").removeAll(f);
			inc(x, "numfavorite", f.isEmpty() ? 1 : -1);
			return msg(f.isEmpty() ? "已收藏" : "已取消收藏");
		}
		case "/v1/sns/qtanswers": {
			M qm = question(x, uid);
			qm.p("desc", x.s("desc")).p("isfavorite", all("favs", "uid", uid, "qid", qid).isEmpty() ? "0" : "1")
					.p("bestid", x.s("bestid"));
			List<M> l = new ArrayList<>();
			for (M a : page(all("answers", "qid", qid), q))
				l.add(answer(a));
			return ok(new M().p("question", qm).p("answers", l));
		}
		case "/v1/sns/answeradd":
			add("answers", new M().p("qid", qid).p("uid", uid).p("body", q.g("body")).p("pic1", q.g("pic1")).p("numpraise", "0"));
			return msg("回答成功");
		case "/v1/sns/qtinvite":
			add("invites", new M().p("qid", qid).p("uid", uid).p("fid", q.g("fid")).p("body", x.s("body")));
			return msg("邀请已发送");
		}
		if (!x.s("uid").equals(uid))
			return fail("5004", "只能修改自己的问题");
		if (q.path.endsWith("qtsolve")) {
			M a = find("answers", "id", q.g("bestid"));
			if (a == null || !a.s("qid").equals(qid))
				return fail("5003", "回答不存在");
			x.p("solved", "1").p("bestid", a.s("id"));
			M au = user(a.s("uid"));
			if (au != null)
				inc(au, "point1", num(x.s("point"), 0));
			return msg("已采纳");
		}
		int add = Math.max(0, q.i("point", 0));
		if (add > num(me.s("point1"), 0))
			return fail("5002", "积分不足");
		inc(me, "point1", -add);
		inc(x, "point", add);
		x.put("desc", q.g("desc"));
		if (q.p.containsKey("pic1"))
			x.put("pic1", q.g("pic1"));
		return msg("补充成功");
	}

	static List<M> questions(List<M> l, String uid) {
		List<M> out = new ArrayList<>();
		for (M x : l)
			out.add(question(x, uid));
		return out;
	}

	static M question(M x, String uid) {
		M m = withUser(x, "uid");
		List<M> as = all("answers", "qid", x.s("id"));
		M best = find("answers", "id", x.s("bestid"));
		M a = best != null ? best : as.isEmpty() ? null : as.get(as.size() - 1);
		M au = a == null ? null : user(a.s("uid"));
		return m.p("gid", "").p("platform", "0").p("pic1_url", x.s("pic1")).p("numanswer", String.valueOf(as.size()))
				.p("answer", a == null ? "" : a.s("body")).p("answernumpraise", a == null ? "0" : a.s("numpraise"))
				.p("answeruid", a == null ? "" : a.s("uid")).p("answernickname", au == null ? "" : au.s("nickname"))
				.p("answerfaceurl", au == null ? "" : face(au)).p("answerpic1", a == null ? "" : a.s("pic1"));
	}

	static M answer(M a) {
		return withUser(a, "uid").p("pic1_url", a.s("pic1")).p("numcomment", String.valueOf(all("comments", "aid", a.s("id")).size()));
	}

	static M comment(M c) {
		M cu = user(c.s("cuid"));
		int f = 0;
		for (M o : all("comments", "aid", c.s("aid")))
			if (num(o.s("id"), 0) <= num(c.s("id"), 0))
				f++;
		return withUser(c, "uid").p("cnickname", cu == null ? "" : cu.s("nickname")).p("f", String.valueOf(f));
	}

	static M cc(M c) {
		List<M> cs = new ArrayList<>();
		for (M x : all("cccomments", "cid", c.s("id")))
			cs.add(new M().p("nickname", withUser(x, "uid").s("nickname")).p("cnickname", comment(x).s("cnickname")).p("body", x.s("body")));
		return withUser(c, "uid").p("numcomment", String.valueOf(cs.size())).p("desc", c.s("desc")).p("comms", cs);
	}

	static R fightApi(Req q, M me, String uid) {
		switch (q.path) {
		case "/v1/fight/pkselect": {
			M d = user(q.g("uid"));
			if (d == null)
				return fail("2003", "用户不存在");
			List<M> ranks = new ArrayList<>();
			for (M c : (List<M>) db.m("configs").get("conf3"))
				if (q.g("rid").isEmpty() || q.g("rid").equals(c.s("id"))) {
					List<M> ds = all("scores", "rid", c.s("id"), "uid", d.s("userid"));
					String ds0 = ds.isEmpty() ? "0" : ds.get(0).s("score");
					ranks.add(new M().p("rid", c.s("id")).p("name", c.s("name"))
							.p("rule", "<b>" + d.s("nickname") + "</b>的成绩：" + ds0 + c.s("unit") + "，超过即胜")
							.p("data", c.s("id") + "_" + d.s("userid")));
				}
			return okDes(new M().p("ranks", ranks));
		}
		case "/v1/fight/pkcreate": {
			String[] rd = q.g("data").split("_");
			M d = rd.length < 2 ? null : user(rd[1]);
			if (d == null)
				return fail("6001", "PK参数错误");
			List<M> ds = all("scores", "rid", rd[0], "uid", d.s("userid"));
			M pk = add("pks", new M().p("rid", rd[0]).p("cuid", uid).p("duid", d.s("userid"))
					.p("dscore", ds.isEmpty() ? "0" : ds.get(0).s("score")).p("state", "0").p("result", ""));
			R r = ok(base + "/web/pk/p/" + pk.s("id"));
			r.msg = "PK已发起，去游戏里超过" + d.s("nickname") + "吧";
			return r;
		}
		case "/v1/fight/pklist": {
			List<M> l = new ArrayList<>();
			for (M pk : page(L("pks"), q))
				if (!pk.s("state").equals("0") && (pk.s("cuid").equals(uid) || pk.s("duid").equals(uid))) {
					String other = pk.s("cuid").equals(uid) ? pk.s("duid") : pk.s("cuid");
					boolean won = pk.s("cuid").equals(uid) == pk.s("result").equals("1");
					l.add(new M().p("pkid", pk.s("id")).p("userid", other).p("userface", face(user(other)))
							.p("pktext", pk.s("pktext")).p("dtime", pk.s("dtime")).p("result", won ? "1" : "0"));
				}
			return okDes(l);
		}
		case "/v1/fight/pkresult": {
			// one finished PK, seen from the side of the one who asks
			M pk = find("pks", "id", q.g("pkid"));
			if (pk == null || pk.s("state").equals("0"))
				return fail("6002", "PK不存在");
			boolean c = pk.s("cuid").equals(uid), won = c == pk.s("result").equals("1");
			M other = user(c ? pk.s("duid") : pk.s("cuid"));
			return okDes(new M().p("pkid", pk.s("id")).p("dtime", pk.s("dtime")).p("result", won ? "1" : "0")
					.p("cscore", pk.s(c ? "cscore" : "dscore")).p("dscore", pk.s(c ? "dscore" : "cscore")).p("cuserface", face(me))
					.p("duserface", face(other)).p("pktext", pk.s("pktext")).p("pkurl_wx", base + "/web/pk/p/" + pk.s("id"))
					.p("pktime", time(pk.s("dtime"))).p("rid", pk.s("rid")).p("uid", uid).p("pkdesc", won ? "胜利" : "失败")
					.p("restxt", won ? "赢了！" : "再接再厉"));
		}
		}
		return null;
	}

	// ---- pages, images, APK ----

	static String page(String path) {
		String[] s = path.split("/");
		String body;
		if (path.startsWith("/web/close/"))
			body = "<p>确定要退出游戏吗？</p><a href=\"#\" onclick=\"obtavan.openBrowser('" + base + "/web/game/g/" + s[4]
					+ "/c/0')\">更多好玩的游戏</a>";
		else if (path.startsWith("/web/upgrade/") || path.startsWith("/web/update/"))
			body = "<p>新版本 " + db.s("version") + " 已发布</p><button onclick=\"obtavan.startDownload('" + base + "/apk/game-"
					+ db.s("version") + ".apk')\">立即更新</button>";
		else if (path.startsWith("/fafa/pay/o/")) {
			M o = find("orders", "id", s[4]);
			if (o == null)
				return html("<p>订单不存在</p>");
			body = "<p>" + o.m("gdata").s("productName") + "　￥" + o.m("gdata").s("money") + "</p><button onclick=\"obtavan.startpay('"
					+ o.s("id") + "')\">支付宝支付</button><button onclick=\"obtavan.close()\">取消</button>";
		} else if (path.startsWith("/web/rank")) {
			StringBuilder b = new StringBuilder("<ol>");
			for (M c : (List<M>) db.m("configs").get("conf3")) {
				b.append("<h3>").append(c.s("name")).append("</h3>");
				for (M sc : ranked(c.s("id"))) {
					M u = user(sc.s("uid"));
					b.append("<li><a href=\"#\" onclick=\"obtavan.openBrowser('").append(base).append("/web/user/g/0/c/0/u/")
							.append(sc.s("uid")).append("')\">").append(u == null ? sc.s("uid") : u.s("nickname")).append("</a> ")
							.append(sc.s("score")).append(c.s("unit")).append("</li>");
				}
			}
			body = b.append("</ol>").toString();
		} else if (path.startsWith("/auth/gate/")) {
			M ss = sessions.get(s[4]);
			M u = ss == null ? null : user(ss.s("uid"));
			body = u == null ? "<p>请先登录</p>"
					: "<p>" + u.s("nickname") + (u.s("istui").equals("1") ? " 的推广码：" + u.s("ucode") : " 还不是推广员") + "</p>";
		} else if (path.startsWith("/web/news/")) {
			M n = find("news", "id", s[4]);
			if (n == null)
				n = find("notices", "id", s[4]);
			body = n == null ? "<p>内容不存在</p>" : "<h2>" + n.s("title") + "</h2><p>" + n.s("body") + "</p>";
		} else if (path.startsWith("/web/user/")) {
			M u = user(s[s.length - 1]);
			body = u == null ? "<p>用户不存在</p>" : "<h2>" + u.s("nickname") + "</h2><p>" + u.s("sign") + "</p>";
		} else
			body = "<h2>游戏</h2><p>" + path + "</p>";
		return html(body);
	}

	static String html(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	static byte[] image(String path) throws Exception {
		String name = path.substring(5);
		if (files.containsKey(name))
			return files.get(name);
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int c = 0x404040 | (name.hashCode() & 0x7f7f7f);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
				img.setRGB(x, y, c);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	static byte[] apk(String path) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(db.s("version").getBytes(StandardCharsets.UTF_8));
		}
		return bo.toByteArray();
	}

	// ---- JSON ----

	/** Minimal JSON: objects become M, arrays List, other values String. */
	static class Json {
		final String t;
		int i;

		Json(String t) {
			this.t = t;
		}

		static Object parse(String t) {
			return new Json(t).value();
		}

		Object value() {
			ws();
			char c = t.charAt(i);
			if (c == '{') {
				M m = new M();
				i++;
				while (ws() != '}') {
					String k = (String) value();
					ws();
					i++; // ':'
					m.put(k, value());
					if (ws() == ',')
						i++;
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				while (ws() != ']') {
					l.add(value());
					if (ws() == ',')
						i++;
				}
				i++;
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; t.charAt(i) != '"'; i++) {
					char d = t.charAt(i);
					if (d == '\\') {
						d = t.charAt(++i);
						if (d == 'u') {
							d = (char) Integer.parseInt(t.substring(i + 1, i + 5), 16);
							i += 4;
						} else
							d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
					}
					b.append(d);
				}
				i++;
				return b.toString();
			}
			int s = i;
			while (i < t.length() && ",]} \t\r\n".indexOf(t.charAt(i)) < 0)
				i++;
			String w = t.substring(s, i);
			return w.equals("null") ? "" : w;
		}

		char ws() {
			while (Character.isWhitespace(t.charAt(i)))
				i++;
			return t.charAt(i);
		}

		static String str(Object o) {
			StringBuilder b = new StringBuilder();
			write(b, o);
			return b.toString();
		}

		static void write(StringBuilder b, Object o) {
			if (o instanceof Map) {
				b.append('{');
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					if (b.charAt(b.length() - 1) != '{')
						b.append(',');
					write(b, e.getKey());
					b.append(':');
					write(b, e.getValue());
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				for (Object x : (List<?>) o) {
					if (b.charAt(b.length() - 1) != '[')
						b.append(',');
					write(b, x);
				}
				b.append(']');
			} else {
				b.append('"');
				for (char c : String.valueOf(o == null ? "" : o).toCharArray())
					if (c == '"' || c == '\\')
						b.append('\\').append(c);
					else if (c < 0x20)
						b.append(String.format("\\u%04x", (int) c));
					else
						b.append(c);
				b.append('"');
			}
		}
	}
}
