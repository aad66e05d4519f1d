/*
 * Collects a username and password, posts them to the login endpoint through the shared Volley
 * queue, and on success stores the session in shared preferences and registers the account with
 * the Cyan comment SDK. setLayout creates the SDK handle, broadcast manager, main-looper handler,
 * queue reference and preferences editor that loadListen and setLoginData depend on. A progress
 * dialog blocks repeated taps while a request is in flight. Results are shown through missions
 * posted to messageHandler, and a successful login sends the login broadcast action and closes the
 * page. Registration is started for a result, and a result code of 1 closes this page as well.
 */
package com.dordemex.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dordemex.application.common.MessageHandler;
import com.dordemex.application.common.StringUtils;
import com.dordemex.application.net.FormRequest;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.util.ToastUtils;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * @title: 个人登录主界面
 */
public class UserLoginPage extends BaseActivity {
	
	private EditText txtUserName, txtUserPwd;
	private Button btnLogin, btnRegist;
	private ImageView back_btn; 
	private CheckBox cb_remember, cb_autoLogin;
	private TextView tvForgetPwd;
	private CyanSdk sdk;
	private LocalBroadcastManager localBroadcastManager;
	// 设置自定义的Handler
	private Handler messageHandler;
	/**
	 * The queue is shared across the application; this page adds requests to it but does not own
	 * or stop it.
	 */
	private RequestQueue mQueue;
	private ProgressDialog mProDialog;
	public SharedPreferences preferences;
	public SharedPreferences.Editor ed;

	@Override
	public int setLayout() {
		sdk = CyanSdk.getInstance(this);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = DordeMexApplication.mQueue;
		
		preferences = getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Activity.MODE_PRIVATE);
		// 用于存储Key-Value的数据
		ed = preferences.edit();
		
		return R.layout.user_main_login_page;
	}

	@Override
	public void loadView() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		txtUserName =(EditText) findViewById(R.id.usermanage_username);
		txtUserPwd=(EditText) findViewById(R.id.usermanage_passwd);
		btnRegist =(Button) findViewById(R.id.usermanage_btn_reg);
		btnLogin = (Button) findViewById(R.id.usermanage_btn_login);
		cb_remember = (CheckBox) findViewById(R.id.check_rememberpwd);
		cb_autoLogin = (CheckBox) findViewById(R.id.check_autologin);
		// 忘记密码
		tvForgetPwd = (TextView) findViewById(R.id.tv_lost_pwd);

	}

	@Override
	public void loadListen() {
		// Prefills the last logged-in name; logout in UserInfoPage clears it to empty.
		txtUserName.setText(preferences.getString("userName", ""));

		// On focus the hint moves into the view's tag and is cleared, and on blur it is restored
		// from the tag, so the hint hides while typing. The blur branch depends on a tag set by an
		// earlier focus gain.
		txtUserPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					txtUserPwd.setHint(txtUserPwd.getTag().toString());

				} else {

					String password = txtUserPwd.getHint().toString();

					txtUserPwd.setTag(password);

					txtUserPwd.setHint("");
				}
			}
		});

		// 如果是保存密码的状态，直接显示出保存的密码
		if (preferences.getBoolean("isRemember", false)) {

			txtUserPwd.setText(preferences.getString("password", ""));
		}
		
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent registIntent = new Intent(UserLoginPage.this,
						UserRegistPage.class);
				// Uses request code 0; only the result code is checked in onActivityResult.
				startActivityForResult(registIntent, 0);

			}
		});
		// 忘记密码
		tvForgetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent registIntent = new Intent(UserLoginPage.this,UserModPwdPage.class);
				startActivity(registIntent);

			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (txtUserName.getText().toString().equals("")) {
					ToastUtils.show(getApplicationContext(), "用户名不能为空！");
				} else {
					if (txtUserPwd.getText().toString().equals("")) {
						ToastUtils.show(getApplicationContext(), "密码不能为空！");
					} else {

						// The first tap shows a cancelable progress dialog. A tap while it is
						// showing returns early, so only one login request is queued at a time.
						if (mProDialog == null || !mProDialog.isShowing()) {
							mProDialog = ProgressDialog.show(UserLoginPage.this,
									null, "正在登录,请稍等...", true, true);

						} else if (mProDialog.isShowing()) {
							return;
						}

						if (StringUtils.isConnecting(UserLoginPage.this)) {
							try {
								// The username is URL-encoded into the query string, while the
								// password goes in the body array passed to FormRequest.
								final String url=NetAddress.getUserLogin(new String[][]{
									{"username", URLEncoder.encode(txtUserName.getText().toString(), "UTF-8")}
								});
								final String[][] body = new String[][]{
									{"password", txtUserPwd.getText().toString()}
								};
								
								final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										setLoginData(response);
									}
								};

								// Any Volley failure, including running out of retries, dismisses
								// the dialog and shows a network error toast.
								Response.ErrorListener errorListener = new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										if (mProDialog != null) {
											mProDialog.dismiss();
											mProDialog = null;
										}
										ToastUtils.show(getApplicationContext(), "请检查网络是否正常,登录失败");
									}
								};

								JsonObjectRequest jor = new FormRequest(url,
										body, responseListener, errorListener) {
									@Override
									public RetryPolicy getRetryPolicy() {
										// The timeout starts at 2000 ms with up to 10 retries.
										// With a backoff multiplier of 1.0, Volley adds the
										// current timeout on each retry, so the waits grow to
										// 2000, 4000, 8000 ms and so on.
										return new DefaultRetryPolicy(2000, 10, 1.0f);
									}
								};
								jor.setShouldCache(true);
								mQueue.add(jor);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
							// 无网络连接时提示登录失败
						} else if (mProDialog == null || mProDialog.isShowing()) {
							if (mProDialog != null) {
								mProDialog.dismiss();
								mProDialog = null;
							}
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									ToastUtils.show(getApplicationContext(), "请检查网络是否正常,登录失败");
								}
							};
							messageHandler.sendMessage(msg);
						}
					}
				}

			}
		});

	}

	/**
	 * Turns the parsed login result into saved state. object[0] is the success flag. object[1] is
	 * the uid as text on success, or the message to show on failure; for example, flag true with
	 * "42" stores uid 42.
	 */
	private void setLoginData(JSONObject response) {
		Object[] object = NetAddress.getUserLoginData(response);
		
		final boolean flag = (Boolean) object[0];
		final String data = (String) object[1];
		
		if(flag){
			int uid = Integer.valueOf(data);
			// 如果是记住密码状态，将密码写入文件中
			if (cb_remember.isChecked()) {

				// The remember checkbox decides whether the password is stored, which loadListen
				// uses to prefill the field next time.
				ed.putBoolean("isRemember", true);
				ed.putString("password", txtUserPwd.getText().toString());

			} else {

				ed.putBoolean("isRemember", false);
			}
			
			if (cb_autoLogin.isChecked()) {
				ed.putBoolean("isAutoLogin", true);

			} else {
				ed.putBoolean("isAutoLogin", false);
			}

			// All keys are committed together in one commit. logintime stores milliseconds since
			// the epoch.
			ed.putString("userName", txtUserName.getText().toString());
			ed.putInt("uid", uid);
			ed.putLong("logintime", System.currentTimeMillis());
			ed.commit();
			
			AccountInfo accountInfo = new AccountInfo();
			// The comment SDK identifies the user by the uid as a string and shows the typed name
			// as the nickname. A failure there only raises a toast and does not undo the local
			// login.
			accountInfo.isv_refer_id = uid + "";
			accountInfo.nickname =  txtUserName.getText().toString();
			
			// 设置评论系统的账号信息
			sdk.setAccountInfo(accountInfo, new CallBack() {

				@Override
				public void success() {
				}

				@Override
				public void error(CyanException error) {
					ToastUtils.show(getApplicationContext(), "评论接口登录失败");
				}
			});

		}
		// Runs for both outcomes and dismisses the dialog first. The posted mission then either
		// shows a success toast, broadcasts the login action and finishes, or shows the server
		// message.
		if (mProDialog == null || mProDialog.isShowing()) {
			if (mProDialog != null) {
				mProDialog.dismiss();
				mProDialog = null;
			}
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					if (flag) {
						ToastUtils.show(getApplicationContext(), "登录成功");
						localBroadcastManager.sendBroadcast(new Intent().setAction("cn.gamedog.LOGIN"));
						finish();
					} else {
						ToastUtils.show(getApplicationContext(), data);
					}
				}
			};
			messageHandler.sendMessage(message);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据注册页返回的resultCode处理结果
		switch (resultCode) {
		case 1:// 所要的结果
			// 获取Bundle数据包中的数据
			Bundle result = data.getExtras();
			txtUserName.setText(result.getString("username"));
			txtUserPwd.setText(result.getString("password"));
			// 关闭登录页
			finish();
			break;
		
		}
	}

	
	@Override
	public void loadNetInfo() {

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Records page timing under "userlogin"; this pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("userlogin"); //统计页面
    	MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("userlogin"); 
    	MobclickAgent.onPause(this);
	}

}
