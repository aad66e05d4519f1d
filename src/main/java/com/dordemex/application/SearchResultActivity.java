/*
 * Searches goods by the typed keyword within the area id from the Intent and shows paged results
 * in an XListView. The list field is shared with GoodsAdapter, so changing it and calling
 * notifyDataSetChanged updates the screen. The search button and every text edit reset page to 1
 * and call loadNetInfo. Pull-to-refresh clears the list first, and load-more raises page while
 * flagnext allows. Each response either replaces or extends list, depending on the page it was
 * requested for.
 */
package com.dordemex.application;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordemex.application.adapter.GoodsAdapter;
import com.dordemex.application.data.Goods;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.TimeUtils;
import com.dordemex.application.util.ToastUtils;
import com.dordemex.application.view.XListView;
import com.dordemex.application.view.XListView.IXListViewListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements
		IXListViewListener {
	
	private XListView list_search;
	private EditText edit_search;
	private Button btn_search;
	private GoodsAdapter adapter;
	private TextView empty;
	/**
	 * page is the page number sent in the next request, and flagnext records whether the last
	 * response said more pages exist. It starts true so the first load-more is allowed.
	 */
	private int page = 1;
	private boolean flagnext = true;
	private RequestQueue mQueue = DordeMexApplication.mQueue;
	private List<Goods> list = new ArrayList<Goods>();
	private ImageView btn_back;
	private int pages = 1;
	/**
	 * Defaults to 0 when the Intent carries no aid.
	 */
	private int aid = 0;
	private String keywordEncode;

	@Override
	public void loadView() {
		aid = getIntent().getIntExtra("aid", 0);
		btn_back = (ImageView) findViewById(R.id.back_btn);
		btn_search = (Button) findViewById(R.id.btn_search);
		edit_search = (EditText) findViewById(R.id.edit_search);
		list_search = (XListView) findViewById(R.id.list_shopping);
		empty = (TextView) findViewById(R.id.emptyview);
		empty.setText("快去搜索吧");
		list_search.setEmptyView(empty);
	}

	@Override
	public void loadListen() {
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String edString = edit_search.getText().toString();
				if (edString == null || edString.equals("")) {
					ToastUtils.show(getApplicationContext(),
							"输入为空");
				} else {
					page = 1;
					loadNetInfo();
				}
			}
		});
		adapter = new GoodsAdapter(this, list);
		list_search.setPullLoadEnable(true);
		list_search.setAdapter(adapter);
		list_search.setXListViewListener(SearchResultActivity.this);
		edit_search.addTextChangedListener(new TextWatcher() {
			private boolean beforetextchange;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

				if (s != null) {
					// Every keystroke that leaves text starts a new page-1 request. Clearing the
					// field empties the results locally without any request.
					if (edit_search.getText().toString() != null&&!edit_search.getText().toString().equals("")) {
						page = 1;
						loadNetInfo();
					} else if (list != null) {
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforetextchange = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void loadNetInfo() {
		String edString = edit_search.getText().toString();
		try {
			keywordEncode = URLEncoder.encode(edString, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e("", "");
		}
		// Empty text sends nothing, so loadNetInfo is a no-op until something is typed.
		if (!(edString == null || edString.equals(""))) {
			String url = NetAddress.getSearchList(new String[][] {
					{ "keyword", keywordEncode },
					{ "aid", String.valueOf(aid) },
					{ "page", String.valueOf(page) } });
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							
							JSONObject js;
							try {
								js = new JSONObject(response);
								Object[] result = NetAddress.getGoodsList(js);
								// A false flag, or a data field that is empty or the text "null",
								// leaves list unchanged and only updates the empty-view message
								// and toast.
								if (js.getBoolean("flag")) {
									if (js.getString("data") == null
											|| js.getString("data").equals("")
											|| js.getString("data")
													.equals("null")) {
										empty.setText("没有相关菜品");
										ToastUtils.show(SearchResultActivity.this, "获取列表失败");
									} else {
										boolean flag = (Boolean) result[0];
										// result[2] from getGoodsList sets flagnext, which
										// onLoadMore checks before asking for the next page.
										flagnext = (Boolean) result[2];
										if (flag) {
											// Page 1 replaces the results; later pages are added below.
											if (page == 1) {
												list.clear();
											}
											list.addAll((List<Goods>) result[1]);
											adapter.notifyDataSetChanged();
										} else {
											empty.setText("没有相关菜品");
											ToastUtils.show(
													SearchResultActivity.this,
													"获取列表失败，请检查网络重新尝试");
										}
									}
								} else {
									empty.setText("没有相关菜品");
									ToastUtils.show(SearchResultActivity.this, "没有相关商品");
								}								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							empty.setText("获取菜品失败");
							ToastUtils.show(SearchResultActivity.this, "获取列表失败");
						}

					}) {
				@Override
				public RetryPolicy getRetryPolicy() {
					return new DefaultRetryPolicy(2000, 10, 1.0f);
				}
			};
			mQueue.add(request);
		}
	}

	@Override
	public int setLayout() {
		return R.layout.searchresultlist;
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Clearing before the request means the list shows empty until page 1 arrives.
		list.clear();
		adapter.notifyDataSetChanged();
		loadNetInfo();
		// onLoad runs right after the request is queued, not when it returns, so the refresh and
		// load-more indicators stop at once.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// When the server said there are no more pages, page stays unchanged and only a toast is
		// shown.
		if (flagnext) {
			page++;
			loadNetInfo();
		} else {
			ToastUtils.show(this, "没有更多了");
		}
		onLoad();
	}

	private void onLoad() {
		list_search.stopRefresh();
		list_search.stopLoadMore();
		list_search.setRefreshTime(TimeUtils.getTime(System
				.currentTimeMillis()));
	}
}
