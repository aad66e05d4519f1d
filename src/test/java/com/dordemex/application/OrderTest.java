/*
 * Tests the orders tab and the order detail page against the server. Without a user the tab offers
 * sign-in; a login broadcast reloads the list, which pages through its footer, empties on refresh
 * and loads its first page again on resume. The detail page loads the order, then a return request
 * goes through a reason dialog; the tests check the toast and the order status the server holds
 * afterwards. The order's time is passed in seconds, so its age decides whether the return button
 * shows.
 */
package com.dordemex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dordemex.application.fragment.OrderFragment;
import com.dordemex.application.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The orders tab and the order detail with its return-order request, against the server.
 */
public class OrderTest extends AppTestBase {

	/**
	 * Builds a row afresh from the wrapped adapter and reads its status text.
	 */
	private String status(ListAdapter adapter, int row) {
		View view = adapter.getView(row, null, null);
		return ((TextView) view.findViewById(R.id.txt_myorder_status)).getText().toString();
	}

	@Test
	public void ordersFollowSignInPageAndOpenTheirDetail() throws Exception {
		// No user is stored, so the result text is shown and clicking it opens the login page.
		MainPage page = start(MainPage.class, null);
		TextView result = (TextView) page.findViewById(R.id.txt_result);
		assertEquals(View.VISIBLE, result.getVisibility());
		result.performClick();
		assertEquals(UserLoginPage.class.getName(), nextStarted(page).getComponent().getClassName());

		// Signing in broadcasts the login, which reloads the orders.
		login(1, "zhangsan");
		// The broadcast manager was reset in AppTestBase, so this instance is the one the page
		// registered with.
		LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("cn.gamedog.LOGIN"));
		final XListView list = (XListView) page.findViewById(R.id.list_myorder);
		final ListAdapter orders = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page of orders holds 5, and the status text follows each order's status code.
		waitFor(() -> orders.getCount() == 5);
		assertEquals(5, orders.getCount());
		assertEquals("新订单", status(orders, 0));
		assertEquals("订单已确认", status(orders, 1));
		assertEquals("配送中", status(orders, 2));
		assertEquals("无效订单", status(orders, 3));

		// The extras carry the clicked order's id and status to the detail page.
		list.performItemClick(null, 2, 0);
		Intent detail = nextStarted(page);
		assertEquals(MyOrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(106, detail.getIntExtra("oid", 0));
		assertEquals(2, detail.getIntExtra("orderstatus", 0));

		// The footer loads the next page, the last one, below the first.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The second page holds 2 more orders, 5 + 2 = 7, and is appended below the first.
		waitFor(() -> orders.getCount() == 7);
		assertEquals("新订单", status(orders, 0));
		assertEquals("已完成", status(orders, 5));
	}

	@Test
	public void ordersRefreshAndReturnFromTheFirstPage() throws Exception {
		login(1, "zhangsan");
		// The user is stored before the page starts, so the first load is already signed in.
		ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
		MainPage page = controller.get();
		final XListView list = (XListView) page.findViewById(R.id.list_myorder);
		final ListAdapter orders = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// FragmentPagerAdapter tags its fragments as "android:switcher:" plus the pager's id and
		// the position, so this is the fragment on page 1.
		OrderFragment fragment = (OrderFragment) page.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		waitFor(() -> orders.getCount() == 5);
		// Calling onLoadMore directly loads the same second page the footer would.
		fragment.onLoadMore();
		waitFor(() -> orders.getCount() == 7);

		// The pull empties the list at once: the list view must know before the answer comes.
		fragment.onRefresh();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// The refresh reloads only the first page, so the count falls back to 5.
		waitFor(() -> orders.getCount() == 5);
		// More pages again: the footer is back and loads the second page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> orders.getCount() == 7);
		assertEquals(7, orders.getCount());

		// Resuming reloads the first page, so the 7 rows from two pages go back to 5.
		controller.pause().resume();
		waitFor(() -> orders.getCount() == 5);
		assertEquals(5, orders.getCount());
		assertEquals("新订单", status(orders, 0));
	}

	/**
	 * The order time is a string of seconds; 30 minutes ago gives now/1000 - 1800.
	 */
	private MyOrderDetail detail(int oid, int status, int minutesAgo) throws Exception {
		Intent intent = new Intent(app, MyOrderDetail.class);
		intent.putExtra("oid", oid).putExtra("orderstatus", status)
				.putExtra("ordertime", System.currentTimeMillis() / 1000 - minutesAgo * 60 + "");
		final MyOrderDetail page = start(MyOrderDetail.class, intent);
		// The shop phone is filled only when the detail answer arrived, so waiting on it means the
		// detail is loaded.
		waitFor(() -> ((TextView) page.findViewById(R.id.txt_atel)).length() > 0);
		return page;
	}

	private void cancel(MyOrderDetail page, String reason) throws Exception {
		tap(page.findViewById(R.id.btn_cancel));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(reason);
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void cashOrderIsReturnedWithAReason() throws Exception {
		// Order 107 with status 0 has no delivery man yet, so the waiting text is shown.
		final MyOrderDetail page = detail(107, 0, 30);
		assertEquals("等待接单", ((TextView) page.findViewById(R.id.txt_delman)).getText().toString());
		// An empty reason is refused on the page with a toast, with no request.
		cancel(page, "");
		assertEquals("请填写退单原因", ShadowToast.getTextOfLatestToast());
		cancel(page, "不想要了");
		waitFor(() -> page.isFinishing());
		assertEquals("退单申请成功,等待审核中!", ShadowToast.getTextOfLatestToast());
		// After the accepted return the server holds status 6 for the order.
		assertEquals(6, server.orderStatus(107));
	}

	@Test
	public void cancelBeforeTheDetailLoadedIsRefused() throws Exception {
		// Order 999 is unknown to the server, so the detail load fails and a toast appears.
		Intent intent = new Intent(app, MyOrderDetail.class).putExtra("oid", 999).putExtra("orderstatus", 0)
				.putExtra("ordertime", System.currentTimeMillis() / 1000 + "");
		MyOrderDetail page = start(MyOrderDetail.class, intent);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		cancel(page, "不想要了");
		// Without a loaded detail the return is refused with the load-failure toast, and the page
		// stays open.
		assertEquals("获取订单详情失败，请检查网络重新尝试", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	@Test
	public void wechatOrderIsReturnedOnlyOnceRefunded() throws Exception {
		// Order 106 is paid by WeChat and has a delivery man whose number the phone view dials.
		final MyOrderDetail page = detail(106, 2, 60);
		assertEquals("王师傅", ((TextView) page.findViewById(R.id.txt_delman)).getText().toString());
		page.findViewById(R.id.txt_deltel).performClick();
		assertEquals("tel:13800000001", nextStarted(page).getDataString());
		cancel(page, "送错了");
		// While the server's refund fails, the return is refused and the order keeps status 2.
		waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.orderStatus(106));

		// Once the refund succeeds, the same request finishes the page and sets status 6.
		server.setRefundSucceeds(true);
		cancel(page, "送错了");
		waitFor(() -> page.isFinishing());
		assertEquals(6, server.orderStatus(106));
	}

	@Test
	public void ordersOlderThanADayCannotBeReturned() throws Exception {
		// 3000 minutes is more than a day of 1440, so the return button is hidden.
		MyOrderDetail page = detail(102, 4, 3000);
		assertEquals(View.GONE, page.findViewById(R.id.btn_cancel).getVisibility());
		// For an order already in status 6, the button stays but its text shows the return as in
		// progress.
		assertEquals("退单中", ((TextView) detail(106, 6, 60).findViewById(R.id.btn_cancel)).getText().toString());
	}
}
