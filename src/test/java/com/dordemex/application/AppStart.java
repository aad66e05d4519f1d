/*
 * Runs as one Robolectric test. Each activity is built through setup, which takes it to the
 * resumed state. screen then idles the main looper, walks the visible view tree for text and
 * renders the decor view into a PNG. MainPage is built once and reused for its other tabs by
 * switching its static viewpager before each capture.
 */
package com.dordemex.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host would (run by name, see README): the shop server replacement, the
 * launcher WelcomePage, then each screen the app opens; prints each screen's visible texts and
 * saves its screenshot under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		login(1, "zhangsan");
		show(WelcomePage.class, null);
		show(GuidePage.class, null);
		// Written before MainPage is built, so the value is already stored when that activity
		// starts.
		com.dordemex.application.util.PreferencesUtils.putBoolean(app, "isonline", true);
		Activity main = show(MainPage.class, null);
		// Only tabs 1 and 2; the capture made inside show covers the starting tab.
		for (int tab = 1; tab < 3; tab++) {
			MainPage.viewpager.setCurrentItem(tab);
			screen(main, "MainPage-" + tab);
		}
		Intent detail = new Intent(app, MyOrderDetail.class);
		// ordertime is a string of seconds since the epoch, not milliseconds.
		detail.putExtra("oid", 107).putExtra("orderstatus", 0)
				.putExtra("ordertime", System.currentTimeMillis() / 1000 + "");
		show(MyOrderDetail.class, detail);
		show(SearchResultActivity.class, null);
		show(UserLoginPage.class, null);
		show(UserRegistPage.class, null);
		show(UserModPwdPage.class, null);
		show(UserInfoPage.class, null);
		show(MyBonusCardActivity.class, null);
		show(ActivityList.class, null);
		show(AboutPage.class, null);
		show(ActivityWebView.class, new Intent().putExtra("title", "论坛").putExtra("url", "http://shop.example/"));
	}

	private Activity show(Class<? extends Activity> cls, Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		screen(activity, cls.getSimpleName());
		return activity;
	}

	private void screen(Activity activity, String name) throws Exception {
		// Fifteen rounds advance the looper clock by 1.5 s in total and also give background
		// threads real time to post their results.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View decor = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(decor, texts);
		System.out.println("== " + name + ":" + texts);
		// At least 1 by 1, since createBitmap rejects a zero size when the decor has not been laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void collect(View view, StringBuilder texts) {
		// isShown is false when this view or any ancestor is not VISIBLE, so whole hidden subtrees
		// are skipped.
		if (!view.isShown()) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their texts are listed as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
