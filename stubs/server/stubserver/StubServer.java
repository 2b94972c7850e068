// Stand-in for the app's HTTP server (the one at 203.0.113.10 / 203.0.113.1): a small in-memory
// replacement, reached as the JVM's HTTP proxy, answering every path the app calls.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	interface Handler {
		Object run(Map<String, String> p) throws Exception;
	}

	private static final String JSON = "application/json; charset=utf-8";
	/** Pictures go out untyped: the JVM would hand image/* back from URL.getContent() as an image object, not a stream. */
	private static final String PICTURE = "application/octet-stream";
	private static final String ICONS = "Application/Home/Public/images/indexIcon/";
	private final File dir = new File(System.getProperty("stubserver.dir", "stubs/server/stubserver"));
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random rnd = new Random();
	private final Store db;
	private final HttpServer http;
	private final ExecutorService pool;
	private String sid;

	private StubServer(int port) throws IOException {
		try {
			db = new Store(new String(file("seed.json"), UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public synchronized void reset() {
		try {
			db.load();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		codes.clear();
		sessions.clear();
		uploads.clear();
	}

	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	public synchronized List<JSONObject> table(String name) {
		return db.table(name);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server on port " + s.getPort());
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body = read(ex.getRequestBody());
			String path = ex.getRequestURI().getPath().replaceFirst("^/*((didifree|app|demoapp)/)?", "");
			synchronized (this) {
				if (path.startsWith("Uploads/")) {
					String name = path.substring(8);
					byte[] b = uploads.get(name);
					send(ex, 200, PICTURE, b != null ? b : file("upload" + ((name.hashCode() & 1) + 1) + ".png"));
					return;
				}
				File icon = new File(dir, "icon_" + path.replaceFirst("^" + ICONS + "(\\D*)\\d*\\.png$", "$1") + ".png");
				if (path.startsWith(ICONS) && icon.exists()) {
					send(ex, 200, PICTURE, Files.readAllBytes(icon.toPath()));
					return;
				}
				Handler h = routes.get(path.replaceFirst("^Home/", "").replaceFirst("/+$", ""));
				if (h == null) {
					System.out.println("unknown path: " + path);
					send(ex, 404, JSON, no("unknown").toString().getBytes(UTF_8));
					return;
				}
				Map<String, String> p = new HashMap<String, String>();
				query(ex.getRequestURI().getRawQuery(), p);
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (type.startsWith("multipart/")) {
					multipart(body, type, p);
				}
				Matcher m = Pattern.compile("(?:^|;)\\s*SID=([^;]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
				String before = sid = m.find() ? m.group(1) : null;
				Object out = h.run(p);
				if (sid != null && !sid.equals(before)) {
					ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
				}
				send(ex, 200, JSON, out.toString().getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, JSON, no(String.valueOf(e)).toString().getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private byte[] file(String name) throws IOException {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private static void query(String raw, Map<String, String> p) throws UnsupportedEncodingException {
		if (raw == null) {
			return;
		}
		for (String kv : new String(raw.getBytes(ISO_8859_1), UTF_8).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** Text parts become parameters; a file part is kept under a new Uploads name, which becomes its parameter. */
	private void multipart(byte[] body, String type, Map<String, String> p) {
		String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h);
			byte[] data = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (file == null) {
				p.put(name, new String(data, UTF_8));
			} else {
				String stored = "up" + (uploads.size() + 1) + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".png");
				uploads.put(stored, data);
				p.put(name, stored);
			}
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---- helpers ----

	private static String s(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject ok(String info) throws JSONException {
		return o("status", "1", "info", info);
	}

	private static JSONObject no(String info) {
		try {
			return o("status", "0", "info", info);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new row holding every parameter sent. */
	private static JSONObject row(Map<String, String> p) throws JSONException {
		return into(new JSONObject(), p);
	}

	private static JSONObject into(JSONObject r, Map<String, String> p) throws JSONException {
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("sms_code")) {
				r.put(e.getKey(), e.getValue());
			}
		}
		return r;
	}

	private static String n(List<?> rows) {
		return String.valueOf(rows.size());
	}

	private static String day(String seconds) {
		return seconds.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000));
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private void sms(String mobile) {
		String code = String.valueOf(100000 + rnd.nextInt(900000));
		codes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
	}

	private boolean codeOk(Map<String, String> p) {
		return s(p, "sms_code").equals(codes.get(s(p, "mobile")));
	}

	private JSONObject byMobile(String table, String mobile) {
		List<JSONObject> r = db.where(table, "mobile", mobile);
		return r.isEmpty() ? null : r.get(0);
	}

	private Object login(Map<String, String> p, String table, String key) throws JSONException {
		if (!codeOk(p)) {
			return no("验证码错误");
		}
		JSONObject r = byMobile(table, s(p, "mobile"));
		return r == null ? no("该手机号尚未注册") : ok("登录成功").put(key, r.getString("id"));
	}

	private Object register(Map<String, String> p, String table, JSONObject r) throws JSONException {
		if (!codeOk(p)) {
			return no("验证码错误");
		}
		if (byMobile(table, s(p, "mobile")) != null) {
			return no("该手机号已注册");
		}
		db.add(table, r);
		return ok("注册成功");
	}

	private Object recover(Map<String, String> p, String table) throws JSONException {
		if (!codeOk(p)) {
			return no("验证码错误");
		}
		if (byMobile(table, s(p, "mobile")) == null) {
			return no("该手机号尚未注册");
		}
		if (sid == null) {
			sid = Long.toHexString(rnd.nextLong());
		}
		sessions.put(sid + table, s(p, "mobile"));
		return ok("验证成功");
	}

	private Object setPassword(Map<String, String> p, String table) throws JSONException {
		JSONObject r = sid == null ? null : byMobile(table, sessions.get(sid + table));
		if (r == null) {
			return no("请先验证手机号");
		}
		r.put("password", s(p, "password"));
		return ok("密码设置成功");
	}

	private Object banners() throws JSONException {
		return Store.map(db.table("banners"), r -> Store.pick(r, "act_image"));
	}

	private JSONObject bank(String fid) {
		List<JSONObject> b = db.where("banks", "fid", fid);
		return b.isEmpty() ? null : b.get(0);
	}

	private Object hall(List<JSONObject> demands, String fid) throws JSONException {
		return Store.map(demands, d -> Store.pick(d, "id", "userid", "community_name", "province", "city", "budget",
				"userName", "mobile", "needAll", "msg", "fid").put("add_time", day(d.optString("add_time")))
				.put("baojia", db.where("bids", "demand_id", d.optString("id"), "fid", fid).isEmpty() ? "0" : "1"));
	}

	private JSONObject directoryRow(JSONObject f) throws JSONException {
		return Store.pick(f, "id", "company_name", "realname", "address", "head_image", "work_life", "level",
				"is_real", "is_recommend", "is_security", "is_discout").put("type", f.optString("sizes"));
	}

	private void on(String path, Handler h) {
		routes.put(path, h);
	}

	// ---- endpoints, by Home/<Controller>/<action> ----

	private void routes() {
		// Login and accounts
		on("Login/smsCode", p -> {
			sms(s(p, "mobile"));
			return o("status", "ok");
		});
		on("User/sendCode", p -> {
			sms(s(p, "mobile"));
			return ok("发送成功");
		});
		on("Login/loginAct", p -> login(p, "users", "uid"));
		on("Login/loginStoreAct", p -> login(p, "foremen", "fid"));
		on("Login/regAct", p -> register(p, "users", o("mobile", s(p, "mobile"), "realname", s(p, "realname"),
				"nickname", "", "email", "", "prov", s(p, "prov"), "town", s(p, "city"),
				"town_add", p.containsKey("dist") ? s(p, "dist") : "null")));
		on("Login/regAct_gz", p -> {
			JSONObject r = o("address", "", "content", "", "level", "0", "head_image", "", "work_life", "0", "sizes", "",
					"is_real", "0", "is_recommend", "0", "is_security", "0", "is_discout", "0",
					"income", "0", "shengyu", "0", "cash", "0");
			into(r, p);
			if (r.optString("company_name").isEmpty()) {
				r.put("company_name", s(p, "realname"));
			}
			return register(p, "foremen", r);
		});
		on("Login/recAct", p -> recover(p, "users"));
		on("Login/recAct_gz", p -> recover(p, "foremen"));
		on("Login/setAct", p -> setPassword(p, "users"));
		on("Login/setAct_gz", p -> setPassword(p, "foremen"));
		on("User/getUserInfo", p -> Store.pick(db.get("users", s(p, "uid")),
				"realname", "nickname", "mobile", "email", "prov", "town", "town_add"));
		on("User/editAct", p -> {
			JSONObject u = db.get("users", s(p, "uid")).put("realname", s(p, "realname")).put("nickname", s(p, "nickname"))
					.put("mobile", s(p, "mobile")).put("email", s(p, "email"));
			if (p.containsKey("prov")) {
				u.put("prov", s(p, "prov")).put("town", s(p, "city")).put("town_add", p.containsKey("town") ? s(p, "town") : "null");
			}
			return ok("修改成功");
		});
		on("Order/getUserInfo", p -> {
			JSONObject u = db.get("users", s(p, "uid"));
			return o("userName", u.optString("realname"), "mobile", u.optString("mobile"));
		});
		on("Message/Message", p -> {
			db.add("messages", row(p));
			return ok("提交成功，感谢您的反馈");
		});

		// Home pages and content
		on("Home/getIndex", p -> {
			String u = s(p, "uid");
			return o("imgList", banners(), "list", o("jb_num", n(db.where("bids", "uid", u)),
					"sf_num", n(db.where("orders", "uid", u, "status", "1")),
					"ys_num", n(db.where("orders", "uid", u, "status", "15")),
					"pj_num", n(db.where("orders", "uid", u, "status", "20"))));
		});
		on("Home/getForemanIndex", p -> {
			String f = s(p, "fid");
			return o("imgList", banners(), "list", o(
					"xq_num", String.valueOf(db.where("demands", "fid", f).size() + db.where("demands", "fid", "0").size()),
					"zb_num", n(db.where("orders", "fid", f)),
					"sf_num", n(db.where("orders", "fid", f, "status", "1")),
					"ys_num", n(db.where("orders", "fid", f, "status", "15"))));
		});
		on("Activity/ajaxGetActList", p -> o("info", Store.map(Store.page(db.table("activities"), p),
				r -> Store.pick(r, "act_image", "act_title", "start_time", "end_time", "id"))));
		on("Activity/getDetailInfo", p -> Store.pick(db.get("activities", s(p, "id")), "act_title", "act_description"));
		on("Product/ajaxGetProList", p -> Store.map(Store.page(db.where("categories", "parent_id", "0"), p),
				c -> Store.pick(c, "id", "cat_name", "img_src").put("childs_cat", Store.map(
						db.where("categories", "parent_id", c.optString("id")), r -> Store.pick(r, "img_src", "cat_name", "id")))));
		on("Product/ajaxProductList", p -> Store.map(Store.page(db.where("products", "cat_id", s(p, "id")), p),
				r -> Store.pick(r, "product_name", "product_number", "product_place", "product_price", "product_image",
						"product_mobile", "product_merchant")));

		// Worker directory, favourites, history, cases, reviews
		on("Worker/ajaxGetWorkerList", p -> {
			List<JSONObject> rows = db.where("foremen");
			for (String k : new String[] { "type", "sizes", "level" }) {
				if (!s(p, k).isEmpty()) {
					rows.retainAll(db.where("foremen", k, s(p, k)));
				}
			}
			if (!s(p, "years").isEmpty()) {
				int y = Integer.parseInt(s(p, "years"));
				for (JSONObject f : db.table("foremen")) {
					int life = Integer.parseInt("0" + f.optString("work_life").replaceFirst("\\D.*", ""));
					if (y == 6 ? life < 6 : life != y) {
						rows.remove(f);
					}
				}
			}
			return Store.map(Store.page(rows, p), this::directoryRow);
		});
		on("Worker/ajaxShow", p -> {
			String id = s(p, "id"), u = s(p, "uid");
			if (!u.isEmpty()) {
				db.remove("history", "uid", u, "fid", id);
				db.add("history", o("uid", u, "fid", id));
			}
			return o("info", Store.pick(db.get("foremen", id), "company_name", "address", "content", "level", "head_image", "mobile"),
					"fid", id, "info2", o("status", db.where("collections", "uid", u, "fid", id).isEmpty() ? "0" : "1"));
		});
		on("Worker/collectAct", p -> {
			String id = s(p, "id"), u = s(p, "uid");
			if (db.where("collections", "uid", u, "fid", id).isEmpty()) {
				db.add("collections", o("uid", u, "fid", id));
				return ok("收藏成功");
			}
			db.remove("collections", "uid", u, "fid", id);
			return o("status", "0", "info", "已取消收藏");
		});
		on("User/ajaxCollection", p -> Store.map(db.newest("collections", "uid", s(p, "uid")), c -> o("sub", Store.pick(
				db.get("foremen", c.optString("fid")), "realname", "mobile", "content", "head_image").put("id", c.optString("fid")))));
		on("User/deleteAct", p -> {
			db.remove("collections", "uid", s(p, "uid"), "fid", s(p, "id"));
			return ok("已取消收藏");
		});
		on("User/ajaxMyHistory", p -> Store.map(db.newest("history", "uid", s(p, "uid")),
				h -> directoryRow(db.get("foremen", h.optString("fid"))).put("add_time", h.optString("add_time"))));
		on("Worker/ajaxCase", p -> Store.map(db.where("cases", "fid", s(p, "id")),
				c -> Store.pick(c, "content", "image_src", "shequ_name").put("p_id", c.optString("id"))));
		on("Worker/ajaxDetail", p -> Store.map(db.where("case_images", "p_id", s(p, "id")), r -> Store.pick(r, "image_src", "title")));
		on("Worker/uploadCase", p -> {
			JSONObject c = db.add("cases", o("fid", s(p, "fid"), "shequ_name", s(p, "shequ_name"),
					"content", s(p, "content"), "image_src", s(p, "image")));
			db.add("case_images", o("p_id", c.getString("id"), "image_src", s(p, "image"), "title", s(p, "shequ_name")));
			return ok("上传成功");
		});
		on("Worker/ajaxReview", p -> o("reviewList", Store.map(db.newest("reviews", "foreman_id", s(p, "fid")),
				r -> o("message", r.optString("message"), "score", r.optString("score"), "user_name", r.optString("realname")))));
		on("Evaluate/getNewMessage", p -> Store.map(Store.page(db.newest("reviews", "foreman_id", s(p, "fid")), p),
				r -> Store.pick(r, "id", "foreman_id", "message", "re_message", "order_id", "score", "fw_score", "realname")
						.put("add_time", day(r.optString("add_time"))).put("re_time", day(r.optString("re_time")))));
		on("Evaluate/reMessage", p -> {
			db.get("reviews", s(p, "id")).put("re_message", s(p, "re_message")).put("re_time", Store.now());
			return ok("回复成功");
		});

		// Demands and bids
		on("Order/demand", p -> {
			JSONObject u = db.get("users", s(p, "uid"));
			JSONObject d = row(p).put("userid", s(p, "uid")).put("feedback_id", "0")
					.put("needAll", p.containsKey("needAll") ? s(p, "needAll") : s(p, "CheckAll"))
					.put("house_type", p.containsKey("house_type") ? s(p, "house_type") : s(p, "houstType"))
					.put("province", p.containsKey("prov") ? s(p, "prov") : u.optString("prov"))
					.put("city", p.containsKey("city") ? s(p, "city") : u.optString("town"))
					.put("fid", p.containsKey("fid") ? s(p, "fid") : "0");
			db.add("demands", d);
			return ok("发布成功");
		});
		on("User/getMyDemand", p -> Store.map(db.newest("demands", "userid", s(p, "uid")), d -> Store.pick(d,
				"community_name", "add_time", "area", "house_type", "work_time", "budget", "userName", "id")));
		on("User/ajaxEditDemand", p -> o("list", Store.pick(db.get("demands", s(p, "id")), "community_name", "userName",
				"area", "house_type", "work_time", "budget", "mobile", "needAll", "msg")));
		on("User/editDemandAct", p -> {
			JSONObject d = db.get("demands", s(p, "demand_id"));
			for (String k : new String[] { "community_name", "userName", "budget", "mobile", "msg", "area", "house_type", "work_time" }) {
				d.put(k, s(p, k));
			}
			d.put("needAll", s(p, "CheckAll").isEmpty() ? s(p, "old_needAll") : s(p, "CheckAll"));
			return ok("修改成功");
		});
		on("User/ajaxDelDemand", p -> {
			db.remove("demands", "id", s(p, "id"));
			db.remove("bids", "demand_id", s(p, "id"));
			return ok("撤销成功");
		});
		on("Task/ajaxGetTaskList", p -> o("info", hall(Store.page(db.newest("demands", "fid", "0"), p), s(p, "fid"))));
		on("Task/getMyTask", p -> o("status", "1", "info", hall(db.newest("demands", "fid", s(p, "fid")), s(p, "fid"))));
		on("Task/ajaxSubTask", p -> {
			db.add("bids", row(p));
			return ok("投标成功");
		});
		on("User/getReviewInfo", p -> Store.map(db.newest("bids", "uid", s(p, "uid")), b -> {
			String chosen = db.get("demands", b.optString("demand_id")).optString("feedback_id", "0");
			return Store.pick(b, "quote", "work_time", "worker_name", "id", "fid", "worker_mobile")
					.put("feedback_id", chosen).put("have_order", chosen.equals("0") ? "0" : "1");
		}));
		on("User/ajaxDelFeed", p -> {
			db.remove("bids", "id", s(p, "id"), "uid", s(p, "uid"));
			return ok("删除成功");
		});

		// Orders and pay
		on("User/ajaxSubOrder", p -> {
			JSONObject b = db.get("bids", s(p, "id"));
			db.get("demands", b.optString("demand_id")).put("feedback_id", b.getString("id"));
			JSONObject r = db.add("orders", o("uid", s(p, "uid"), "fid", b.getString("fid"), "worker_id", b.getString("fid"),
					"demand_id", b.optString("demand_id"), "bid_id", b.getString("id"), "quote", b.getString("quote"),
					"firstPay", money(new BigDecimal(b.getString("quote")).multiply(new BigDecimal("0.015"))),
					"status", "1", "inputtime", Store.now(), "cancel_info", ""));
			r.put("order_number", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + r.getString("id"));
			return ok("下单成功");
		});
		on("Order/ajaxOrderInfo", p -> Store.map(db.newest("orders", "uid", s(p, "uid")), r -> {
			JSONObject f = db.get("foremen", r.optString("fid"));
			return Store.pick(r, "order_number", "inputtime", "id", "worker_id", "status", "quote", "firstPay").put("sub",
					o("member_add_time", r.optString("inputtime"), "realname", f.optString("realname"), "mobile", f.optString("mobile")));
		}));
		on("Order/ajaxForemanInfo", p -> Store.map(db.newest("orders", "fid", s(p, "fid")), r -> Store.pick(r,
				"order_number", "status", "id").put("sub", Store.pick(db.get("demands", r.optString("demand_id")),
				"needAll", "community_name", "userName", "budget", "mobile", "msg", "add_time"))));
		on("Order/ajaxGetDetail", p -> {
			JSONObject r = db.get("orders", s(p, "id"));
			return o("orderInfo", Store.pick(r, "order_number", "quote", "inputtime", "status"), "demandInfo", Store.pick(
					db.get("demands", r.optString("demand_id")), "community_name", "userName", "mobile", "budget", "needAll", "msg"));
		});
		on("Order/cancelOrder", p -> {
			db.get("orders", s(p, "id")).put("status", "30").put("cancel_info", s(p, "cancel_info"));
			return ok("撤单申请已提交");
		});
		on("Order/orderDone", p -> {
			db.get("orders", s(p, "id")).put("status", "15");
			return ok("已申请验收");
		});
		on("Order/evaluate", p -> {
			db.add("reviews", o("foreman_id", s(p, "worker_id"), "order_id", s(p, "order_id"), "uid", s(p, "uid"),
					"message", s(p, "message"), "score", s(p, "score"), "fw_score", s(p, "new_score"), "re_message", "",
					"realname", db.get("users", s(p, "uid")).optString("realname")));
			db.get("orders", s(p, "order_id")).put("status", "25");
			return ok("评价成功");
		});
		on("WechatPay/appNewPay", p -> Store.pick(db.add("prepays", o("order_id", s(p, "order_id"),
				"prepayid", "wx" + Long.toHexString(rnd.nextLong()), "noncestr", Long.toHexString(rnd.nextLong()),
				"package", "Sign=WXPay", "timestamp", Store.now(), "sign", Long.toHexString(rnd.nextLong()).toUpperCase())),
				"prepayid", "sign", "noncestr", "package", "timestamp"));

		// Foreman account
		on("Foreman/getForemanInfo", p -> {
			JSONObject f = db.get("foremen", s(p, "fid"));
			return o("shengyu", f.optString("shengyu", "0"), "cash", f.optString("cash", "0"),
					"info", Store.pick(f, "realname", "income", "head_image"));
		});
		on("Foreman/getUserInfo", p -> Store.pick(db.get("foremen", s(p, "fid")), "realname", "mobile"));
		on("Foreman/getMoney", p -> o("status", bank(s(p, "fid")) == null ? "0" : "1"));
		on("Foreman/ajaxGetBankInfo", p -> {
			JSONObject b = bank(s(p, "fid"));
			return b == null ? o("status", "0") : Store.pick(b, "realName", "card_num", "bank_name", "bank_num", "id").put("status", "1");
		});
		on("Foreman/addbank", p -> {
			db.remove("banks", "fid", s(p, "fid"));
			db.add("banks", row(p).put("realName", s(p, "realname")));
			return ok("绑定成功");
		});
		on("Foreman/delBank", p -> {
			db.remove("banks", "id", s(p, "id"), "fid", s(p, "fid"));
			return ok("删除成功");
		});
		on("Foreman/ajaxGetMyCash", p -> {
			JSONObject f = db.get("foremen", s(p, "fid")), b = bank(s(p, "fid"));
			BigDecimal left = new BigDecimal(f.optString("shengyu", "0"));
			return o("infos", o("mobile", f.optString("mobile"), "shengyu", f.optString("shengyu", "0"),
					"real_income", money(left.multiply(new BigDecimal("0.985")))),
					"bankList", Store.pick(b == null ? new JSONObject() : b, "realName", "card_num", "bank_name", "bank_num"));
		});
		on("Foreman/drawMoneyAct", p -> {
			if (!codeOk(p)) {
				return no("验证码错误");
			}
			JSONObject f = db.get("foremen", s(p, "fid"));
			BigDecimal cash = new BigDecimal(s(p, "my_cash")), left = new BigDecimal(f.optString("shengyu", "0"));
			if (cash.compareTo(left) > 0) {
				return no("余额不足");
			}
			f.put("shengyu", left.subtract(cash).toPlainString());
			f.put("cash", new BigDecimal(f.optString("cash", "0")).subtract(cash).max(BigDecimal.ZERO).toPlainString());
			db.add("draws", row(p));
			return ok("提现申请已提交");
		});
		on("Foreman/getWorkerInfo", p -> o("info", Store.map(db.where("workers", "fid", s(p, "fid")), r -> Store.pick(r,
				"id", "worker_name", "worker_age").put("worker_type", r.optString("needAll")).put("worker_msg", r.optString("msg"))
				.put("add_time", day(r.optString("add_time"))))));
		on("Foreman/addNewWorkerAct", p -> {
			db.add("workers", row(p));
			return o("status", "1", "msg", "添加成功");
		});
		on("Foreman/deleteWorkers", p -> {
			db.remove("workers", "id", s(p, "id"), "fid", s(p, "fid"));
			return ok("删除成功");
		});
		on("Foreman/getCustomerInfo", p -> o("info", Store.map(db.where("customers", "fid", s(p, "fid")), r -> Store.pick(r,
				"id", "user_name", "address", "mobile", "total_fee", "protect_time", "msg").put("add_time", day(r.optString("add_time"))))));
		on("Foreman/addNewCustomerAct", p -> {
			db.add("customers", row(p));
			return o("status", "1", "msg", "添加成功");
		});
		on("Foreman/deleteCustomers", p -> {
			db.remove("customers", "id", s(p, "id"), "fid", s(p, "fid"));
			return ok("删除成功");
		});
	}
}
