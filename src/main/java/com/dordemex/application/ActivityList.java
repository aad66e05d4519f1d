/*
 * Lists activities fetched from the server and opens the tapped one in ActivityWebView.
 * loadNetInfo sends a GET through the shared Volley queue, and its reply fills both the BannerData
 * list and the adapter's titles. Rows and list entries share the same order, which the click
 * listener relies on.
 */
package com.dordemex.application;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dordemex.application.data.BannerData;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动列表：点击活动打开它的页面
 */
public class ActivityList extends BaseActivity {
	private ImageView btn_back;
	private ListView listview;
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to the adapter's rows: row i shows list.get(i).getTitle(), so the click position
	 * indexes this list directly. Both are refilled together in the reply.
	 */
	private List<BannerData> list = new ArrayList<BannerData>();

	@Override
	public int setLayout() {
		return R.layout.activitylist;
	}

	@Override
	public void loadView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listview.setAdapter(adapter);
	}

	@Override
	public void loadListen() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActivityList.this, ActivityWebView.class);
				// The BannerData content field is what is passed as the page url, and the title
				// becomes the page heading.
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("url", list.get(position).getContent());
				startActivity(intent);
			}
		});
	}

	@Override
	public void loadNetInfo() {
		// No params, so the url is the head plus "a=activitylist" alone.
		String url = NetAddress.getActivitypath(null);
		DordeMexApplication.mQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Object[] array = NetAddress.getBannerDataList(response);
				// A false flag also covers a reply that could not be parsed. In that case the old
				// rows are left as they were, and the same message is shown as for a network
				// error.
				if ((Boolean) array[0]) {
					// Both the backing list and the adapter are cleared before refilling, so a
					// repeated load replaces rows instead of doubling them.
					list.clear();
					list.addAll((List<BannerData>) array[1]);
					adapter.clear();
					for (BannerData data : list) {
						adapter.add(data.getTitle());
					}
				} else {
					ToastUtils.show(ActivityList.this, "获取列表失败，请检查网络重新尝试");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(ActivityList.this, "获取列表失败，请检查网络重新尝试");
			}
		}));
	}
}
