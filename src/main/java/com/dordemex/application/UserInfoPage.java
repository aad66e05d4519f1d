/*
 * Shows the signed-in user's stored name and phone number from the shared preferences file, and
 * offers password change, phone binding and logout. setLayout opens the preferences, editor and
 * local broadcast manager, so it must run before loadListen, which reads and writes them from
 * click handlers. Binding a phone and logging out both write the preferences and then send the
 * login broadcast action, so components listening locally can refresh. Logout also signs out of
 * the Cyan comment SDK and closes the page.
 */
package com.dordemex.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordemex.application.common.StringUtils;
import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.util.ToastUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.umeng.analytics.MobclickAgent;

/**
 * @title        ：个人信息主界面
 */
public class UserInfoPage extends BaseActivity{
	
	private TextView tv_tels,tv_username;
	private ImageView back_btn;
	private Button btn_updatepwd,btn_exit;
	public SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Holds the phone number read back after a successful bind; it stays empty until then.
	 */
	private String telnumber = "";

	@Override
	public int setLayout() {
		preferences = getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Activity.MODE_PRIVATE);
		editor = preferences.edit();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		return R.layout.userinfo_details;
	}

	@Override
	public void loadView() {
		back_btn = (ImageView) findViewById(R.id.btn_back);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_tels = (TextView) findViewById(R.id.tv_tels);
		btn_updatepwd = (Button) findViewById(R.id.btn_updatepwd);
		btn_exit = (Button) findViewById(R.id.btn_exit);
	}
	@Override
	public void loadListen() {
		// The name comes from the same preferences file that UserLoginPage writes, so an empty
		// name shows when nobody has logged in.
		tv_username.setText(preferences.getString("userName", ""));
		if(preferences.getString("telnumber", "").equals("")){
			tv_tels.setText("您还未绑定过手机号!");
		}else{
			tv_tels.setText(preferences.getString("telnumber", ""));
		}
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_updatepwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(UserInfoPage.this,UserModPwdPage.class));
			}
		});
		// Tapping the phone row opens the bind dialog only while no number is stored; once a
		// number is bound, the tap does nothing.
		tv_tels.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(preferences.getString("telnumber", "").equals("")){
					addDialog(UserInfoPage.this);
				}
			}
		});
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logout marks the session with uid -1 and an empty name instead of removing the
				// keys. commit writes synchronously before the broadcast below is sent.
				editor.putInt("uid", -1);
				editor.putString("userName", "");
				editor.commit();
				// Hides the account actions at once, because the page stays visible until finish
				// takes effect.
				btn_exit.setVisibility(View.GONE);
				btn_updatepwd.setVisibility(View.GONE);
				ToastUtils.show(UserInfoPage.this, "您已退出登录");
				CyanSdk sdk = CyanSdk.getInstance(UserInfoPage.this);
				// A failed SDK logout is only printed, and the local logout still completes.
				try {
					sdk.logOut();
				} catch (CyanException e) {
					
						e.printStackTrace();
				}
				localBroadcastManager.sendBroadcast(new Intent().setAction("cn.gamedog.LOGIN"));
				finish();
			}
		});
	}
	
	/**
	 * Builds the bind dialog from the tels_add layout. The context argument is not used; the
	 * activity itself is.
	 */
	private void addDialog(Context context) {
		View addDialogView = LayoutInflater.
				from(UserInfoPage.this).inflate(R.layout.tels_add,null);
		final EditText et_tels = (EditText) addDialogView.
				findViewById(R.id.et_tels_add);
		AlertDialog addDialogViewDialog =  new AlertDialog.Builder(UserInfoPage.this)              
               .setTitle("绑定手机号")  
               .setView(addDialogView)  
               .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {   
                	
                	// Input is checked in order. Empty input shows a prompt, input failing
                	// StringUtils.isMobileTels shows the 11-digit message, and anything else is
                	// saved. In every case the dialog closes, because AlertDialog buttons dismiss
                	// by default.
                	String code = et_tels.getText().toString();

        			if (StringUtils.isEmpty(code)) {
        				ToastUtils.show(UserInfoPage.this, "请输入您要绑定的手机号");
        			} else {
        				if (StringUtils.isMobileTels(code)) {
        					editor.putString("telnumber", code);
							editor.commit();
        					ToastUtils.show(UserInfoPage.this, "绑定成功~");
        					// Reads back the value just committed instead of using code directly,
        					// so the row shows what is actually stored.
        					telnumber = preferences.getString("telnumber","");
		        			if (!telnumber.equals("")) {
		        				tv_tels.setText(telnumber);
		        			} else {
		        				tv_tels.setText("您未绑定手机号");
		        			}
		        			
		        			localBroadcastManager.sendBroadcast(new Intent().setAction("cn.gamedog.LOGIN"));
        				} else {
        					ToastUtils.show(UserInfoPage.this, "请输入11位的正确手机号码~");
        				}
        			}
           
                   
                }  
               } )  
               .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                // Cancel only dismisses the dialog; nothing is saved.
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                }  
               }).create();      
		addDialogViewDialog.show();
	}

	@Override
	public void loadNetInfo() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records page timing under the name "userinfo"; this pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("userinfo"); //统计页面
    	MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("userinfo"); 
    	MobclickAgent.onPause(this);
	}
}
