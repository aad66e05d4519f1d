/*
 * Drives the coupon page and the activity list against the shop server replacement, with a user
 * stored in preferences before each page starts. Coupons are added by tapping the add view, typing
 * a code into the dialog and confirming. Each test then idles the main looper until the list count
 * or the latest toast shows the server's answer. The last step calls the private setData by
 * reflection to feed a failed answer straight in, without a request.
 */
package com.dordemex.application;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Coupons and the activity list, against the server.
 */
public class CouponTest extends AppTestBase {

	/**
	 * Going through the dialog runs the page's own check and submit path. The latest dialog is
	 * read right after the tap, so each call relies on that tap opening a fresh dialog.
	 */
	private void add(MyBonusCardActivity page, String code) {
		tap(page.findViewById(R.id.tv_addbonus));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_add)).setText(code);
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void couponsAreListedAndAddedByCode() throws Exception {
		login(1, "zhangsan");
		final MyBonusCardActivity page = start(MyBonusCardActivity.class, null);
		final ListView list = (ListView) page.findViewById(R.id.listview);
		// The server holds one coupon for uid 1 at first, so the first load ends at a count of 1.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());

		// An empty code is refused on the page with a toast, so no wait is needed before the
		// assert.
		add(page, "");
		assertEquals("请填写优惠券密码", ShadowToast.getTextOfLatestToast());
		// This code is refused by the server, so only the toast changes and the list keeps its one
		// row.
		add(page, "USED50");
		waitFor(() -> "数据提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("数据提交失败", ShadowToast.getTextOfLatestToast());
		// This code is accepted; the page then reloads the list, which grows to 2 before the
		// success toast is checked.
		add(page, "NEW100");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());

		// A failed reload empties the list, and the list view is told.
		Method setData = MyBonusCardActivity.class.getDeclaredMethod("setData", JSONObject.class);
		// setData is private, so access must be opened before invoke.
		setData.setAccessible(true);
		setData.invoke(page, new JSONObject("{\"flag\":false,\"data\":[]}"));
		assertEquals("获取列表失败，请检查网络重新尝试", ShadowToast.getTextOfLatestToast());
		// Equal counts on the adapter and the list view show the view was notified when the data
		// was emptied, not only the adapter changed.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void userWithoutCouponsIsTold() throws Exception {
		// uid 3 has no coupons on the server, so the result view shows the empty text instead of
		// rows.
		login(3, "wangwu");
		final MyBonusCardActivity page = start(MyBonusCardActivity.class, null);
		final android.widget.TextView result = (android.widget.TextView) page.findViewById(R.id.txt_result);
		waitFor(() -> result.getText().toString().equals("你还没有优惠券"));
		assertEquals("你还没有优惠券", result.getText().toString());
	}

	@Test
	public void activitiesOpenTheirPages() throws Exception {
		final ActivityList page = start(ActivityList.class, null);
		final ListView list = (ListView) page.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("周末特惠", list.getAdapter().getItem(0));
		// Clicking position 1 opens the second activity; its title and url come from the server's
		// list into the intent extras.
		list.performItemClick(null, 1, 1);
		Intent web = nextStarted(page);
		assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("拼团有礼", web.getStringExtra("title"));
		assertEquals("http://shop.example/cms/activity2.html", web.getStringExtra("url"));
	}
}
