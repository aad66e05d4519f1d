// Stand-in for the shop's backend server, which can't be had here: a small local HTTP server that answers the
// app's interface.php actions, the WeChat refund call and image requests from the seed data in /shop-seed.json.
package stubs.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every request the app makes through the JVM's http proxy settings; the state is the seed, changed by the requests.
 */
public class ShopServer {

	private static final int PAGE_SIZE = 5;
	private static final String JSON = "application/json; charset=utf-8";
	private static final String[] DISH = { "fid", "fcid", "faname", "fname", "fprice", "ftprice", "fpic", "ftop", "stock" };
	private static final String[] SHOW = { "title", "content", "pic" };

	private final HttpServer http;
	private final JSONObject state;
	private final byte[] png;
	private final long startSeconds = System.currentTimeMillis() / 1000;
	private boolean refundSucceeds;
	private final List<String> requested = new ArrayList<>();

	private ShopServer(JSONObject state, byte[] png) throws IOException {
		this.state = state;
		this.png = png;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
	}

	/** Loads the seed, starts the server and points the JVM's http proxy at it. */
	public static ShopServer start() throws IOException {
		JSONObject seed;
		try {
			seed = new JSONObject(new String(resource("/shop-seed.json"), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad seed", e);
		}
		ShopServer server = new ShopServer(seed, resource("/placeholder.png"));
		server.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Billing stand-in: refunds are only granted once a test says so. */
	public synchronized void setRefundSucceeds(boolean refundSucceeds) {
		this.refundSucceeds = refundSucceeds;
	}

	/** The uri of every request so far, in order. */
	public synchronized List<String> requested() {
		return new ArrayList<>(requested);
	}

	/** The stored status of an order, or -1 when there is none. */
	public synchronized int orderStatus(int oid) {
		JSONObject order = find("orders", "oid", String.valueOf(oid));
		return order == null ? -1 : order.optInt("orderstatus", -1);
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("missing resource " + name);
			}
			return in.readAllBytes();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			Map<String, String> query = query(uri.getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				// a form body's pairs join the query's
				query.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			synchronized (this) {
				requested.add(uri.toString());
			}
			if (path.endsWith("interface.php")) {
				send(exchange, JSON, action(query).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/refund.php")) {
				send(exchange, JSON, refund(query).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				// Any path other than the two endpoints gets this same picture whatever was asked
				// for, unlike the shop's server, which returns the requested picture.
				send(exchange, "image/png", png);
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** key=value pairs split on & and =, each value URL-decoded once. */
	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// left as sent
			}
			map.put(key, value);
		}
		return map;
	}

	private synchronized JSONObject refund(Map<String, String> q) throws JSONException {
		JSONObject order = find("orders", "tradeno", q.get("out_trade_no"));
		if (order != null && refundSucceeds) {
			return new JSONObject().put("return_code", "SUCCESS");
		}
		return new JSONObject().put("return_code", "FAIL").put("err_code_des", order == null ? "订单不存在" : "订单未支付");
	}

	private synchronized JSONObject action(Map<String, String> q) throws JSONException {
		String a = q.get("a") == null ? "" : q.get("a");
		switch (a) {
		case "noticelist":
			return reply(true, copies(items("notices"), SHOW));
		case "bannerlist":
			return reply(true, copies(items("banners"), SHOW));
		case "activitylist":
			return reply(true, copies(items("activities"), SHOW));
		case "easylife":
			return reply(true, String.valueOf(state.get("easyLifeArea")));
		case "goodslist":
			return paged(dishes(area(q), number(q, "fcid", 0), null), number(q, "page", 1));
		case "search":
			return paged(dishes(area(q), 0, q.get("keyword") == null ? "" : q.get("keyword")), number(q, "page", 1));
		case "classlist":
			return classes(area(q));
		case "groupnum": {
			JSONObject area = find("areas", "aid", area(q));
			return reply(true, area == null ? null : area.opt("groupnum"));
		}
		case "zan": {
			JSONObject dish = find("dishes", "fid", q.get("fid"));
			if (dish == null) {
				return reply(false, null);
			}
			dish.put("ftop", dish.getInt("ftop") + 1);
			return reply(true, dish.getInt("ftop"));
		}
		case "orderlist":
			return orders(q.get("uid"), number(q, "page", 1));
		case "orderdetail":
			return detail(find("orders", "oid", q.get("id")));
		case "returnorder": {
			JSONObject order = find("orders", "oid", q.get("oid"));
			if (order == null) {
				return reply(false, 0);
			}
			order.put("orderstatus", 6);
			order.put("reason", q.get("reason") == null ? "" : q.get("reason"));
			return reply(true, 1);
		}
		case "shanghu": {
			JSONObject order = find("orders", "oid", q.get("oid"));
			boolean has = order != null && !order.isNull("tradeno");
			return reply(has, has ? order.get("tradeno") : null);
		}
		case "login": {
			JSONObject user = find("users", "username", q.get("username"));
			if (user == null) {
				return reply(false, "用户不存在");
			}
			boolean right = user.getString("password").equals(q.get("password"));
			return reply(right, right ? String.valueOf(user.get("uid")) : "密码错误");
		}
		case "register":
			return register(q.get("username"), q.get("password"));
		case "updatepwd": {
			JSONObject user = find("users", "username", q.get("username"));
			if (user == null) {
				return reply(false, "用户不存在");
			}
			user.put("password", q.get("newpass") == null ? "" : q.get("newpass"));
			return reply(true, "更新密码成功！");
		}
		case "couponlist":
			return coupons(q.get("uid"));
		case "addcoupon": {
			JSONObject coupon = find("coupons", "code", q.get("code"));
			if (coupon == null || coupon.optBoolean("used")) {
				return reply(false, "优惠券无效");
			}
			coupon.put("uid", q.get("uid") == null ? JSONObject.NULL : q.get("uid"));
			coupon.put("used", true);
			return reply(true, "添加成功");
		}
		default:
			return reply(false, null);
		}
	}

	/** {"flag": flag, "data": data}; a Java null becomes JSON null. */
	private static JSONObject reply(boolean flag, Object data) throws JSONException {
		return new JSONObject().put("flag", flag).put("data", data == null ? JSONObject.NULL : data);
	}

	/** A page of the list as data (null when empty) plus "hasnext". */
	private static JSONObject paged(List<JSONObject> all, int page) throws JSONException {
		int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
		JSONArray array = new JSONArray();
		for (int i = from; i < Math.min(from + PAGE_SIZE, all.size()); i++) {
			array.put(all.get(i));
		}
		return reply(true, array.length() == 0 ? null : array).put("hasnext", from + PAGE_SIZE < all.size());
	}

	private List<JSONObject> items(String list) {
		List<JSONObject> items = new ArrayList<>();
		JSONArray array = state.optJSONArray(list);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	/** The first item of the list whose key, as text, equals the value. */
	private JSONObject find(String list, String key, String value) {
		for (JSONObject item : items(list)) {
			if (value != null && !item.isNull(key) && value.equals(String.valueOf(item.opt(key)))) {
				return item;
			}
		}
		return null;
	}

	/** The given keys of an item, JSON null where unset. */
	private static JSONObject copy(JSONObject item, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, item.isNull(key) ? JSONObject.NULL : item.get(key));
		}
		return out;
	}

	private static JSONArray copies(List<JSONObject> items, String... keys) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject item : items) {
			array.put(copy(item, keys));
		}
		return array;
	}

	private static int number(Map<String, String> q, String key, int fallback) {
		try {
			return Integer.parseInt(q.get(key).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** The requested area id; 0 or none means the default area. */
	private String area(Map<String, String> q) {
		return number(q, "aid", 0) == 0 ? String.valueOf(state.opt("defaultArea")) : String.valueOf(number(q, "aid", 0));
	}

	/** The area's dishes, of category fcid when it is > 0, whose name holds the keyword when one is given. */
	private List<JSONObject> dishes(String aid, int fcid, String keyword) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject dish : items("dishes")) {
			if (aid.equals(String.valueOf(dish.opt("aid"))) && (fcid <= 0 || dish.optInt("fcid") == fcid)
					&& (keyword == null || dish.optString("fname").contains(keyword))) {
				out.add(copy(dish, DISH));
			}
		}
		return out;
	}

	/** The distinct categories of the area's dishes, in first-seen order. */
	private JSONObject classes(String aid) throws JSONException {
		JSONArray array = new JSONArray();
		Set<Integer> seen = new HashSet<>();
		for (JSONObject dish : dishes(aid, 0, null)) {
			if (seen.add(dish.getInt("fcid"))) {
				array.put(copy(dish, "fcid", "faname"));
			}
		}
		return reply(true, array);
	}

	/** The user's orders, newest first, one page. */
	private JSONObject orders(String uid, int page) throws JSONException {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject order : items("orders")) {
			if (uid != null && uid.equals(String.valueOf(order.opt("uid")))) {
				mine.add(order);
			}
		}
		mine.sort((x, y) -> Long.compare(x.optLong("minutesAgo"), y.optLong("minutesAgo")));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject order : mine) {
			out.add(order(order));
		}
		return paged(out, page);
	}

	/** The order's list fields; price and count summed over its dishes. */
	private JSONObject order(JSONObject order) throws JSONException {
		double price = 0;
		int count = 0;
		JSONArray foods = order.getJSONArray("foods");
		for (int i = 0; i < foods.length(); i++) {
			JSONObject food = foods.getJSONObject(i);
			price += food.getDouble("fprice") * food.getInt("fcount");
			count += food.getInt("fcount");
		}
		JSONObject out = copy(order, "oid", "orderstatus", "paytype", "pname", "ptel", "atel");
		out.put("orderprice", price);
		out.put("ordercount", count);
		out.put("order_ctime", String.valueOf(startSeconds - order.getLong("minutesAgo") * 60));
		return out;
	}

	private JSONObject detail(JSONObject order) throws JSONException {
		if (order == null) {
			return reply(false, null);
		}
		JSONArray foods = new JSONArray();
		JSONArray stored = order.getJSONArray("foods");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject food = copy(stored.getJSONObject(i), "fname", "fprice", "fcount");
			food.put("prices", food.getDouble("fprice") * food.getInt("fcount"));
			foods.put(food);
		}
		return reply(true, order(order).put("foods", foods));
	}

	private JSONObject register(String username, String password) throws JSONException {
		if (find("users", "username", username) != null) {
			return reply(false, "用户名已存在");
		}
		int uid = 0;
		for (JSONObject user : items("users")) {
			uid = Math.max(uid, user.optInt("uid"));
		}
		uid++;
		state.getJSONArray("users").put(new JSONObject().put("uid", uid).put("username", username == null ? "" : username)
				.put("password", password == null ? "" : password));
		return reply(true, String.valueOf(uid));
	}

	private JSONObject coupons(String uid) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject coupon : items("coupons")) {
			if (uid != null && uid.equals(String.valueOf(coupon.opt("uid")))) {
				array.put(copy(coupon, "bcid", "bcname", "money", "code"));
			}
		}
		return reply(true, array.length() == 0 ? null : array);
	}
}
