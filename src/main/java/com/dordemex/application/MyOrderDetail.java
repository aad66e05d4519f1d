/*
 * Shows one order's details, lets the user call the listed phone numbers, and lets them file a
 * return request for the order. loadView reads the order id, status and order time from the
 * launching Intent, then decides whether the cancel button is shown. loadNetInfo fetches the order
 * and setData stores it in the shared order field and fills the screen. The cancel dialog only
 * proceeds once order is set. For pay type 1 it goes straight to cancelOrder. For pay type 2 it
 * chains getshanghu, then tuikuan, then cancelOrder, and each step only runs when the previous
 * response reports success.
 */
package com.dordemex.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dordemex.application.common.LogUtil;
import com.dordemex.application.data.FoodOrder;
import com.dordemex.application.data.OrderData;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetail extends BaseActivity {

	private ImageView btnBack;
	private TextView txtAtel, txtOrderCount, txtOrderPrice, txtDelman,
			txtDelTel;
	private LinearLayout linMyorder;
	private Button btnCancel;

	private RequestQueue mQueue;
	/**
	 * oid and orderstatus come from the Intent and default to -1 when absent. oid is sent in every
	 * request here, and orderstatus goes to the server as oldstatus when cancelling.
	 */
	private int oid, uid, orderstatus;
	private String ordertime;
	private Handler mHandler;
	/**
	 * Stays null until a successful detail response reaches setData; the cancel dialog and tuikuan
	 * both read it.
	 */
	private OrderData order;

	@Override
	public void loadView() {
		mQueue = DordeMexApplication.mQueue;
		mHandler = new Handler();
		if (this.getIntent() != null) {
			oid = this.getIntent().getIntExtra("oid", -1);
			orderstatus = this.getIntent().getIntExtra("orderstatus", -1);
			ordertime=this.getIntent().getStringExtra("ordertime");
		}

		btnBack = (ImageView) findViewById(R.id.btn_back);

		txtOrderCount = (TextView) findViewById(R.id.ordercount);
		txtOrderPrice = (TextView) findViewById(R.id.txt_orderprice);
		txtDelman = (TextView) findViewById(R.id.txt_delman);
		txtDelTel = (TextView) findViewById(R.id.txt_deltel);
		txtAtel = (TextView) findViewById(R.id.txt_atel);
		linMyorder = (LinearLayout) findViewById(R.id.lin_myorder);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// This first row is inflated from the same layout as the food rows but is never filled in,
		// so it stays above the rows setData appends.
		View linMyorderItem = LayoutInflater.from(this).inflate(
				R.layout.order_detail_item, null);
		linMyorderItem.setLayoutParams(lp);
		linMyorder.addView(linMyorderItem);
		long time=System.currentTimeMillis();
		// ordertime must hold whole seconds as digits; it is scaled to milliseconds to compare
		// with the current time.
		long lasttime=Long.valueOf(ordertime)*1000;
		long minute=(time-lasttime)/(60*1000);
		// Orders 24 hours old or more never show the button. For example, now = 90,000,000 ms and
		// ordertime = 3600 s gives (90,000,000 − 3,600,000) / 60,000 = 1440 minutes, which is not
		// below 1440, so the button is hidden.
		if(minute<24*60){
			// Within the window, status 6 leaves the button visible but relabelled and
			// unclickable, status 5 hides it, and any other status keeps it usable.
			if (orderstatus == 6) {
				btnCancel.setText("退单中");
				btnCancel.setClickable(false);
			} else if (orderstatus == 5) {
				btnCancel.setVisibility(View.GONE);
			}
		}else{
			btnCancel.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadListen() {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtDelTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials whatever text the view currently shows, which may be the placeholder text
				// setData writes when no number was returned.
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + txtDelTel.getText()));
				startActivity(dialIntent);
			}
		});
		txtAtel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + txtAtel.getText()));
				startActivity(dialIntent);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText et = new EditText(MyOrderDetail.this);
				// The typed reason is checked first, then whether order has loaded. Only after
				// both checks does the flow branch on pay type.
				new AlertDialog.Builder(MyOrderDetail.this).setTitle("请填写退单原因")
						.setIcon(android.R.drawable.ic_dialog_info).setView(et)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String reason = et.getText().toString();
								if (reason.equals("")) {
									ToastUtils.show(MyOrderDetail.this,
											"请填写退单原因");
								} else if (order == null) {
									ToastUtils.show(MyOrderDetail.this,
											"获取订单详情失败，请检查网络重新尝试");
								} else {
									// Pay types other than 1 and 2 close the dialog without
									// sending anything.
									if (order.getPaytype() == 1) {
										cancelOrder(reason);
									} else if (order.getPaytype() == 2) {
										getshanghu(reason);
									}
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	/**
	 * Looks up a value for this order and passes it to tuikuan as out_trade_no. When flag is false
	 * the response is dropped silently.
	 */
	private void getshanghu(final String reason) {
		String urlshanghu = NetAddress
				.getshanghu(new String[][] { { "oid", oid + "" } });
		JsonObjectRequest jrequest = new JsonObjectRequest(Method.GET,
				urlshanghu, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("flag")) {
								String shanghuhao = response.getString("data");
								tuikuan(shanghuhao, reason);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(MyOrderDetail.this,
								"退款失败");
					}

				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				// Each attempt times out after 2000 ms, with up to 10 retries and a multiplier of
				// 1.0, so the timeout never grows between tries.
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
		jrequest.setShouldCache(false);
		mQueue.add(jrequest);
	}

	private void tuikuan(final String num, final String reason) {
		// The order price is sent as both total_fee and refund_fee, so the request covers the full
		// amount.
		String url = NetAddress.weixintuikuan(new String[][] {
				{ "out_trade_no", num },
				{ "total_fee", order.getOrderprice() + "" },
				{ "refund_fee", order.getOrderprice() + "" } });
		JsonObjectRequest jrequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only a return_code of SUCCESS moves on to cancelOrder. Otherwise the
							// server's err_code_des text is shown as a toast.
							if (response.getString("return_code")
									.equals("SUCCESS")) {
								cancelOrder(reason);
							} else {
								try {
									String error = response
											.getString("err_code_des");
									ToastUtils.show(
											MyOrderDetail.this,error);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(MyOrderDetail.this,
								"退款失败");
					}

				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
		jrequest.setShouldCache(false);
		mQueue.add(jrequest);
	}

	@Override
	public void loadNetInfo() {
		String url = NetAddress
				.getOrderDetailpath(new String[][] { { "id", oid + "" } });
		JsonObjectRequest jrequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i("Shopping", response.toString());
						setData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(MyOrderDetail.this,
								"获取订单详情失败，请检查网络重新尝试");
					}

				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
		// Unlike the refund requests, this one allows Volley's cache.
		jrequest.setShouldCache(true);
		mQueue.add(jrequest);
	}

	@Override
	public int setLayout() {
		return R.layout.myorder_detail;
	}

	private void setData(JSONObject response) {
		// result[0] is the success flag, and result[1] is the parsed OrderData used when the flag
		// is true.
		Object[] result = NetAddress.getOrderDetail(response);
		boolean flag = (Boolean) result[0];
		if (flag) {
			order = (OrderData) result[1];
			txtOrderCount.setText(order.getOrdercount() + "");
			txtOrderPrice.setText(order.getOrderprice() + "");
			// The server's literal text "null" is treated as no courier yet, and a waiting message
			// is shown in its place.
			if (order.getPname().equals("null")) {
				txtDelman.setText("等待接单");
			} else {
				txtDelman.setText(order.getPname());
			}
			if (order.getPtel().equals("null")) {
				txtDelTel.setText("等待接单");
			} else {
				txtDelTel.setText(order.getPtel());
			}
			txtAtel.setText(order.getAtel());
			List<FoodOrder> foodOrderList = order.getFoodOrderList();
			// Rows are appended after whatever linMyorder already holds, so a second successful
			// response would list the foods twice.
			for (FoodOrder foodOrder : foodOrderList) {
				linMyorder.addView(getOrderRowView(foodOrder));
			}

		} else {
			ToastUtils.show(MyOrderDetail.this,
					"获取订单详情失败，请检查网络重新尝试");
		}
	}

	/**
	 * Builds one food line with name, unit price, count and total, each number turned into text by
	 * string concatenation.
	 */
	private View getOrderRowView(FoodOrder foodOrder) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		View item = LayoutInflater.from(this).inflate(
				R.layout.order_detail_item, null);
		item.setLayoutParams(lp);
		TextView txtRowName = (TextView) item
				.findViewById(R.id.txt_myorder_item_name);
		TextView txtRowPrice = (TextView) item
				.findViewById(R.id.txt_myorder_item_per_price);
		TextView txtRowNum = (TextView) item
				.findViewById(R.id.txt_myorder_item_num);
		TextView txtRowTotalPrice = (TextView) item
				.findViewById(R.id.txt_myorder_item_totalprice);
		txtRowName.setText(foodOrder.getFname());
		txtRowPrice.setText(foodOrder.getFprice() + "");
		txtRowNum.setText(foodOrder.getFcount() + "");
		txtRowTotalPrice.setText(foodOrder.getPrices() + "");
		return item;
	}

	/**
	 * The reason is URL-encoded before it goes into the query, since it is free user text.
	 */
	private void cancelOrder(String reason) {
		String url = NetAddress.getReturnOrderPath(new String[][] {
				{ "oid", oid + "" },
				{ "oldstatus", orderstatus + "" },
				{ "reason", stringEncode(reason) } });
		JsonObjectRequest jrequest = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Object[] result = NetAddress.returnOrder(response);
						boolean flag = (Boolean) result[0];
						int returnState = (Integer) result[1];
						// Success needs both the flag and a returnState of 1; only then does the
						// screen close.
						if (flag && returnState == 1) {
							Toast.makeText(MyOrderDetail.this, "退单申请成功,等待审核中!",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(MyOrderDetail.this, "退单申请失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(MyOrderDetail.this,
								"获取订单详情失败，请检查网络重新尝试");
					}

				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
		jrequest.setShouldCache(true);
		mQueue.add(jrequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start/end and resume/pause are paired between onResume and onPause so the analytics
		// session matches the screen's visible time.
		MobclickAgent.onPageStart("MyOrderDetail");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyOrderDetail");
		MobclickAgent.onPause(this);
	}

	/** URL-encodes the string as UTF-8 */
	private String stringEncode(String str) {
		// If encoding throws, the empty string is returned instead of null.
		String keywordEncode = "";
		try {
			keywordEncode = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("", "");
		}
		return keywordEncode;
	}
}
