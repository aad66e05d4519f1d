/*
 * Checks the home page against the server: the scrolling notice and the banner flow are filled
 * from answers, and tapping either starts the web page with that item's title and url. It also
 * checks that the banner advances on its own, with the title under it kept in step. The easy-life
 * tile asks the server for its area before starting the main page, and stores two preference flags
 * on the way.
 */
package com.dordemex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dordemex.application.util.PreferencesUtils;
import com.dordemex.application.view.ViewFlow;

import org.junit.Test;

/**
 * The home page against the server: notice, banners and the easy-life tile.
 */
public class HomeTest extends AppTestBase {

	@Test
	public void noticeAndBannersComeFromTheServerAndOpenTheirPages() throws Exception {
		final GuidePage home = start(GuidePage.class, null);
		final TextView notice = (TextView) home.findViewById(R.id.martxt);
		final ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		// Notice and banners fill from answers on the main looper, so the wait covers both before
		// anything is clicked.
		waitFor(() -> notice.getText().toString().equals("营业时间") && flow.getSelectedView() != null);
		notice.performClick();
		Intent page = nextStarted(home);
		assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("营业时间", page.getStringExtra("title"));
		assertEquals("http://shop.example/cms/notice1.html", page.getStringExtra("url"));

		// The title under the banner is the one the shown banner opens.
		TextView title = (TextView) home.findViewById(R.id.guide_txt);
		// Whatever banner is shown, its click must start a page titled like the text under the
		// flow.
		flow.getSelectedView().performClick();
		page = nextStarted(home);
		assertEquals(title.getText().toString(), page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").startsWith("http://shop.example/cms/banner"));

		// The banner flows on by itself every 4.5 s, and its title follows.
		String first = title.getText().toString();
		// 4600 ms is just past one 4.5 s step, so at least one advance has run and the title must
		// have changed.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4600));
		assertTrue(!first.equals(title.getText().toString()));
		// After the advance, the new banner and the new title must still match.
		flow.getSelectedView().performClick();
		assertEquals(title.getText().toString(), nextStarted(home).getStringExtra("title"));
	}

	@Test
	public void easyLifeOpensTheServersAreaAsTeaTime() throws Exception {
		final GuidePage home = start(GuidePage.class, null);
		// The main page is started only after the server's answer, hence the wait on the next
		// started activity.
		tap(home.findViewById(R.id.layout_blsh));
		waitFor(() -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null);
		Intent main = nextStarted(home);
		assertEquals(MainPage.class.getName(), main.getComponent().getClassName());
		// Area id 2 and the title come from the server; the default 0 would fail the check if the
		// extra were missing.
		assertEquals(2, main.getIntExtra("aid", 0));
		assertEquals("下午茶专区", main.getStringExtra("title"));
		// Both flags must be true after the tile, so the main page opens in the tea area and in
		// online mode.
		assertTrue(PreferencesUtils.getBoolean(app, "tea"));
		assertTrue(PreferencesUtils.getBoolean(app, "isonline"));
	}
}
