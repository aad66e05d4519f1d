/*
 * Registers a new account. The button handler checks the fields in order: name, password,
 * confirmation filled, then equal. The first failed check shows a toast and stops. Only when all
 * pass does regist post to the server. A true flag returns the credentials to the caller and
 * closes the page.
 */
package com.dordemex.application;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordemex.application.net.FormRequest;
import com.dordemex.application.net.NetAddress;
import com.dordemex.application.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * @title 注册：成功后把用户名和密码交回登录页（resultCode 1）
 */
public class UserRegistPage extends BaseActivity {
	private ImageView mBack;
	private EditText etUserName, etPwd, etPwdAgain;
	private Button btnRegist;

	@Override
	public int setLayout() {
		return R.layout.user_regist_page;
	}

	@Override
	public void loadView() {
		mBack = (ImageView) findViewById(R.id.back_btn);
		etUserName = (EditText) findViewById(R.id.et_username);
		etPwd = (EditText) findViewById(R.id.et_new_pwd);
		etPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
		btnRegist = (Button) findViewById(R.id.usermanage_btn_reg);
	}

	@Override
	public void loadListen() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = etUserName.getText().toString();
				final String password = etPwd.getText().toString();
				// Only exact empty text is rejected, so a name or password made of spaces passes
				// these checks.
				if (username.equals("")) {
					ToastUtils.show(UserRegistPage.this, "请填写用户名！");
				} else if (password.equals("")) {
					ToastUtils.show(UserRegistPage.this, "请填写密码！");
				} else if (etPwdAgain.getText().toString().equals("")) {
					ToastUtils.show(UserRegistPage.this, "请确认密码！");
				} else if (!etPwdAgain.getText().toString().equals(password)) {
					ToastUtils.show(UserRegistPage.this, "两次输入的密码不一致，请重新输入！");
				} else {
					regist(username, password);
				}
			}
		});
	}

	private void regist(final String username, final String password) {
		String url;
		try {
			// The username travels in the url and must be URL-encoded here, since NetAddress
			// appends values as given. Example: "a b" becomes "a+b".
			url = NetAddress.getUserRegist(new String[][] {
					{ "username", URLEncoder.encode(username, "UTF-8") } });
		} catch (UnsupportedEncodingException e) {
			return;
		}
		// The password goes in the form body instead, where FormRequest encodes it, so it is
		// passed raw here.
		DordeMexApplication.mQueue.add(new FormRequest(url, new String[][] { { "password", password } },
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The reply is read with the login parser, giving {flag, text}. On failure
				// object[1] is the server's message, or "数据解析失败" when the reply can't be read.
				Object[] object = NetAddress.getUserLoginData(response);
				if ((Boolean) object[0]) {
					ToastUtils.show(UserRegistPage.this, "注册成功");
					Intent data = new Intent();
					// These extras let the caller prefill its login form from this result.
					data.putExtra("username", username);
					data.putExtra("password", password);
					setResult(1, data);
					finish();
				} else {
					ToastUtils.show(UserRegistPage.this, (String) object[1]);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Covers network and HTTP errors. A reply that arrives with a false flag is
				// handled in onResponse instead.
				ToastUtils.show(UserRegistPage.this, "注册失败，请检查网络");
			}
		}));
	}

	@Override
	public void loadNetInfo() {

	}
}
