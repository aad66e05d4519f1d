/*
 * Shows the user's profile menu: the stored user name, a phone number bound on this device, and
 * rows that open other screens. setLayout opens the shared preferences and registers a local
 * broadcast receiver for the login action before inflating the layout. loadView fills the name and
 * phone from preferences. The receiver refreshes them whenever the login broadcast arrives, and
 * onDestroy unregisters it. Login state is the "uid" preference: -1 means logged out, and rows
 * that need an account send such users to UserLoginPage. The phone number is only saved in
 * preferences through a dialog, never sent over the network here.
 */
package com.dordemex.application.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordemex.application.AboutPage;
import com.dordemex.application.ActivityList;
import com.dordemex.application.ActivityWebView;
import com.dordemex.application.MyBonusCardActivity;
import com.dordemex.application.R;
import com.dordemex.application.UserInfoPage;
import com.dordemex.application.UserLoginPage;
import com.dordemex.application.common.StringUtils;
import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.util.ToastUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.umeng.analytics.MobclickAgent;

public class UserInfoFragment extends BaseFragment{
	/***广播接受相关**/
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Holds the receiver registered in setLayout so onDestroy can unregister the same instance.
	 * Each setLayout call replaces it.
	 */
	public static resultLoginReceive mLoginreceive;
	/**
	 * Senders must broadcast this exact action through LocalBroadcastManager, which delivers only
	 * inside this app's process.
	 */
	private String loginAction="cn.gamedog.LOGIN";
	/***各项控件**/
	private RelativeLayout layout_userinfo,layout_bonuscard,layout_activity,layout_evaluate,layout_about,layout_bbs,layout_telephone;
	private TextView tv_username,tv_tels,tv_tel;
	private String telnumber="",username="";
	/**偏好设置**/
	public SharedPreferences preferences;
	/**
	 * Shared by the bind-phone dialog to save the number.
	 */
	private SharedPreferences.Editor editor;
	@Override
	public View setLayout() {
		preferences=getActivity().getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE);
		editor=preferences.edit();
		//注册广播事件
		localBroadcastManager=LocalBroadcastManager.getInstance(getActivity());
		mLoginreceive = new resultLoginReceive();
		IntentFilter filter=new IntentFilter();
		filter.addAction(loginAction);
		localBroadcastManager.registerReceiver(mLoginreceive, filter);
		v=View.inflate(getActivity(), R.layout.userinfofragment, null);
		return v;
	}
	@Override
	public void loadView() {
		layout_userinfo=(RelativeLayout)v.findViewById(R.id.layout_userinfo);
		layout_bonuscard=(RelativeLayout)v.findViewById(R.id.layout_bonuscard);
		layout_activity=(RelativeLayout)v.findViewById(R.id.layout_activity);
		layout_evaluate=(RelativeLayout)v.findViewById(R.id.layout_evaluate);
		layout_about=(RelativeLayout)v.findViewById(R.id.layout_about);
		layout_bbs=(RelativeLayout)v.findViewById(R.id.layout_bbs);
		layout_telephone=(RelativeLayout)v.findViewById(R.id.layout_telephone);
		tv_tel=(TextView)v.findViewById(R.id.tv_tel);
		tv_username=(TextView)v.findViewById(R.id.tv_username);
		tv_tels=(TextView)v.findViewById(R.id.tv_tels);
		username=preferences.getString("userName","");
		telnumber=preferences.getString("telnumber", "");
		if(!username.equals("")){
			tv_username.setText(username);
			}
		else {
			tv_username.setText("您还没有登录");	
		}
		// A stored number is shown only while logged in. A logged-out user sees the "not bound"
		// text even if a number remains in preferences.
		if(PreferencesUtils.getInt(getActivity(), "uid", -1)!=-1){
			if(!telnumber.equals("")){
				tv_tels.setText(telnumber);
			}
			else {
				tv_tels.setText("您未绑定手机号");
			}
		}
		else {
			tv_tels.setText("您未绑定手机号");
		}
	}
	private void addDialog(Context context) {
		final View addDialogView = LayoutInflater.from(getActivity())
				.inflate(R.layout.tels_add, null);
		final EditText et_tels = (EditText) addDialogView
				.findViewById(R.id.et_tels_add);
		AlertDialog addDialogViewDialog = new AlertDialog.Builder(getActivity())
				.setTitle("绑定手机号").setView(addDialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = et_tels.getText().toString();
						// Empty input and input rejected by isMobileTels each only show a toast.
						// The dialog still closes, because AlertDialog buttons dismiss it, so the
						// user must tap the phone row again.
						if (StringUtils.isEmpty(code)) {
							ToastUtils.show(getActivity(), "请输入您要绑定的手机号");
						} else {
							if(!StringUtils.isMobileTels(code)){
								ToastUtils.show(getActivity(), "请输入11位的正确手机号码~");
							}
							else{
								editor.putString("telnumber", code);
								// commit writes synchronously, so the re-read just below already
								// sees the new number.
								editor.commit();
								ToastUtils.show(getActivity(), "绑定成功~");
								telnumber=preferences.getString("telnumber", "");
								if(!telnumber.equals("")){
									tv_tels.setText(telnumber);									
								}
								else {
									tv_tels.setText("您未绑定手机号");
								}
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		addDialogViewDialog.show();
	}
	@Override
	public void loadListen() {
		tv_tels.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a number already bound, a tap does nothing; only an empty number opens the
				// dialog.
				if(preferences.getInt("uid", -1)!=-1){
					if(preferences.getString("telnumber", "").equals("")){
						addDialog(getActivity());
					}
				}
				else {
					ToastUtils.show(getActivity(), "您必须先登录才能绑定手机号哦~");
					startActivity(new Intent(getActivity(),UserLoginPage.class));
				}
			}
		});
		layout_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/**进入活动**/
				 startActivity(new Intent(getActivity(),ActivityList.class));
			}
		});
		layout_userinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(preferences.getInt("uid", -1)==-1){
					startActivity(new Intent(getActivity(),UserLoginPage.class));				
				}
				else {
					startActivity(new Intent(getActivity(),UserInfoPage.class));					
				}
			}
		});
		layout_bonuscard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(preferences.getInt("uid", -1)==-1){
					ToastUtils.show(getActivity(), "请先登录");
					startActivity(new Intent(getActivity(),UserLoginPage.class));				
				}else{
					startActivity(new Intent(getActivity(),MyBonusCardActivity.class));
				}
			}
		});
		layout_bbs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is loaded in the app's own web view, which reads the "url" extra.
				Intent i=new Intent(getActivity(), ActivityWebView.class);
				i.putExtra("url", "http://forum.example/bbs/upload/forum.php?mobile=2");
				getActivity().startActivity(i);
			}
		});
		layout_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AboutPage.class));
			}
		});
		layout_evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(preferences.getInt("uid", -1)==-1){
					ToastUtils.show(getActivity(), "请先登录");
					startActivity(new Intent(getActivity(),UserLoginPage.class));				
				}
				else {
					CyanSdk sdk = CyanSdk.getInstance(getActivity());
					sdk.viewComment("0", "评价页面", getActivity());
				}
			}
		});
		layout_telephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials whatever the layout shows in tv_tel. ACTION_CALL places the call directly
				// and needs the CALL_PHONE permission.
				String telNumber=tv_tel.getText().toString().trim();
				Intent intent=  new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telNumber));
				  startActivity(intent);
			}
		});
	}
	@Override
	public void loadNetInfo() {
	}
	/**接收器中结果处理**/
	class resultLoginReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// After a login broadcast, the name is set even when it is empty, unlike loadView,
			// which shows a placeholder for an empty name.
			if(PreferencesUtils.getInt(context, "uid", -1)!=-1){
				username=preferences.getString("userName","");
				telnumber=preferences.getString("telnumber", "");
				tv_username.setText(username);
				if(telnumber.equals("")){
					tv_tels.setText("您还未绑定手机号");
				}
				else {
					tv_tels.setText(telnumber);
				}
			}
			else {
				tv_username.setText("您还没有登录");		
				tv_tels.setText("您还未绑定手机号");
			}
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setLayout, so broadcasts stop reaching views of a
		// destroyed fragment.
		localBroadcastManager.unregisterReceiver(mLoginreceive);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume for the analytics
		// pairing.
		MobclickAgent.onPageEnd("uesrinfo");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the name on each resume so edits made on UserInfoPage appear. When logged out,
		// nothing is changed here; the login receiver sets the logged-out text.
		if(PreferencesUtils.getInt(getActivity(), "uid", -1)!=-1){
			if(username!=null && tv_username!=null){
				username=preferences.getString("userName","");			
				tv_username.setText(username);
			}
			else {
				tv_username.setText("您还没有登录");
			}
		}
		MobclickAgent.onPageStart("uesrinfo");
	}
}
