/*
 * Builds every server url from a head, an optional "a=" action and key/value pairs, and turns each
 * JSON reply into an Object[]. Element 0 is always the Boolean flag, followed by text, a number, a
 * list or an order. Callers must check element 0 before using the rest: on a parse failure the
 * list slot may still hold the rows read before the error, and the order slot holds null.
 */
package com.dordemex.application.net;

import com.dordemex.application.common.Content;
import com.dordemex.application.data.BannerData;
import com.dordemex.application.data.BonusCardData;
import com.dordemex.application.data.FoodOrder;
import com.dordemex.application.data.Goods;
import com.dordemex.application.data.OrderData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the interface urls and reads their replies. Every reply is {"flag": bool, "data": ...};
 * a data of JSON null is an empty list. A reply that can't be read gives a false flag.
 */
public class NetAddress {

	/**
	 * head + "a=action" + "&key=value" for each pair; values go as the caller gives them.
	 */
	private static String getPath(String head, String action, String[][] params) {
		// Example: head H, action "goodslist", pairs aid=3 and page=1 give H +
		// "a=goodslist&aid=3&page=1".
		StringBuilder sb = new StringBuilder(head);
		if (action != null) {
			sb.append("a=").append(action);
		}
		if (params != null) {
			for (String[] param : params) {
				// A "&" goes only after something already written past the head. This covers a
				// null action too, where the first pair directly follows the head.
				if (sb.length() > head.length()) {
					sb.append("&");
				}
				sb.append(param[0]).append("=").append(param[1]);
			}
		}
		return sb.toString();
	}

	public static String getEasyLife() {
		// No pairs, so the url ends at "a=easylife".
		return getPath(Content.NETHEAD, "easylife", null);
	}

	public static String getbannerpath(String[][] params) {
		return getPath(Content.NETHEAD, "bannerlist", params);
	}

	public static String getActivitypath(String[][] params) {
		return getPath(Content.NETHEAD, "activitylist", params);
	}

	public static String getGoodsListpath(String[][] params) {
		return getPath(Content.NETHEAD, "goodslist", params);
	}

	public static String getClasspath(String[][] params) {
		return getPath(Content.NETHEAD, "classlist", params);
	}

	public static String getGroupNumpath(String[][] params) {
		return getPath(Content.NETHEAD, "groupnum", params);
	}

	public static String getSearchList(String[][] params) {
		return getPath(Content.NETHEAD, "search", params);
	}

	public static String getZanpath(String[][] params) {
		return getPath(Content.NETHEAD, "zan", params);
	}

	public static String getOrderlistpath(String[][] params) {
		return getPath(Content.NETHEAD, "orderlist", params);
	}

	public static String getOrderDetailpath(String[][] params) {
		return getPath(Content.NETHEAD, "orderdetail", params);
	}

	public static String getReturnOrderPath(String[][] params) {
		return getPath(Content.NETHEAD, "returnorder", params);
	}

	public static String getshanghu(String[][] params) {
		return getPath(Content.NETHEAD, "shanghu", params);
	}

	public static String weixintuikuan(String[][] params) {
		// Uses a separate head and no action, so the pairs start right after that head:
		// "k1=v1&k2=v2".
		return getPath(Content.NETHEAD_TUIKUAN, null, params);
	}

	public static String getUserLogin(String[][] params) {
		return getPath(Content.NETHEAD, "login", params);
	}

	public static String getUserRegist(String[][] params) {
		return getPath(Content.NETHEAD, "register", params);
	}

	public static String getUserPwd(String[][] params) {
		return getPath(Content.NETHEAD, "updatepwd", params);
	}

	public static String getCouponlistpath(String[][] params) {
		return getPath(Content.NETHEAD, "couponlist", params);
	}

	public static String getPostBonuspath(String[][] params) {
		return getPath(Content.NETHEAD, "addcoupon", params);
	}

	/**
	 * The data array, or an empty one for JSON null; throws when the flag is missing.
	 */
	private static JSONArray getArray(JSONObject response) throws JSONException {
		// The value is thrown away. The call only makes a reply without a flag throw, which sends
		// the list parsers into their catch and a false result.
		response.getBoolean("flag");
		// A data that is neither null nor an array also throws here.
		return response.isNull("data") ? new JSONArray() : response.getJSONArray("data");
	}

	/** {Boolean, String}: the data as text. */
	private static Object[] getText(JSONObject response) {
		try {
			// A missing flag or data makes getBoolean or getString throw, giving the fixed message
			// below instead.
			return new Object[] { response.getBoolean("flag"), response.getString("data") };
		} catch (JSONException e) {
			return new Object[] { false, "数据解析失败" };
		}
	}

	/** {Boolean, String area id} */
	public static Object[] getEasyLifeData(JSONObject response) {
		return getText(response);
	}

	/** {Boolean, String uid or message} */
	public static Object[] getUserLoginData(JSONObject response) {
		return getText(response);
	}

	/** {Boolean, String message} */
	public static Object[] getUserPwdData(JSONObject response) {
		return getText(response);
	}

	/** {Boolean, Integer}: 1 when the return-order request is taken. */
	public static Object[] returnOrder(JSONObject response) {
		try {
			// A reply with a flag but no integer data also lands in the catch, giving {false, 0}.
			return new Object[] { response.getBoolean("flag"), response.getInt("data") };
		} catch (JSONException e) {
			return new Object[] { false, 0 };
		}
	}

	/** {Boolean, List<BannerData>}: banners, notices and activities. */
	public static Object[] getBannerDataList(JSONObject response) {
		List<BannerData> list = new ArrayList<BannerData>();
		try {
			JSONArray array = getArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				BannerData data = new BannerData();
				data.setTitle(obj.getString("title"));
				data.setContent(obj.getString("content"));
				// A JSON null pic becomes Java null, not the text "null" that getString would
				// give.
				data.setPic(obj.isNull("pic") ? null : obj.getString("pic"));
				list.add(data);
			}
			// The flag is read after the rows are parsed, so a reply with a false flag still
			// carries its parsed rows.
			return new Object[] { response.getBoolean("flag"), list };
		} catch (JSONException e) {
			// Rows parsed before the failing one remain in the list.
			return new Object[] { false, list };
		}
	}

	/** {Boolean, List<BonusCardData>} */
	public static Object[] getCouponList(JSONObject response) {
		List<BonusCardData> list = new ArrayList<BonusCardData>();
		try {
			JSONArray array = getArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				BonusCardData data = new BonusCardData();
				data.setBcid(obj.getInt("bcid"));
				data.setBcname(obj.getString("bcname"));
				// Read as a double and narrowed to float, so large or finely fractional amounts
				// may lose precision.
				data.setMoney((float) obj.getDouble("money"));
				data.setCode(obj.getString("code"));
				list.add(data);
			}
			return new Object[] { response.getBoolean("flag"), list };
		} catch (JSONException e) {
			return new Object[] { false, list };
		}
	}

	/** {Boolean, List<Goods>, Boolean hasNext} */
	public static Object[] getGoodsList(JSONObject response) {
		List<Goods> list = new ArrayList<Goods>();
		try {
			JSONArray array = getArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Goods good = new Goods();
				good.setFid(obj.getInt("fid"));
				good.setFcid(obj.getInt("fcid"));
				good.setFaname(obj.getString("faname"));
				good.setFname(obj.getString("fname"));
				good.setFprice((float) obj.getDouble("fprice"));
				// ftprice is required in every row. ShoppingFragment treats 0 as having no group
				// price.
				good.setFtprice((float) obj.getDouble("ftprice"));
				good.setFpic(obj.isNull("fpic") ? null : obj.getString("fpic"));
				good.setFtop(obj.getInt("ftop"));
				good.setStock(obj.getInt("stock"));
				list.add(good);
			}
			// A missing hasnext reads as false, which ends paging in ShoppingFragment.
			return new Object[] { response.getBoolean("flag"), list, response.optBoolean("hasnext") };
		} catch (JSONException e) {
			return new Object[] { false, list, false };
		}
	}

	/** {Boolean, List<OrderData>, Boolean hasNext} */
	public static Object[] getOrderList(JSONObject response) {
		List<OrderData> list = new ArrayList<OrderData>();
		try {
			JSONArray array = getArray(response);
			for (int i = 0; i < array.length(); i++) {
				// Any row missing a field that getOrder requires aborts the whole list.
				list.add(getOrder(array.getJSONObject(i)));
			}
			return new Object[] { response.getBoolean("flag"), list, response.optBoolean("hasnext") };
		} catch (JSONException e) {
			return new Object[] { false, list, false };
		}
	}

	/** {Boolean, OrderData with its FoodOrder list} */
	public static Object[] getOrderDetail(JSONObject response) {
		try {
			// Data is read before the flag, so a false-flag reply whose data is not an object ends
			// in the catch with a null order.
			JSONObject obj = response.getJSONObject("data");
			OrderData order = getOrder(obj);
			// "foods" is required, and every food row needs fname, fprice, fcount and prices, or
			// the whole detail fails.
			JSONArray array = obj.getJSONArray("foods");
			for (int i = 0; i < array.length(); i++) {
				JSONObject food = array.getJSONObject(i);
				FoodOrder foodOrder = new FoodOrder();
				foodOrder.setFname(food.getString("fname"));
				foodOrder.setFprice((float) food.getDouble("fprice"));
				foodOrder.setFcount(food.getInt("fcount"));
				foodOrder.setPrices((float) food.getDouble("prices"));
				order.getFoodOrderList().add(foodOrder);
			}
			return new Object[] { response.getBoolean("flag"), order };
		} catch (JSONException e) {
			return new Object[] { false, null };
		}
	}

	/**
	 * Unset phones and deliveryman come as JSON null and stay the text "null".
	 */
	private static OrderData getOrder(JSONObject obj) throws JSONException {
		// oid, orderprice, order_ctime, orderstatus, ordercount, paytype, pname, ptel and atel
		// must all be present, or the caller's catch handles the error.
		OrderData order = new OrderData();
		order.setOid(obj.getInt("oid"));
		order.setOrderprice((float) obj.getDouble("orderprice"));
		order.setOrder_ctime(obj.getString("order_ctime"));
		order.setOrderstatus(obj.getInt("orderstatus"));
		order.setOrdercount(obj.getInt("ordercount"));
		order.setPaytype(obj.getInt("paytype"));
		order.setPname(obj.getString("pname"));
		order.setPtel(obj.getString("ptel"));
		order.setAtel(obj.getString("atel"));
		return order;
	}
}
