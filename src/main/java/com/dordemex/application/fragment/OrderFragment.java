/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetched page by page with Volley
 * GET requests. loadNetInfo reads the "uid" preference: with no user it shows a prompt that opens
 * the login page; otherwise it requests the current page, and setData parses the reply into the
 * list. The list object is shared with OrderAdapter, so each change to it is followed by
 * notifyDataSetChanged. onRefresh, onResume and getOrderList reset page to 1, which makes setData
 * replace the list. onLoadMore advances page only while the last reply reported more pages, and
 * setData appends that page.
 */
package com.dordemex.application.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dordemex.application.DordeMexApplication;
import com.dordemex.application.MainPage;
import com.dordemex.application.MyOrderDetail;
import com.dordemex.application.R;
import com.dordemex.application.UserLoginPage;
import com.dordemex.application.adapter.OrderAdapter;
import com.dordemex.application.data.OrderData;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.util.TimeUtils;
import com.dordemex.application.util.ToastUtils;
import com.dordemex.application.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends BaseFragment implements XListView.IXListViewListener {
	/* 界面控件 */
	private TextView txtResult;
	/**
	 * Header and progress rows are toggled with txtResult, so only one of the empty or login
	 * message and the table heading is visible at a time.
	 */
	private LinearLayout lin_header, lin_progress;
	private XListView list_myOrders;
	private OrderAdapter adapter;
	public SharedPreferences preferences;
	private RequestQueue mQueue;
	private int uid;
	/* 程序数据 */
	private List<OrderData> list = new ArrayList<OrderData>();
	/* 页码控制数据 */
	private int start = 0, page = 1;
	/**
	 * Set from the third element of each parsed reply. It starts true so the first load-more
	 * gesture can fetch page 2 before any reply has arrived.
	 */
	private boolean flagnext=true;
	private static int refreshCnt = 0;

	@Override
	public void loadView() {
		// Reads v, so setLayout must already have inflated the layout before this runs.
		mQueue = DordeMexApplication.mQueue;
		preferences = getActivity().getSharedPreferences(
				PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE);
		txtResult = (TextView) v.findViewById(R.id.txt_result);
		lin_header = (LinearLayout) v.findViewById(R.id.lin_table_title);
		lin_progress = (LinearLayout) v.findViewById(R.id.lin_progress);
		list_myOrders = (XListView) v.findViewById(R.id.list_myorder);
		list_myOrders.setPullLoadEnable(true);
		list_myOrders.setXListViewListener(this);
		adapter = new OrderAdapter(getActivity(), list);
		list_myOrders.setAdapter(adapter);
	}

	@Override
	public void loadListen() {
		list_myOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有下拉头部，位置需减一
				OrderData data = list.get(position - 1);
				 // Only these three values go to the detail screen, which must read them under the
				 // same keys.
				 Intent intent=new Intent(getActivity(),MyOrderDetail.class);
				 intent.putExtra("oid",data.getOid());
				 intent.putExtra("orderstatus", data.getOrderstatus());
				 intent.putExtra("ordertime", data.getOrder_ctime());
				 startActivity(intent);
			}
		});
	}

	@Override
	public void loadNetInfo() {
		try {
			uid = PreferencesUtils.getInt(getActivity(), "uid", -1);
			// -1 is the default when no uid is stored, which this class treats as logged out; the
			// list is emptied so a previous user's orders do not stay visible.
			if (uid==-1) {
				txtResult.setVisibility(View.VISIBLE);
				lin_progress.setVisibility(View.GONE);
				lin_header.setVisibility(View.GONE);
				list.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				txtResult.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startActivity(new Intent(getActivity(),
								UserLoginPage.class));
					}
				});
			} else {
				txtResult.setVisibility(View.GONE);
				lin_header.setVisibility(View.VISIBLE);
				// Example: uid 42 on page 2 gives the pairs uid=42 and page=2, both sent as
				// strings.
				String url = NetAddress
						.getOrderlistpath(new String[][] { { "uid", uid + "" },{"page",page+""} });
				JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url,
						null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// A JSON null under "data" prints as the text "null", so this
									// branch covers an account with no orders. A reply with no
									// "data" key throws JSONException, which is only printed, and
									// the progress row stays visible.
									if ((response.get("data").toString() != null)
											&& response.get("data").toString()
													.equals("null")) {
										// This branch does not set a click listener, so txtResult
										// keeps whichever listener an earlier pass attached.
										txtResult.setVisibility(View.VISIBLE);
										txtResult.setText("你还没有订单哦，赶快去点吧");
										lin_header.setVisibility(View.GONE);
										lin_progress.setVisibility(View.GONE);
									} 
									else {
										setData(response);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure only the spinner is hidden; the list and page stay as
								// they were.
								lin_progress.setVisibility(View.GONE);
							}
						}) {
					@Override
					public RetryPolicy getRetryPolicy() {
						// Each attempt times out after 2000 ms and is retried up to 10 times. A
						// multiplier of 1 doubles the timeout after each failure: 2 s, 4 s, 8 s …
						return new DefaultRetryPolicy(2000, 10, 1);
					}
				};
				jrequest.setShouldCache(true);
				mQueue.add(jrequest);
			}
		} catch (Exception e) {
		}
	}

	private void setData(JSONObject response) {
		// The parsed array holds a Boolean success flag at index 0, the List of OrderData at 1 and
		// a Boolean "more pages" flag at 2; the casts below throw if the types differ.
		Object[] order = NetAddress.getOrderList(response);
		boolean flag = (Boolean) order[0];
		flagnext=(Boolean)order[2];
		// Page 1 replaces the list; later pages are added below it.
		if (page == 1) {
			list.clear();
		}
		if (flag) {
			list.addAll((List<OrderData>) order[1]);
			// The list can only be empty here after a page 1 reply, because later pages append to
			// a non-empty list. In that case the message links to MainPage instead of login.
			if (list.size() == 0) {
				txtResult.setVisibility(View.VISIBLE);
				txtResult.setText("你还没有订单哦，赶快去点吧");
				lin_header.setVisibility(View.GONE);
				txtResult.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), MainPage.class));
					}
				});
			} else {
				txtResult.setVisibility(View.GONE);
				lin_header.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			// Hides the load-more footer once the server reports no further page.
			if(flagnext==false){
				list_myOrders.setPullLoadEnable(false);
			}else{
				list_myOrders.setPullLoadEnable(true);
			}
		}else{
			// Still notifies, because a page 1 request has already cleared the list at this point.
			adapter.notifyDataSetChanged();
			ToastUtils.show(getActivity(), "获取列表失败，请检查网络重新尝试");
		}
		lin_progress.setVisibility(View.GONE);
	}

	@Override
	public View setLayout() {
		v = View.inflate(getActivity(), R.layout.orderfragment, null);
		return v;
	}

	@Override
	public void onRefresh() {
		// Clears at once so stale rows vanish while the request runs. onLoad stops the pull
		// indicator immediately, without waiting for the reply, because the request is
		// asynchronous.
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		loadNetInfo();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		if(flagnext==true){
			// Example: after page 1, this makes page 2; the reply to page=2 is appended by
			// setData.
			page++;
			loadNetInfo();
		}
		else {
			ToastUtils.show(getActivity(), "没有更多了");
		}
		onLoad();
	}

	/**
	 * Both stop calls are needed because this one helper ends either a refresh or a load-more
	 * gesture.
	 */
	private void onLoad() {
		list_myOrders.stopRefresh();
		list_myOrders.stopLoadMore();
		list_myOrders.setRefreshTime(TimeUtils.getTime(System.currentTimeMillis()));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("orderfragment");
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page on every resume, so coming back from login or an order detail
		// shows current orders.
		page=1;
		loadNetInfo();
		MobclickAgent.onPageStart("orderfragment");
	}

	/**
	 * Unlike onRefresh, this does not clear the list first; old rows remain until setData handles
	 * the page 1 reply.
	 */
	public void getOrderList(){
		page=1;
		loadNetInfo();
	}
}
