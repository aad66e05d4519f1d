/*
 * Shows the signed-in user's coupons in a list and lets them add one by code. loadView takes the
 * shared Volley queue and the stored uid and binds the adapter to the list field. loadNetInfo
 * either shows a login prompt (uid -1) or fetches the coupon list, whose JSON passes through
 * setData into that same list. A code entered in the add dialog is sent by postBonusPwd, and a
 * successful reply calls loadNetInfo again to refresh.
 */
package com.dordemex.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.dordemex.application.adapter.CouponsAdapter;
import com.dordemex.application.data.BonusCardData;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBonusCardActivity extends BaseActivity {

	public SharedPreferences preferences;
	private RequestQueue mQueue;
	/**
	 * Shared with the adapter, so it is only cleared and refilled in place before
	 * notifyDataSetChanged is called.
	 */
	private List<BonusCardData> list = new ArrayList<BonusCardData>();
	private ListView listview;
	private CouponsAdapter adapter;
	private ImageView btn_back;
	private int uid;
	private LinearLayout lin_progress;
	private LinearLayout lin_header;
	private TextView txtResult;
	private TextView txtAdd;

	@Override
	public void loadView() {

		mQueue = DordeMexApplication.mQueue;
		// -1 is the default when no uid is stored, and loadNetInfo treats it as not logged in.
		uid=PreferencesUtils.getInt(this, "uid",-1);
		btn_back=(ImageView) findViewById(R.id.btn_back);
		txtAdd=(TextView) findViewById(R.id.tv_addbonus);
		listview=(ListView) findViewById(R.id.listview);
		txtResult=(TextView) findViewById(R.id.txt_result);
		lin_header=(LinearLayout) findViewById(R.id.lin_table_title);
		lin_progress=(LinearLayout) findViewById(R.id.lin_progress);

		adapter = new CouponsAdapter(this, list);
		listview.setAdapter(adapter);

	}

	@Override
	public void loadNetInfo() {
		// Logged-out path: no request is sent, and the result text becomes a link to the login
		// page.
		if(uid==-1){
			//提示登录
			txtResult.setVisibility(View.VISIBLE);
			lin_progress.setVisibility(View.GONE);
			lin_header.setVisibility(View.GONE);
			txtResult.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(MyBonusCardActivity.this,UserLoginPage.class));

				}
			});


		}else{
		// The uid goes into the query as a name/value pair built by NetAddress.
		String urlPath=NetAddress.getCouponlistpath(new String[][]{{"uid", uid+""}});
		JsonObjectRequest jrequest = new JsonObjectRequest(JsonRequest.Method.GET, urlPath, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A JSON null and the string "null" both print as "null", so either one shows
					// the no-coupon message. A missing "data" key throws JSONException, which
					// hides the progress bar and tells the load failed.
					if(response.get("data").toString()!=null && response.get("data").toString().equals("null")){
						txtResult.setVisibility(View.VISIBLE);
						txtResult.setText("你还没有优惠券");
						lin_header.setVisibility(View.GONE);
						lin_progress.setVisibility(View.GONE);
					}
					else
						setData(response);
				} catch (JSONException e) {
					e.printStackTrace();
					lin_progress.setVisibility(View.GONE);
					ToastUtils.show(MyBonusCardActivity.this, "获取列表失败，请检查网络重新尝试");
				}

			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network or timeout failure after all retries only hides the progress bar; no
				// message is shown.
				lin_progress.setVisibility(View.GONE);
			}
		}) {
		   // 2000 ms initial timeout and up to 10 retries. Volley adds timeout × multiplier after
		   // each retry, so with 1.0 the timeout doubles (2 s, 4 s, 8 s and so on) over at most 11
		   // attempts.
		   @Override
		   public RetryPolicy getRetryPolicy() {
		      return new DefaultRetryPolicy(2000, 10, 1.0f);
		   }
		};
		jrequest.setShouldCache(true);
		mQueue.add(jrequest);

		}

	}

	@Override
	public void loadListen() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyBonusCardActivity.this.finish();

			}
		});
		txtAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDialog(MyBonusCardActivity.this);

			}
		});

	}

	//添加优惠券的dialog
	private void addDialog(final Context mcontext) {
		View view = LayoutInflater.from(this).inflate(R.layout.bonus_add, null);
		final EditText et_BonusPwd = (EditText) view.findViewById(R.id.et_add);
		AlertDialog dialog =new AlertDialog.Builder(this)
		.setTitle("添加优惠券")
		.setView(view)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// An empty code is rejected with a toast. The dialog still closes, because
				// AlertDialog buttons dismiss it after the click, so the user must open it again.
				String code = et_BonusPwd.getText().toString();
				if(code.equals("")){
					ToastUtils.show(MyBonusCardActivity.this, "请填写优惠券密码");
					return;
				}
				postBonusPwd(code);

			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 不添加优惠券的操作

			}
		})
		.create();
		dialog.show();

	}

	private void postBonusPwd(String code) {
		// Sent as a GET with uid and code in the query.
		String urlPath=NetAddress.getPostBonuspath(new String[][]{{"uid", uid+""},{"code", code}});
		JsonObjectRequest jrequest = new JsonObjectRequest(JsonRequest.Method.GET, urlPath, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.get("data").toString()!=null && response.get("data").toString().equals("null")){
						txtResult.setVisibility(View.VISIBLE);
						txtResult.setText("你还没有优惠券");
						lin_header.setVisibility(View.GONE);
						lin_progress.setVisibility(View.GONE);
					}
					else if(response.getBoolean("flag")==true){ // 数据返回成功
						String result = response.getString("data");
						ToastUtils.show(MyBonusCardActivity.this, result);
						loadNetInfo();
					}else{
						ToastUtils.show(MyBonusCardActivity.this, "数据提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
				lin_progress.setVisibility(View.GONE);
			}
		}) {
		   @Override
		   public RetryPolicy getRetryPolicy() {
		      // No retries: a resent add would submit the same code again.
		      return new DefaultRetryPolicy(2000, 0, 1.0f);
		   }
		};
		jrequest.setShouldCache(true);
		mQueue.add(jrequest);

	}

	/**
	 * getCouponList returns an array whose element 0 is the success Boolean and element 1 the List
	 * of BonusCardData; the casts below depend on that layout.
	 */
	private void setData(JSONObject response) {

		Object[] objs = NetAddress.getCouponList(response);
		boolean isSuccess = (Boolean)objs[0];
		// Clearing first means a failed result leaves the list empty rather than showing stale
		// coupons.
		list.clear();
		if(isSuccess){
			list.clear();
			list.addAll((List<BonusCardData>)objs[1]);
			// With no coupons, the message links to MainPage instead of the login page.
			if(list.size()==0){
				txtResult.setVisibility(View.VISIBLE);
				txtResult.setText("你还没有优惠券");
				lin_header.setVisibility(View.GONE);
				txtResult.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyBonusCardActivity.this,MainPage.class));


					}
				});

			}
			else{
				txtResult.setVisibility(View.GONE);
				lin_header.setVisibility(View.VISIBLE);


			}
			adapter.notifyDataSetChanged();

		}else{
			adapter.notifyDataSetChanged();
			ToastUtils.show(this, "获取列表失败，请检查网络重新尝试");
		}
				// Hidden on every path through setData, whether or not the result succeeded.
				lin_progress.setVisibility(View.GONE);

	}

	@Override
	public int setLayout() {
		return R.layout.mybonuscard;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This page name pairs onPageStart here with onPageEnd in onPause for analytics.
		MobclickAgent.onPageStart("MyCouponsPage");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCouponsPage");
		MobclickAgent.onPause(this);
	}

}
