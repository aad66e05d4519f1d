/*
 * Menu screen for one area, given by the "aid" argument. Three GET requests fill it: categories
 * for the left column, the group-price threshold, and pages of dishes. The cart lives in
 * DordeMexApplication.list, shared by the whole process. refreshCounts copies its counts onto the
 * menu rows by fid. setCart sums the cart into the bar's portions and price. Broadcasts and the
 * search result both trigger these two, and the receiver stays registered from loadListen until
 * onDestroy.
 */
package com.dordemex.application.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dordemex.application.DordeMexApplication;
import com.dordemex.application.R;
import com.dordemex.application.SearchResultActivity;
import com.dordemex.application.adapter.GoodsAdapter;
import com.dordemex.application.adapter.GoodsRecoderAdapter;
import com.dordemex.application.common.Content;
import com.dordemex.application.data.Goods;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.util.TimeUtils;
import com.dordemex.application.util.ToastUtils;
import com.dordemex.application.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The menu: the area's dishes by category, and the cart bar below them.
 */
public class ShoppingFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Set to the newest instance each time setLayout runs, so other code can reach the live menu
	 * statically.
	 */
	public static ShoppingFragment shoppingfragment;
	private TextView txt_title, txt_cartcount, txt_cartprice;
	private Button btn_search;
	private ListView list_class;
	private XListView list_shopping;
	private LinearLayout lin_cart;
	private GoodsAdapter adapter;
	/**
	 * Menu rows shown by the adapter. They are separate Goods objects from the cart's, so their
	 * counts must be copied over, not shared.
	 */
	private List<Goods> list = new ArrayList<Goods>();
	/**
	 * Runs parallel to classAdapter. Index 0 is always id 0 for "全部", and index i holds the fcid
	 * of category row i.
	 */
	private List<Integer> classIds = new ArrayList<Integer>();
	private ArrayAdapter<String> classAdapter;
	private RequestQueue mQueue = DordeMexApplication.mQueue;
	/**
	 * fcid 0 asks for every category, matching the "全部" row. page counts from 1.
	 */
	private int aid, fcid = 0, page = 1;
	/** Portions from which group prices count; -1 when the area has none. */
	private int groupnum = -1;
	/**
	 * The server's hasnext for the last page loaded. It gates onLoadMore and the pull-to-load
	 * footer.
	 */
	private boolean flagnext = true;
	private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// FINISHACTION re-copies cart counts onto the menu rows as well. Any other registered
			// action only redraws the bar.
			if (Content.FINISHACTION.equals(intent.getAction())) {
				refreshCounts();
			} else {
				setCart();
			}
		}
	};

	@Override
	public View setLayout() {
		shoppingfragment = this;
		v = View.inflate(getActivity(), R.layout.shoppingfragment, null);
		return v;
	}

	@Override
	public void loadView() {
		// getArguments() must not be null, so the fragment needs a Bundle. A missing "aid" becomes
		// 0.
		aid = getArguments().getInt("aid", 0);
		txt_title = (TextView) v.findViewById(R.id.txt_title);
		btn_search = (Button) v.findViewById(R.id.btn_search);
		list_class = (ListView) v.findViewById(R.id.list_class);
		list_shopping = (XListView) v.findViewById(R.id.list_shopping);
		lin_cart = (LinearLayout) v.findViewById(R.id.lin_cart);
		txt_cartcount = (TextView) v.findViewById(R.id.txt_cartcount);
		txt_cartprice = (TextView) v.findViewById(R.id.txt_cartprice);
		if (getArguments().getString("title") != null) {
			txt_title.setText(getArguments().getString("title"));
		}
		classAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list_class.setAdapter(classAdapter);
		adapter = new GoodsAdapter(getActivity(), list);
		list_shopping.setPullLoadEnable(true);
		list_shopping.setAdapter(adapter);
		list_shopping.setXListViewListener(this);
		// Phone orders take no cart, as the menu rows then hide their add buttons.
		lin_cart.setVisibility(PreferencesUtils.getBoolean(getActivity(), "isonline") ? View.VISIBLE : View.GONE);
		// Draws the bar before any reply, so while groupnum is still -1 the total uses regular
		// prices.
		setCart();
	}

	@Override
	public void loadListen() {
		// Registered on the activity and unregistered from the same activity in onDestroy.
		IntentFilter filter = new IntentFilter(Content.ACTION);
		filter.addAction(Content.FINISHACTION);
		getActivity().registerReceiver(cartReceiver, filter);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SearchResultActivity.class);
				intent.putExtra("aid", aid);
				// MainPage hands the result back to this page.
				getActivity().startActivityForResult(intent, 0);
			}
		});
		list_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Changing category restarts at page 1, so the new category's rows replace the old
				// ones.
				fcid = classIds.get(position);
				loadnetinfo();
			}
		});
		lin_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (DordeMexApplication.list.isEmpty()) {
					ToastUtils.show(getActivity(), "购物车是空的");
					return;
				}
				ListView cartList = new ListView(getActivity());
				// The dialog gets a copy of the list, taken now. The Goods in it are still the
				// cart's own objects.
				cartList.setAdapter(new GoodsRecoderAdapter(getActivity(),
						new ArrayList<Goods>(DordeMexApplication.list), groupnum));
				new AlertDialog.Builder(getActivity()).setTitle("购物车").setView(cartList)
						.setPositiveButton("确定", null).show();
			}
		});
		adapter.setOnHolderClickListener(new GoodsAdapter.HolderClickListener() {
			@Override
			public void onHolderClick(ImageView buyImg, int[] start_location) {
				// An add sends no broadcast; the bar is redrawn as the dish flies to it.
				flyToCart(buyImg, start_location);
				setCart();
			}
		});
	}

	@Override
	public void loadNetInfo() {
		// The three requests run independently and may answer in any order. The groupnum reply
		// calls setCart itself, so the total is corrected whenever it lands.
		loadClasses();
		loadGroupNum();
		loadGoods();
	}

	/** Reloads the dishes from page one. */
	public void loadnetinfo() {
		page = 1;
		loadGoods();
	}

	/** Shows the category column, loading it when still empty. */
	public void setClassVisible() {
		list_class.setVisibility(View.VISIBLE);
		if (classIds.isEmpty()) {
			loadClasses();
		}
	}

	private void loadGoods() {
		// Example: aid 3, fcid 0, page 2 gives "aid=3&fcid=0&page=2" after the action.
		String url = NetAddress.getGoodsListpath(new String[][] { { "aid", aid + "" },
				{ "fcid", fcid + "" }, { "page", page + "" } });
		mQueue.add(request(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Object[] result = NetAddress.getGoodsList(response);
				if ((Boolean) result[0]) {
					flagnext = (Boolean) result[2];
					// page is read when the reply arrives. Page 1 replaces the rows, and later
					// pages append to them.
					if (page == 1) {
						list.clear();
					}
					list.addAll((List<Goods>) result[1]);
					// New rows start without counts, so cart counts are copied onto them. This
					// also notifies the adapter and redraws the bar.
					refreshCounts();
					list_shopping.setPullLoadEnable(flagnext);
				} else {
					ToastUtils.show(getActivity(), "获取列表失败，请检查网络重新尝试");
				}
			}
		}));
	}

	private void loadClasses() {
		mQueue.add(request(NetAddress.getClasspath(new String[][] { { "aid", aid + "" } }),
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray array = response.getJSONArray("data");
					// Both are cleared and refilled together so they stay the same length. If
					// parsing fails midway, the entries read so far stay.
					classIds.clear();
					classAdapter.clear();
					classIds.add(0);
					classAdapter.add("全部");
					for (int i = 0; i < array.length(); i++) {
						classIds.add(array.getJSONObject(i).getInt("fcid"));
						classAdapter.add(array.getJSONObject(i).getString("faname"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	private void loadGroupNum() {
		mQueue.add(request(NetAddress.getGroupNumpath(new String[][] { { "aid", aid + "" } }),
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Example: {"flag":true,"data":5} gives 5. A false flag or a missing data gives
				// -1, which turns group prices off.
				groupnum = response.optBoolean("flag") ? response.optInt("data", -1) : -1;
				setCart();
			}
		}));
	}

	/**
	 * Every request here shares one error toast and a DefaultRetryPolicy with a 2000 ms initial
	 * timeout, 10 retries and backoff multiplier 1.0.
	 */
	private JsonObjectRequest request(String url, Response.Listener<JSONObject> listener) {
		return new JsonObjectRequest(Request.Method.GET, url, null, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(getActivity(), "获取列表失败，请检查网络重新尝试");
			}
		}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
	}

	/** Copies the cart's counts onto the menu rows, by fid; dishes not in the cart count 0. */
	private void refreshCounts() {
		// For each menu dish, the count comes from the last cart entry with the same fid. Example:
		// cart holds fid 7 with 2 portions, so the fid 7 row shows 2.
		for (Goods good : list) {
			int count = 0;
			for (Goods g : DordeMexApplication.list) {
				if (g.getFid() == good.getFid()) {
					count = g.getDbcount();
				}
			}
			good.setDbcount(count);
		}
		adapter.notifyDataSetChanged();
		setCart();
	}

	/** Portions and total of the cart, group prices once the portions reach groupnum. */
	private void setCart() {
		// Group pricing depends on the total portions across the whole cart, not per dish. A dish
		// with ftprice 0 always keeps its regular price. Example: groupnum 5, A at 10/8 ×3 and B
		// at 6/0 ×2 gives 5 portions, so 3×8 + 2×6 = 36. With groupnum -1 it is 3×10 + 2×6 = 42.
		int count = 0;
		for (Goods g : DordeMexApplication.list) {
			count += g.getDbcount();
		}
		float total = 0;
		for (Goods g : DordeMexApplication.list) {
			boolean group = groupnum >= 0 && count >= groupnum && g.getFtprice() != 0;
			total += (group ? g.getFtprice() : g.getFprice()) * g.getDbcount();
		}
		txt_cartcount.setText("共" + count + "份");
		// Rounds to cents. Example: 12.345 × 100 = 1234.5, which rounds to 1235, then ÷ 100 gives
		// 12.35.
		txt_cartprice.setText("￥" + Math.round(total * 100) / 100f + "元");
	}

	/** Flies the adapter's image from the tapped button to the cart bar. */
	private void flyToCart(final ImageView buyImg, int[] start_location) {
		final ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView();
		// Added to the decor view at its origin, 40×40 px, so the image can pass over every other
		// view.
		root.addView(buyImg, 40, 40);
		int[] end_location = new int[2];
		lin_cart.getLocationInWindow(end_location);
		// The image sits at the decor view's origin, so deltas measured from there equal window
		// coordinates, the same frame as getLocationInWindow.
		TranslateAnimation animation = new TranslateAnimation(start_location[0], end_location[0],
				start_location[1], end_location[1]);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted rather than done in the callback, because removing a view
				// during its own animation-end callback falls inside the draw pass.
				root.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(buyImg);
					}
				});
			}
		});
		buyImg.startAnimation(animation);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dishes added in the search are in the same cart.
		refreshCounts();
	}

	@Override
	public void onRefresh() {
		// The header is stopped at once, not when the reply arrives.
		loadnetinfo();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		if (flagnext) {
			// page is raised before the request, and the reply's page-1 check then sees 2 or more
			// and appends.
			page++;
			loadGoods();
		} else {
			ToastUtils.show(getActivity(), "没有更多了");
		}
		onLoad();
	}

	private void onLoad() {
		list_shopping.stopRefresh();
		list_shopping.stopLoadMore();
		list_shopping.setRefreshTime(TimeUtils.getTime(System.currentTimeMillis()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(cartReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page tracking is paired with onResume under the same page name.
		MobclickAgent.onPageEnd("shoppingfragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("shoppingfragment");
	}
}
