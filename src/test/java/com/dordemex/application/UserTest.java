/*
 * Drives the account screens in Robolectric against the local ShopServer stub. Each test starts a
 * page, types into its fields and taps a button, then checks the toast, whether the page is
 * finishing, the intents it started and the shared preferences it wrote. The private helpers wrap
 * these repeated steps. Expected texts such as 密码错误 or 用户名已存在 are replies from ShopServer's action
 * handler, so these tests depend on that stub's answers.
 */
package com.dordemex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dordemex.application.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.shop.ShopServer;

/**
 * The account screens: login, register, change password, account page and the me tab.
 */
public class UserTest extends AppTestBase {

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void type(Activity page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, and the file name is the one PreferencesUtils uses, so the
	 * assertions read exactly what the pages stored.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, 0);
	}

	/** Counts login broadcasts from now on. */
	private int[] listen() {
		// A one-element array lets the anonymous receiver increment a count that the caller still
		// holds; only broadcasts sent after this registration are counted.
		final int[] count = {0};
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				count[0]++;
			}
		}, new IntentFilter("cn.gamedog.LOGIN"));
		return count;
	}

	/** Types a number into the latest bind dialog and confirms it. */
	private void bind(String number) {
		// Only the most recently shown alert dialog is used, so call this right after the tap that
		// opens the bind dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.et_tels_add)).setText(number);
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/**
	 * Taps the button, then waits until the latest toast equals the expected text or the page
	 * starts finishing. If the page finished with a different toast, the assert reports the actual
	 * text. An identical earlier toast would end the wait at once, so consecutive submits need
	 * different expected texts.
	 */
	private void submit(final Activity page, int button, final String expected) throws Exception {
		tap(page.findViewById(button));
		waitFor(() -> expected.equals(toast()) || page.isFinishing());
		assertEquals(expected, toast());
	}

	@Test
	public void loginChecksFieldsAndRemembersTheAccount() throws Exception {
		final UserLoginPage page = start(UserLoginPage.class, null);
		// Each submit fills one more field, so each run reaches the next check: missing username,
		// missing password, then the server's wrong-password reply for 000000.
		submit(page, R.id.usermanage_btn_login, "用户名不能为空！");
		type(page, R.id.usermanage_username, "zhangsan");
		submit(page, R.id.usermanage_btn_login, "密码不能为空！");
		type(page, R.id.usermanage_passwd, "000000");
		submit(page, R.id.usermanage_btn_login, "密码错误");
		assertFalse(page.isFinishing());

		// Registered just before the successful login, so the count covers only that login's
		// broadcast.
		int[] broadcasts = listen();
		type(page, R.id.usermanage_passwd, "123456");
		((CheckBox) page.findViewById(R.id.check_rememberpwd)).setChecked(true);
		submit(page, R.id.usermanage_btn_login, "登录成功");
		assertTrue(page.isFinishing());
		assertEquals(1, broadcasts[0]);
		// Each default is the opposite of the expected value, so a key the page failed to write
		// fails its assert; isAutoLogin must be stored as false, not merely left absent.
		assertEquals(1, prefs().getInt("uid", -1));
		assertEquals("zhangsan", prefs().getString("userName", null));
		assertTrue(prefs().getBoolean("isRemember", false));
		assertEquals("123456", prefs().getString("password", null));
		assertFalse(prefs().getBoolean("isAutoLogin", true));
		assertTrue(prefs().getLong("logintime", 0) > 0);

		// A fresh login page refills both fields from the remembered account.
		UserLoginPage again = start(UserLoginPage.class, null);
		assertEquals("zhangsan", text(again, R.id.usermanage_username));
		assertEquals("123456", text(again, R.id.usermanage_passwd));
		// Register is started for a result, which the next test feeds back to the login page.
		tap(again.findViewById(R.id.usermanage_btn_reg));
		ShadowActivity.IntentForResult regist = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(UserRegistPage.class.getName(), regist.intent.getComponent().getClassName());
		tap(again.findViewById(R.id.tv_lost_pwd));
		assertEquals(UserModPwdPage.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void registerRejectsTakenNameAndHandsNewAccountToLogin() throws Exception {
		UserRegistPage page = start(UserRegistPage.class, null);
		type(page, R.id.et_username, "zhangsan");
		type(page, R.id.et_new_pwd, "abc123");
		type(page, R.id.et_new_pwd_again, "abc123");
		// zhangsan already exists on the server, so registration is refused and the page stays
		// open; only the username changes before the retry.
		submit(page, R.id.usermanage_btn_reg, "用户名已存在");
		assertFalse(page.isFinishing());
		type(page, R.id.et_username, "wangwu");
		submit(page, R.id.usermanage_btn_reg, "注册成功");
		assertTrue(page.isFinishing());
		// Result code 1 plus the username and password extras are what the login page reads when
		// the result comes back.
		assertEquals(1, shadowOf(page).getResultCode());
		Intent data = shadowOf(page).getResultIntent();
		assertEquals("wangwu", data.getStringExtra("username"));
		assertEquals("abc123", data.getStringExtra("password"));

		UserLoginPage login = start(UserLoginPage.class, null);
		tap(login.findViewById(R.id.usermanage_btn_reg));
		// Hands the register page's result to the login page as if that page had returned, using
		// the intent the login page just started for it.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, 1, data);
		assertEquals("wangwu", text(login, R.id.usermanage_username));
		assertEquals("abc123", text(login, R.id.usermanage_passwd));
		assertTrue(login.isFinishing());
	}

	@Test
	public void changePasswordChecksFieldsAndUpdatesTheServer() throws Exception {
		UserModPwdPage page = start(UserModPwdPage.class, null);
		// Each row holds username, new password, confirmation and expected toast. The rows go from
		// the first empty field to a mismatch, then to an unknown user the server rejects, then to
		// a success. The last password contains &, +, space and %, which form encoding must
		// escape: ShopServer splits the body on & and URL-decodes it once, so an unescaped value
		// would arrive altered and the later login with it would fail.
		String[][] cases = {{"", "", "", "请填写用户名！"}, {"zhangsan", "", "", "请填写新密码！"},
				{"zhangsan", "abc", "", "请确认新密码！"}, {"zhangsan", "abc", "abd", "两次输入的密码不一致，请重新输入！"},
				{"nobody", "abc", "abc", "密码更新失败"}, {"zhangsan", "a&b+c %d", "a&b+c %d", "密码更新成功"}};
		for (String[] c : cases) {
			// Every row before the last must leave the page open; only the successful update
			// finishes it.
			assertFalse(page.isFinishing());
			type(page, R.id.et_username, c[0]);
			type(page, R.id.et_new_pwd, c[1]);
			type(page, R.id.et_new_pwd_again, c[2]);
			submit(page, R.id.btn_login_returnpwd_submit, c[3]);
		}
		assertTrue(page.isFinishing());

		// Logging in with the new password shows that the server stored it unchanged.
		UserLoginPage login = start(UserLoginPage.class, null);
		type(login, R.id.usermanage_username, "zhangsan");
		type(login, R.id.usermanage_passwd, "a&b+c %d");
		submit(login, R.id.usermanage_btn_login, "登录成功");
		assertEquals(1, prefs().getInt("uid", -1));
		// Passwords travel in request bodies, never in urls.
		for (String uri : server.requested()) {
			// requested() records request URIs only, never bodies, and "pass" matches both the
			// password and newpass keys.
			assertFalse(uri, uri.contains("pass"));
		}
	}

	@Test
	public void loginAndPasswordChangeEndTheirWaitOnFailureOrCancel() throws Exception {
		// With the server stopped, requests fail, so both pages must show their network-failure
		// toast and close their wait dialog.
		server.stop();
		UserLoginPage login = start(UserLoginPage.class, null);
		type(login, R.id.usermanage_username, "zhangsan");
		type(login, R.id.usermanage_passwd, "123456");
		submit(login, R.id.usermanage_btn_login, "请检查网络是否正常,登录失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		UserModPwdPage page = start(UserModPwdPage.class, null);
		type(page, R.id.et_username, "zhangsan");
		type(page, R.id.et_new_pwd, "abc");
		type(page, R.id.et_new_pwd_again, "abc");
		submit(page, R.id.btn_login_returnpwd_submit, "请检查网络是否正常,密码找回失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The user cancels the wait, then sends again: that wait and its answer show.
		server = ShopServer.start();
		page.findViewById(R.id.btn_login_returnpwd_submit).performClick();
		ShadowDialog.getLatestDialog().cancel();
		submit(page, R.id.btn_login_returnpwd_submit, "密码更新成功");
		assertTrue(page.isFinishing());
	}

	@Test
	public void accountPageBindsPhoneAndLogsOut() throws Exception {
		// The page shows the name of the account set up by login(1, "zhangsan").
		login(1, "zhangsan");
		UserInfoPage page = start(UserInfoPage.class, null);
		assertEquals("zhangsan", text(page, R.id.tv_username));
		assertEquals("您还未绑定过手机号!", text(page, R.id.tv_tels));
		// Each pair holds the typed number and the expected toast: empty, ten digits, then eleven
		// digits, which is the only one accepted. The toast is checked right after the tap, with
		// no wait.
		String[][] cases = {{"", "请输入您要绑定的手机号"}, {"1380000000", "请输入11位的正确手机号码~"},
				{"13800000000", "绑定成功~"}};
		for (String[] c : cases) {
			tap(page.findViewById(R.id.tv_tels));
			bind(c[0]);
			assertEquals(c[1], toast());
		}
		assertEquals("13800000000", prefs().getString("telnumber", null));
		assertEquals("13800000000", text(page, R.id.tv_tels));

		int[] broadcasts = listen();
		tap(page.findViewById(R.id.btn_exit));
		// Because getInt defaults to 0 here, the page must write -1 explicitly on logout; the name
		// becomes empty rather than removed.
		assertEquals(-1, prefs().getInt("uid", 0));
		assertEquals("", prefs().getString("userName", null));
		assertEquals(1, broadcasts[0]);
		assertTrue(page.isFinishing());
	}

	@Test
	public void meTabFollowsLoginAndOpensEntries() throws Exception {
		MainPage page = start(MainPage.class, null);
		// The pager is a static field of MainPage; item 2 is the tab that holds the account
		// entries.
		MainPage.viewpager.setCurrentItem(2);
		assertEquals("您还没有登录", text(page, R.id.tv_username));
		login(1, "zhangsan");
		// The tab refreshes on the login broadcast, so the test sends it after login and waits
		// until the name shows.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("cn.gamedog.LOGIN"));
		waitFor(() -> "zhangsan".equals(text(page, R.id.tv_username)));
		assertEquals("zhangsan", text(page, R.id.tv_username));

		// These are parallel arrays: the entry at each index must start the screen at the same
		// index.
		int[] entries = {R.id.layout_userinfo, R.id.layout_bonuscard, R.id.layout_activity, R.id.layout_about};
		Class<?>[] screens = {UserInfoPage.class, MyBonusCardActivity.class, ActivityList.class, AboutPage.class};
		for (int i = 0; i < entries.length; i++) {
			tap(page.findViewById(entries[i]));
			assertEquals(screens[i].getName(), nextStarted(page).getComponent().getClassName());
		}
		// The evaluate entry starts no activity here.
		tap(page.findViewById(R.id.layout_evaluate));
		assertNull(nextStarted(page));
		tap(page.findViewById(R.id.layout_bbs));
		Intent web = nextStarted(page);
		assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://forum.example/bbs/upload/forum.php?mobile=2", web.getStringExtra("url"));
		// The hotline entry dials with ACTION_CALL and shows the same number it dials.
		tap(page.findViewById(R.id.layout_telephone));
		Intent call = nextStarted(page);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
		assertEquals("4001234567", text(page, R.id.tv_tel));

		// The me tab has its own bind entry, which saves the number and shows it just as the
		// account page does.
		tap(page.findViewById(R.id.tv_tels));
		bind("13800000000");
		assertEquals("13800000000", prefs().getString("telnumber", null));
		assertEquals("13800000000", text(page, R.id.tv_tels));
	}
}
