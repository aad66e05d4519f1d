/*
 * Covers screens that start without any server answer: the welcome pager on first and later
 * launches, the home tiles, the main page tabs, the phone dialog, the about page and the web page.
 * State passes between them through the preferences and the application's goods list. Each test
 * reads what a tap changed from the started intent, a preference flag, a view's visibility or a
 * drawable's resource id.
 */
package com.dordemex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordemex.application.data.Goods;
import com.dordemex.application.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Screens that need no server answer: launch, the home tiles, the main tabs, about and web pages.
 */
public class LaunchTest extends AppTestBase {

	@Test
	public void firstLaunchShowsThreePagesAndTheThirdOpensGuidePage() {
		WelcomePage page = start(WelcomePage.class, null);
		ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Without smooth scroll the jump is immediate; idling then lets the pager lay out the
		// third page's view.
		pager.setCurrentItem(2, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View third = null;
		// The loop keeps the last child with a click listener, which only the third page has; if
		// none had one, third stays null and the click throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				third = pager.getChildAt(i);
			}
		}
		third.performClick();
		// The default true makes the assert fail unless the page really wrote false for the flag.
		assertFalse(PreferencesUtils.getBoolean(app, "isfristload", true));
		assertEquals(GuidePage.class.getName(), nextStarted(page).getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void laterLaunchShowsOnePageThenGuidePage() throws Exception {
		// With the flag false, the pager has one page and the jump to the guide page comes after a
		// delay.
		PreferencesUtils.putBoolean(app, "isfristload", false);
		final WelcomePage page = start(WelcomePage.class, null);
		assertEquals(1, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter().getCount());
		// Nothing is started at once; the start only appears while the main looper is idled in
		// waitFor.
		assertEquals(null, shadowOf(page).peekNextStartedActivity());
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(GuidePage.class.getName(), nextStarted(page).getComponent().getClassName());
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		GuidePage home = start(GuidePage.class, null);
		tap(home.findViewById(R.id.layout_srdc));
		assertEquals(MainPage.class.getName(), nextStarted(home).getComponent().getClassName());
		assertTrue(PreferencesUtils.getBoolean(app, "isonline"));
		// The default true means the tile must have stored false for tea, not just left it unset.
		assertFalse(PreferencesUtils.getBoolean(app, "tea", true));

		// A goods item is put in first so that clearing the list by the tile can be seen.
		DordeMexApplication.list.add(new Goods());
		tap(home.findViewById(R.id.layout_dhdc));
		assertEquals(MainPage.class.getName(), nextStarted(home).getComponent().getClassName());
		// This tile opens the main page in offline mode and empties the cart list.
		assertFalse(PreferencesUtils.getBoolean(app, "isonline", true));
		assertTrue(DordeMexApplication.list.isEmpty());

		tap(home.findViewById(R.id.layout_cmsq));
		Intent forum = nextStarted(home);
		assertEquals(ActivityWebviewTwo.class.getName(), forum.getComponent().getClassName());
		assertEquals("http://shop.example/cms/bbs/upload/forum.php?mobile=2", forum.getStringExtra("url"));
	}

	/**
	 * Returns the resource id the ImageView's background drawable was made from, so a tab icon can
	 * be compared with R.drawable ids.
	 */
	private int background(MainPage page, int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void mainTabsSwitchByTapAndSwipe() {
		// Online mode makes the guide bar visible; in phone mode it is gone, as the next test
		// checks.
		PreferencesUtils.putBoolean(app, "isonline", true);
		MainPage page = start(MainPage.class, null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.lin_guider).getVisibility());
		assertEquals(R.drawable.tab_caipin_nor, background(page, R.id.img_caipin));
		// Per the asserts, the selected tab shows its _nor drawable and the others _press: tab 2
		// turns the order icon to nor and the menu icon back to press.
		tap(page.findViewById(R.id.lin_tab2));
		assertEquals(1, MainPage.viewpager.getCurrentItem());
		assertEquals(R.drawable.tab_order_nor, background(page, R.id.img_order));
		assertEquals(R.drawable.tab_caipin_press, background(page, R.id.img_caipin));
		// Changing the page on the static pager, not by tap, also updates the icons, so the switch
		// runs from the pager's page change.
		MainPage.viewpager.setCurrentItem(2);
		assertEquals(R.drawable.tab_me_nor, background(page, R.id.img_me));
		assertEquals(R.drawable.tab_order_press, background(page, R.id.img_order));
	}

	@Test
	public void phoneModeDialsTheShop() {
		// isonline is not set here, so the page opens in phone mode with the guide bar and cart
		// bar hidden.
		MainPage page = start(MainPage.class, null);
		assertEquals(View.GONE, page.findViewById(R.id.lin_guider).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.lin_cart).getVisibility());
		tap(page.findViewById(R.id.phonelayout));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog starts a call intent to the shop number rather than just the
		// dialer.
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent call = nextStarted(page);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutPage page = start(AboutPage.class, null);
		assertEquals("版本 1.0", ((TextView) page.findViewById(R.id.txt_version)).getText().toString());
		page.findViewById(R.id.btn_back).performClick();
		// The back button finishes the page rather than starting another.
		assertTrue(page.isFinishing());
	}

	@Test
	public void webPageLoadsUrlUnderTitle() {
		Intent intent = new Intent(app, ActivityWebView.class);
		intent.putExtra("title", "活动");
		intent.putExtra("url", "http://shop.example/cms/a.html");
		ActivityWebView page = start(ActivityWebView.class, intent);
		assertEquals("活动", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
		// Robolectric's WebView shadow records the last url passed to loadUrl, so the url extra
		// must have been loaded as given.
		assertEquals("http://shop.example/cms/a.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
