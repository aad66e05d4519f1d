/*
 * Lets a user set a new password by username. The form is checked locally, then the username and
 * new password are posted through the shared Volley queue, and the parsed reply decides which
 * toast appears. setLayout creates the main-looper handler and picks up the queue that the submit
 * handler uses, so it must run before any submit. The progress dialog also serves as the in-flight
 * guard, and every outcome dismisses it before the result is shown.
 */
package com.dordemex.application;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * @title 修改密码
 */
public class UserModPwdPage extends BaseActivity {

	private ImageView mBack;
	private EditText etUserName,etNewPwd,etNewPwdAgain;
	private Button etUserNameSubmit;
	// 对话框
	private ProgressDialog mProDialog;
	/**
	 * Main-looper handler that carries the result missions to the UI thread.
	 */
	private Handler messageHandler;
	private RequestQueue queue;

	@Override
	protected void onResume() {
		super.onResume();
		// Records page timing under "UserReturnPwdPage"; this pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("UserReturnPwdPage"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserReturnPwdPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void loadView() {
		mBack = (ImageView) findViewById(R.id.back_btn_returnpwd);
		etUserName = (EditText)findViewById(R.id.et_username);
		etNewPwd = (EditText)findViewById(R.id.et_new_pwd);
		etNewPwdAgain = (EditText)findViewById(R.id.et_new_pwd_again);
		etUserNameSubmit = (Button)findViewById(R.id.btn_login_returnpwd_submit);
	}

	@Override
	public void loadListen() {
		mBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 提交修改
		etUserNameSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty username, empty new
				// password, empty confirmation, then a mismatch between the two entries.
				if (etUserName.getText().toString().equals("")) {
					Toast.makeText(UserModPwdPage.this,
							"请填写用户名！",
							Toast.LENGTH_LONG).show();
				} else if (etNewPwd.getText().toString().equals("")) {
					Toast.makeText(UserModPwdPage.this,
							"请填写新密码！",
							Toast.LENGTH_LONG).show();
				} else if (etNewPwdAgain.getText().toString().equals("")) {
					Toast.makeText(UserModPwdPage.this,
							"请确认新密码！",
							Toast.LENGTH_LONG).show();
				} else if (!etNewPwdAgain.getText().toString().equals(etNewPwd.getText().toString())) {
					Toast.makeText(UserModPwdPage.this,
							"两次输入的密码不一致，请重新输入！",
							Toast.LENGTH_LONG).show();
				}  else {
					//连接成功之前,显示进度条
					if (mProDialog == null || !mProDialog.isShowing()) {
						// The first tap shows a cancelable dialog. Taps while it is showing return
						// without queuing another request.
						mProDialog = ProgressDialog.show(
								UserModPwdPage.this, null, "正在发送,请稍等...",
								true, true);
					} else if (mProDialog.isShowing()) {
						return;
					}
					
					if(StringUtils.isConnecting(UserModPwdPage.this)){
						// Called with null instead of query pairs; the username and new password
						// go in the body below.
						final String url = NetAddress.getUserPwd(null);
						final String[][] body = new String[][]{
							{"username",etUserName.getText().toString()},
							{"newpass",etNewPwd.getText().toString()}
						};
						final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								
								// array[0] is the success flag and array[1] is the server message.
								Object[] array = NetAddress.getUserPwdData(response);
								final boolean flag = (Boolean) array[0];
								final String result = (String) array[1];
								
								//连接成功之后,取消显示进度条
								if (mProDialog == null || mProDialog.isShowing()) {
									if (mProDialog != null) {
										mProDialog.dismiss();
										mProDialog = null;
									}
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										
										@SuppressLint("NewApi")
										@Override
										public void exec() {
											// Success needs both the flag and an exact match on
											// the server's success message. Any other text counts
											// as failure and keeps the page open.
											if(flag && result.equals("更新密码成功！")){
												Toast.makeText(
														UserModPwdPage.this,
														"密码更新成功",
														Toast.LENGTH_SHORT).show();
												finish();
											}else{
												Toast.makeText(
														UserModPwdPage.this,
														"密码更新失败",
														Toast.LENGTH_SHORT).show();
											}
										}
									};
									messageHandler.sendMessage(message);
								}
								
							}
						};
						
						// Network errors and exhausted retries dismiss the dialog and show a toast
						// immediately.
						Response.ErrorListener errorListener = new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (mProDialog != null) {
									mProDialog.dismiss();
									mProDialog = null;
								}
								Toast.makeText(UserModPwdPage.this, "请检查网络是否正常,密码找回失败",
										Toast.LENGTH_LONG).show();
							}
						};
						JsonObjectRequest jor=new FormRequest(
								url,body,responseListener,errorListener){
							@Override
						    public RetryPolicy getRetryPolicy() {
								// Uses the same policy as login: a 2000 ms initial timeout and up
								// to 10 retries, with the timeout doubling on each retry because
								// the multiplier is 1.
								return new DefaultRetryPolicy(2000, 10, 1f);
							}
						};
						queue.add(jor);
						
					}else if(mProDialog==null||mProDialog.isShowing()){
						if (mProDialog != null) {
							mProDialog.dismiss();
							mProDialog = null;
						}
						Message msg = Message.obtain();
						msg.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								Toast.makeText(
										UserModPwdPage.this, "请检查网络是否正常,密码找回失败",
										Toast.LENGTH_LONG).show();

							}
						};
						messageHandler.sendMessage(msg);
					}
					
				}
			}
		});
	}

	@Override
	public void loadNetInfo() {
		
	}

	@Override
	public int setLayout() {
		// The handler and queue must be ready before the submit handler set in loadListen can
		// send; the method then returns the layout id.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		queue=DordeMexApplication.mQueue;
		return R.layout.user_mod_pwd;
	}
}
