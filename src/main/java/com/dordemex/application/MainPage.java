/*
 * Hosts a three-page ViewPager (shopping, orders, user info) with a bottom tab bar, a phone-order
 * dialog and a local login broadcast listener. loadView registers the receiver, reads the aid and
 * title extras and binds the views. loadListen needs those values: it builds the fragments, wires
 * the tabs and keeps the tab icons in step with the current page. The pager, the activity and the
 * receiver sit in static fields so other classes can reach them. A login broadcast makes the order
 * page reload its list.
 */
package com.dordemex.application;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordemex.application.adapter.MainFragmentAdapter;
import com.dordemex.application.fragment.OrderFragment;
import com.dordemex.application.fragment.ShoppingFragment;
import com.dordemex.application.fragment.UserInfoFragment;
import com.dordemex.application.util.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainPage extends BaseActivity {
	/**
	 * Static so code outside this activity can switch pages; it points at the pager of whichever
	 * MainPage last ran loadView.
	 */
	public static ViewPager viewpager;
	private LinearLayout lin_Greens,lin_recoder,lin_person;
	private ImageView img_caipin,img_order,img_me;
	private ArrayList<Fragment> fragmentsList;
	private OrderFragment orderFragment;
	/**
	 * Taken from the launching intent (default 0) and handed to the shopping page as a fragment
	 * argument.
	 */
	private int aid;
	private String title;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Only broadcasts carrying this exact action, sent through LocalBroadcastManager, reach
	 * mLoginreceive.
	 */
	private String loginAction="cn.gamedog.LOGIN";
	public static resultLoginReceive mLoginreceive;
	public static MainPage mainpage;

	@Override
	public void loadView() {
		MobclickAgent.updateOnlineConfig(this);
		// Set first so other classes can reach this instance through mainpage.
		mainpage = this;
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLoginreceive = new resultLoginReceive();

		IntentFilter filter= new IntentFilter();
		filter.addAction(loginAction);//只有持有相同的action的接受者才能接收此广播

		// A local registration only receives broadcasts sent inside this app's process through
		// LocalBroadcastManager; onDestroy undoes it.
		localBroadcastManager.registerReceiver(mLoginreceive, filter);
		aid=getIntent().getIntExtra("aid", 0);
		title=getIntent().getStringExtra("title");
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		lin_Greens = (LinearLayout) findViewById(R.id.lin_tab1);
		lin_recoder= (LinearLayout) findViewById(R.id.lin_tab2);
		lin_person = (LinearLayout) findViewById(R.id.lin_tab3);
		img_caipin = (ImageView) findViewById(R.id.img_caipin);
		img_order= (ImageView) findViewById(R.id.img_order);
		img_me = (ImageView) findViewById(R.id.img_me);
		View phoneBigLayout=findViewById(R.id.phonebiglayout);
		View phoneLayout=findViewById(R.id.phonelayout);
		phoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();

			}
		});
		View linGuider=findViewById(R.id.lin_guider);
		// When the isonline preference is true the guide strip shows and the phone-order area
		// hides, otherwise the reverse, so exactly one of the two is visible.
		if(PreferencesUtils.getBoolean(getApplicationContext(), "isonline")){
			linGuider.setVisibility(View.VISIBLE);
			phoneBigLayout.setVisibility(View.GONE);
		}else{
			phoneBigLayout.setVisibility(View.VISIBLE);
			linGuider.setVisibility(View.GONE);

		}

		// The icon scheme used throughout this class: the tab_*_nor drawable marks the selected
		// tab and tab_*_press the others, so the first tab starts as current.
		img_caipin.setBackgroundResource(R.drawable.tab_caipin_nor);
		img_order.setBackgroundResource(R.drawable.tab_order_press);
		img_me.setBackgroundResource(R.drawable.tab_me_press);

	}


	/**
	 * Builds a new dialog on every tap and keeps it in alertDialog, so the button handlers and
	 * onDestroy act on the latest one.
	 */
	protected void dialog() {
		builder = new AlertDialog.Builder(this);
		builder.setMessage("是否拨打电话订餐？4001234567");
		builder.setTitle("电话订餐");
		builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();

				// ACTION_CALL dials directly; any exception from startActivity, such as a missing
				// call permission or no handler, is swallowed, so the tap then only closes the
				// dialog.
				try {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + "4001234567"));
					startActivity(intent);
					}catch(Exception e){

				}

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();

			}
		});



		alertDialog=builder.create();
		alertDialog.show();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void loadNetInfo() {


	}

	/**
	 * Reads aid, title and the tab views that loadView sets, so loadView must have run first.
	 */
	@Override
	public void loadListen() {

		// The order of this list fixes the page indices used by the tab listeners and
		// onPageSelected: 0 shopping, 1 orders, 2 user info.
		fragmentsList = new ArrayList<Fragment>();
		ShoppingFragment shoppingFragment = new ShoppingFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("aid", aid);
		bundle.putString("title", title);
		shoppingFragment.setArguments(bundle);
		orderFragment= new OrderFragment();
		UserInfoFragment userinfoFragment = new UserInfoFragment();
		fragmentsList.add(shoppingFragment);
		fragmentsList.add(orderFragment);
		fragmentsList.add(userinfoFragment);
		viewpager.setAdapter(new MainFragmentAdapter(getSupportFragmentManager(), fragmentsList));
		viewpager.setCurrentItem(0);
		// This jump happens before the page-change listener is attached below, so the icons are
		// set by hand here; img_me keeps the icon loadView gave it. The shopping page's static
		// instance may not exist yet, hence the null check before asking it to reload.
		if(getIntent().hasExtra("fromorder")){
			viewpager.setCurrentItem(1);
			img_caipin.setBackgroundResource(R.drawable.tab_caipin_press);
			img_order.setBackgroundResource(R.drawable.tab_order_nor);
			if(ShoppingFragment.shoppingfragment!=null)
				ShoppingFragment.shoppingfragment.loadnetinfo();
		}


		// A limit of 3 covers every other page from any position, so none of the three fragments
		// is torn down while swiping.
		viewpager.setOffscreenPageLimit(3);
		// Each tab click selects its page and sets the icons directly; onPageSelected sets the
		// same icons again when the page actually changes.
		lin_Greens.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
				img_caipin.setBackgroundResource(R.drawable.tab_caipin_nor);
				img_order.setBackgroundResource(R.drawable.tab_order_press);
				img_me.setBackgroundResource(R.drawable.tab_me_press);
				if(ShoppingFragment.shoppingfragment!=null)
					ShoppingFragment.shoppingfragment.setClassVisible();


			}
		});
		lin_recoder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
				img_caipin.setBackgroundResource(R.drawable.tab_caipin_press);
				img_order.setBackgroundResource(R.drawable.tab_order_nor);
				img_me.setBackgroundResource(R.drawable.tab_me_press);

			}
		});
		lin_person.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(2);
				img_caipin.setBackgroundResource(R.drawable.tab_caipin_press);
				img_order.setBackgroundResource(R.drawable.tab_order_press);
				img_me.setBackgroundResource(R.drawable.tab_me_nor);

			}
		});

		// Keeps the icons right when the user swipes instead of tapping; a position outside 0 to 2
		// leaves them unchanged.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(position==0){
					img_caipin.setBackgroundResource(R.drawable.tab_caipin_nor);
					img_order.setBackgroundResource(R.drawable.tab_order_press);
					img_me.setBackgroundResource(R.drawable.tab_me_press);
					if(ShoppingFragment.shoppingfragment!=null)
						ShoppingFragment.shoppingfragment.setClassVisible();
				}else if(position==1){
					img_caipin.setBackgroundResource(R.drawable.tab_caipin_press);
					img_order.setBackgroundResource(R.drawable.tab_order_nor);
					img_me.setBackgroundResource(R.drawable.tab_me_press);
				}
				else if(position==2){
					img_caipin.setBackgroundResource(R.drawable.tab_caipin_press);
					img_order.setBackgroundResource(R.drawable.tab_order_press);
					img_me.setBackgroundResource(R.drawable.tab_me_nor);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}


	@Override
	public int setLayout() {
		return R.layout.mainpage;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);


	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Let other classes toggle only the first tab's icon: On uses the selected-state drawable, Off
	 * the unselected one.
	 */
	public void setFirstMenuBgOn(){
		img_caipin.setBackgroundResource(R.drawable.tab_caipin_nor);
	}
	public void setFirstMenuBgOff(){
		img_caipin.setBackgroundResource(R.drawable.tab_caipin_press);
	}
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in loadView, and closes any open dialog before the window
		// goes away.
		if(mLoginreceive!=null){
			localBroadcastManager.unregisterReceiver(mLoginreceive);
		}
		if(alertDialog!=null&&alertDialog.isShowing())
			alertDialog.dismiss();

	 }
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the shopping page at index 0; fragmentsList is filled in loadListen.
		Fragment fragment = fragmentsList.get(0);
			fragment.onActivityResult(requestCode, resultCode, data);

	 }

	 /**
	  * Runs for each local broadcast with loginAction and asks the order page created in
	  * loadListen to reload its list.
	  */
	 class resultLoginReceive extends BroadcastReceiver{
	 @Override
	 public void onReceive(Context context, Intent intent) {
		orderFragment.getOrderList();


	 }

	 }

 }
