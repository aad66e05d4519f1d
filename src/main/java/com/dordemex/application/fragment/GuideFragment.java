/*
 * Builds the guide screen. BaseFragment's onCreateView calls setLayout to inflate and animate the
 * layout, and then loadView. loadView binds the four image tiles, starts the marquee and sends the
 * notice and banner requests on the shared Volley queue. loadListen and loadNetInfo do nothing.
 * The responses fill the notice text and the banner ViewFlow, whose switch listener reads the
 * bannerlist field. A tile click stores the "isonline" and "tea" preference flags and opens
 * MainPage, or opens a web view.
 */
package com.dordemex.application.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.LocationClient;
import com.dordemex.application.ActivityWebView;
import com.dordemex.application.ActivityWebviewTwo;
import com.dordemex.application.DordeMexApplication;
import com.dordemex.application.GuidePage;
import com.dordemex.application.MainPage;
import com.dordemex.application.R;
import com.dordemex.application.adapter.ImageAdapter;
import com.dordemex.application.data.BannerData;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.ButtonClickAnimationUtil;
import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.util.SwitchAnimationUtil;
import com.dordemex.application.util.ToastUtils;
import com.dordemex.application.view.CircleFlowIndicator;
import com.dordemex.application.view.MarqueeView;
import com.dordemex.application.view.ViewFlow;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GuideFragment extends BaseFragment implements View.OnClickListener {
	public LocationClient mLocationClient = null;
	private FrameLayout layoutBanner;
	private TextView guidetxt;
	private TextView martxt;
	/**
	 * Starts as an empty list in loadBannerView and is replaced by the banner response. The switch
	 * listener always reads the current list.
	 */
	private List<BannerData> bannerlist;
	private ViewFlow viewFlow;
	private ImageAdapter bannadapter;

	private ImageView layout_blsh;
	private ImageView layout_srdc;
	private ImageView layout_dhdc;
	private ImageView layout_cmsq;

	public static String address;
	/**
	 * Captured from the application's static queue when the fragment is constructed.
	 */
	private RequestQueue mQueue = DordeMexApplication.mQueue;// 请求队列

	@Override
	public View setLayout() {
		 // Assigns the inherited field directly, and the same view is returned to BaseFragment.
		 v = View.inflate(getActivity(), R.layout.guidefragment, null);
		// The scale animation runs only on Ice Cream Sandwich and later; older devices show the
		// layout without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SwitchAnimationUtil mSwitchAnimationUtil = new SwitchAnimationUtil();
			mSwitchAnimationUtil.startAnimation(v, SwitchAnimationUtil.AnimationType.SCALE);
		}
		return v;
	}

	@Override
	public void loadView() {
		layout_blsh = (ImageView) v.findViewById(R.id.layout_blsh);
		layout_srdc = (ImageView) v.findViewById(R.id.layout_srdc);
		layout_dhdc = (ImageView) v.findViewById(R.id.layout_dhdc);
		layout_cmsq = (ImageView) v.findViewById(R.id.layout_cmsq);
		guidetxt = (TextView) v.findViewById(R.id.guide_txt);
		martxt = (TextView) v.findViewById(R.id.martxt);

		// All four tiles share this fragment's onClick, which tells them apart by comparing view
		// identity.
		layout_blsh.setOnClickListener(this);
		layout_srdc.setOnClickListener(this);
		layout_dhdc.setOnClickListener(this);
		layout_cmsq.setOnClickListener(this);

		final MarqueeView mv = (MarqueeView) v.findViewById(R.id.marqueeView100);
		mv.setPauseBetweenAnimations(500);
		mv.setSpeed(10);
		// The marquee start is posted to a later main-thread message, so it begins after the
		// layout is in place rather than during inflation.
		getActivity().getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				mv.startMarquee();
			}
		});
		loadpaomadeng();
		loadBannerView();

	}

	@Override
	public void loadListen() {

	}

	@Override
	public void onClick(View v) {
		// The click first plays its animation; the action runs in the callback, whose v parameter
		// shadows the field and is compared against the tiles.
		ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
			@Override
			public void onClick(View v) {
				if (v == layout_blsh) {
					// Navigation for this tile waits on a network reply; nothing opens unless
					// loadEasyLife gets a valid id.
					loadEasyLife();

				} else if (v == layout_srdc) {
					// Mode flags are stored before MainPage opens; these branches set "tea" false,
					// while loadEasyLife sets it true.
					PreferencesUtils.putBoolean(getActivity(), "isonline", true);
					PreferencesUtils.putBoolean(getActivity(), "tea", false);
					startActivity(new Intent(getActivity(), MainPage.class));
				} else if (v == layout_dhdc) {
					PreferencesUtils.putBoolean(getActivity(), "isonline", false);
					PreferencesUtils.putBoolean(getActivity(), "tea", false);
					// Offline mode starts by emptying the application-wide list before MainPage
					// opens.
					DordeMexApplication.list.clear();
					startActivity(new Intent(getActivity(), MainPage.class));
				} else if (v == layout_cmsq) {
					Intent intent = new Intent(getActivity(), ActivityWebviewTwo.class); 
					intent.putExtra("url","http://shop.example/cms/bbs/upload/forum.php?mobile=2"); 
					getActivity().startActivity(intent);
				}
			}

		});

	}

	private void loadpaomadeng() {
		String pmdurl = "http://shop.example/cms/interface.php?a=noticelist";
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, pmdurl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Index 0 holds the success flag, and index 1 holds the parsed list.
						Object[] array = NetAddress.getBannerDataList(response);

						boolean flag = (Boolean) array[0];
						if (flag) {
							final List<BannerData> bannerlist = (List<BannerData>) array[1];
							if (bannerlist != null && !bannerlist.isEmpty()) {
								// Only the first notice is shown. Tapping it opens
								// ActivityWebView, using the notice's content as the "url" extra.
								martxt.setText(bannerlist.get(0).getTitle());
								martxt.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), ActivityWebView.class);
										intent.putExtra("title", bannerlist.get(0).getTitle());
										intent.putExtra("url", bannerlist.get(0).getContent());
										startActivity(intent);
									}
								});
							}
						} else {
							ToastUtils.show(getActivity(), "获取列表失败，请检查网络重新尝试");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(getActivity(), "获取列表失败，请检查网络重新尝试");
					}
				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				// Volley reads this as a 2000 ms timeout, up to 10 retries and a backoff
				// multiplier of 1. Every attempt keeps 2000 ms, so about 11 × 2 s ≈ 22 s can pass
				// before the error listener runs.
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
		// Notice replies may be served from Volley's cache, while the request in loadEasyLife
		// turns caching off.
		jrequest.setShouldCache(true);
		mQueue.add(jrequest);
	}

	private void loadEasyLife() {
		String url = NetAddress.getEasyLife();
		JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Object[] object = NetAddress.getEasyLifeData(response);
				boolean flag = (Boolean) object[0];// 判断接口是否能正常访问
				String data = (String) object[1];
				if (flag) {
					try {
						// Non-numeric data throws, and the empty catch then leaves the screen
						// unchanged with no flags written.
						int id = Integer.valueOf(data);
						PreferencesUtils.putBoolean(getActivity(), "isonline", true);
						Intent intent = new Intent(getActivity(), MainPage.class);
						intent.putExtra("aid", id);
						intent.putExtra("title", "下午茶专区");
						// This is the only branch that sets "tea" to true; the other MainPage
						// tiles set it to false.
						PreferencesUtils.putBoolean(getActivity(), "tea", true);
						getActivity().startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		}, new Response.ErrorListener() {

			// Failures here show no toast, unlike the notice and banner requests.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
		jor.setShouldCache(false);
		mQueue.add(jor);

	}

	private void loadBannerView() {
		bannerlist = new ArrayList<BannerData>();
		viewFlow = (ViewFlow) v.findViewById(R.id.viewflow);
		layoutBanner = (FrameLayout) v.findViewById(R.id.framelayout_main);
		DisplayMetrics _dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(_dm);
		// The banner takes 30% of the screen height, e.g. 1920 px gives 576.
		int screenH = _dm.heightPixels;
		DecimalFormat df = new DecimalFormat("0");
		// DecimalFormat("0") rounds to a whole number; for example, 854 px gives 256.2, formatted
		// as "256".
		String ws = df.format(screenH * 0.3);
		int heights = Integer.parseInt(ws);
		layoutBanner.getLayoutParams().height = heights;
		viewFlow.setViewPager(GuidePage.viewpager);
		CircleFlowIndicator indic = (CircleFlowIndicator) v.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000);
		viewFlow.startAutoFlowTimer();
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				try {
					// Before the banner data arrives, the list is empty, so get throws and the
					// catch leaves the title unchanged. An out-of-range position behaves the same
					// way.
					guidetxt.setText(bannerlist.get(position).getTitle());
				} catch (Exception e) {
				}
			}
		});
		loadBannerData();
	}

	private void loadBannerData() {
		String url = NetAddress.getbannerpath(null);
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Object[] array = NetAddress.getBannerDataList(response);
				boolean flag = (Boolean) array[0];
				if (flag) {
					// Replacing the field means the switch listener at once reads the new list.
					bannerlist = (List<BannerData>) array[1];
					if (bannerlist != null) {
						bannadapter = new ImageAdapter(getActivity(), bannerlist);
						// The side buffer is set to the list size before the adapter is attached.
						viewFlow.setmSideBuffer(bannerlist.size());
						viewFlow.setAdapter(bannadapter);
					}
				} else {
					ToastUtils.show(getActivity(), "获取列表失败，请检查网络重新尝试");
				}

			}
		}, new Response.ErrorListener() {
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
		jrequest.setShouldCache(true);
		mQueue.add(jrequest);
	}

	@Override
	public void loadNetInfo() {

	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one passed in onResume so the analytics start and end calls
		// pair up.
		MobclickAgent.onPageEnd("shoppingfragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("shoppingfragment");
	}
}
