/*
 * Tests the menu, the cart and the search through the main page in online mode, as the home tile
 * opens it. Before each test the page starts and the wait runs until the menu's goods adapter
 * holds the first page of five dishes. Rows are built by calling getView on the adapter unwrapped
 * from the XListView, and the cart bar is read from the window's decor view. The shared cart is
 * DordeMexApplication.list, which AppTestBase clears before each test, so a count changed on one
 * screen shows on the others.
 */
package com.dordemex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The menu, the cart and the search, through MainPage as the home tile opens it.
 */
public class MenuTest extends AppTestBase {
	/**
	 * Set again in openMenu before each test, so no page or adapter carries over between tests.
	 */
	private MainPage page;
	private ListAdapter menu;

	@Before
	public void openMenu() throws Exception {
		PreferencesUtils.putBoolean(app, "isonline", true);
		page = start(MainPage.class, null);
		menu = goods(page, 5);
	}

	/**
	 * XListView wraps its data in a HeaderViewListAdapter for its header and footer; the wrapped
	 * adapter holds only the dishes, so its count is exact.
	 */
	private ListAdapter goods(Activity activity, int count) throws Exception {
		final ListAdapter adapter = ((HeaderViewListAdapter) ((XListView) activity
				.findViewById(R.id.list_shopping)).getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() == count);
		assertEquals(count, adapter.getCount());
		return adapter;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The decor view reaches bar views outside any one list row or fragment.
	 */
	private String bar(int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	@Test
	public void dishesShowTheirDetailsAndChangeTheCart() throws Exception {
		// A row built with a null parent is enough to read its text and click its buttons.
		final View row = menu.getView(0, null, null);
		assertEquals("扬州炒饭", text(row, R.id.txt_goodname));
		assertEquals("主食", text(row, R.id.style));
		assertEquals("￥15.0/份", text(row, R.id.txt_sellprice));
		// The second line shows the group price; a dish with none shows the no-offer text, as row
		// 1 does.
		assertEquals("(团购：￥12.0/份)", text(row, R.id.txt_tuangou));
		assertEquals("此菜品无团购活动", text(menu.getView(1, null, null), R.id.txt_tuangou));
		// Row 2 is sold out: its overlay is shown and takes clicks, so the buttons under it are
		// not reached.
		View soldOut = menu.getView(2, null, null).findViewById(R.id.saleout_layout);
		assertEquals(View.VISIBLE, soldOut.getVisibility());
		assertTrue(soldOut.hasOnClickListeners());
		assertEquals(View.GONE, row.findViewById(R.id.saleout_layout).getVisibility());

		// Two adds set the row's count to 2 and put the dish into the shared cart with that count;
		// two cuts bring it to 0 and remove it.
		row.findViewById(R.id.btn_add).performClick();
		row.findViewById(R.id.btn_add).performClick();
		assertEquals("2", text(row, R.id.txt_dbcount));
		assertEquals(2, DordeMexApplication.list.get(0).getDbcount());
		row.findViewById(R.id.btn_cut).performClick();
		row.findViewById(R.id.btn_cut).performClick();
		assertEquals("0", text(row, R.id.txt_dbcount));
		assertTrue(DordeMexApplication.list.isEmpty());

		// The like count comes from the server's answer, so the row changes only after the wait.
		row.findViewById(R.id.btn_zan).performClick();
		waitFor(() -> text(row, R.id.zancount).equals("(13)"));
		assertEquals("(13)", text(row, R.id.zancount));
	}

	@Test
	public void categoriesAndMorePages() throws Exception {
		ListView classes = (ListView) page.findViewById(R.id.list_class);
		// The class list has four categories; picking the last loads that category's two dishes.
		waitFor(() -> classes.getAdapter().getCount() == 4);
		assertEquals("饮品", classes.getAdapter().getItem(3));
		classes.performItemClick(null, 3, 3);
		assertEquals("柠檬茶", text(goods(page, 2).getView(0, null, null), R.id.txt_goodname));
		classes.performItemClick(null, 0, 0);
		goods(page, 5);
		XListView list = (XListView) page.findViewById(R.id.list_shopping);
		// The last row of the full adapter is the footer; clicking it loads the next page, 5 + 3 =
		// 8 dishes.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		goods(page, 8);
	}

	@Test
	public void cartBarAndListApplyGroupPrices() throws Exception {
		View fried = menu.getView(0, null, null);
		fried.findViewById(R.id.btn_add).performClick();
		fried.findViewById(R.id.btn_add).performClick();
		// Two portions at the full price of 15.0 give 30.0.
		assertEquals("共2份", bar(R.id.txt_cartcount));
		assertEquals("￥30.0元", bar(R.id.txt_cartprice));
		// The third portion reaches the area's groupnum of 3: 2 x 12 + 18.
		menu.getView(1, null, null).findViewById(R.id.btn_add).performClick();
		assertEquals("共3份", bar(R.id.txt_cartcount));
		assertEquals("￥42.0元", bar(R.id.txt_cartprice));

		// The cart dialog lists one row for each dish, so 2 rows for 3 portions.
		tap(page.findViewById(R.id.lin_cart));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter cart = ((ListView) shadowOf(dialog).getView()).getAdapter();
		assertEquals(2, cart.getCount());
		View row = cart.getView(0, null, null);
		// The fried rice row still has 2 portions at the group price: 2 × 12 = 24.
		assertEquals("￥24.0元", text(row, R.id.txt_price));
		row.findViewById(R.id.btn_cut).performClick();
		// Two portions are left, under groupnum: the full price again.
		assertEquals("￥15.0元", text(row, R.id.txt_price));
		// The bar updates after the row, so the wait comes first: 15 + 18 = 33 at the full prices.
		waitFor(() -> bar(R.id.txt_cartcount).equals("共2份"));
		assertEquals("￥33.0元", bar(R.id.txt_cartprice));
		// The cut in the dialog changed the shared cart, so the menu row built afresh also shows
		// 1.
		assertEquals("1", text(menu.getView(0, null, null), R.id.txt_dbcount));
	}

	@Test
	public void searchListsPagesAndAddsToTheMenusCart() throws Exception {
		tap(page.findViewById(R.id.btn_search));
		// The search is started for a result, so closing it later is delivered back to the main
		// page.
		Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch the started activity, so it is built here from the same
		// intent.
		SearchResultActivity search = start(SearchResultActivity.class, intent);
		EditText keyword = (EditText) search.findViewById(R.id.edit_search);
		tap(search.findViewById(R.id.btn_search));
		// An empty keyword is refused at once with a toast and no request.
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());

		// Setting the text alone starts the search, without tapping the button.
		keyword.setText("披萨");
		final TextView empty = (TextView) search.findViewById(R.id.emptyview);
		waitFor(() -> empty.getText().toString().equals("没有相关菜品"));
		assertEquals("没有相关菜品", empty.getText().toString());

		keyword.setText("饭");
		ListAdapter found = goods(search, 5);
		// Adding from the search result goes into the same shared cart the menu reads.
		found.getView(0, null, null).findViewById(R.id.btn_add).performClick();
		XListView list = (XListView) search.findViewById(R.id.list_shopping);
		// The footer loads the second page of results, 5 + 1 = 6, with the new dish last.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertEquals("蛋炒饭", text(goods(search, 6).getView(5, null, null), R.id.txt_goodname));
		// A new keyword starts again from its first page.
		keyword.setText("茶");
		assertEquals("柠檬茶", text(goods(search, 1).getView(0, null, null), R.id.txt_goodname));
		// onRefresh empties the list at once; equal counts show the list view was told before the
		// answer.
		search.onRefresh();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		goods(search, 1);

		// Even on a canceled result, the menu shows the portion added in the search, so it
		// refreshes from the shared cart whatever the result code.
		shadowOf(page).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("1", text(menu.getView(0, null, null), R.id.txt_dbcount));
	}
}
