/*
 * Tests local parts that need no server: the cart dao and the database helper behind it, update
 * feed parsing, evaluation rows, stack trace text and the message handler. The class runs under
 * the Robolectric runner directly, not through AppTestBase, so no server is started and the
 * application's goods list is not cleared. The database test also checks locking: a writer blocks
 * readers, a reader blocks a writer, and many readers opening and closing at once leave the reader
 * count exact.
 */
package com.dordemex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordemex.application.adapter.EvaluateAdapter;
import com.dordemex.application.common.LogUtil;
import com.dordemex.application.common.MessageHandler;
import com.dordemex.application.dao.GoodsDao;
import com.dordemex.application.data.Evaluate;
import com.dordemex.application.data.Goods;
import com.dordemex.application.data.Update;
import com.dordemex.application.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Local parts: cart dao, database helper, update feed, evaluation rows, log text, handler. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	/**
	 * The Robolectric application context, used for the dao and for the adapter's activity.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a cart row with only the fields the dao stores and the test reads.
	 */
	private static Goods goods(int fid, String name, float price, int count) {
		Goods g = new Goods();
		g.setFid(fid);
		g.setFname(name);
		g.setFprice(price);
		g.setDbcount(count);
		return g;
	}

	@Test
	public void goodsDaoSavesListsAndDeletes() {
		// Rows may come back in any order, so the checks below find each by fid rather than by
		// position.
		GoodsDao dao = GoodsDao.getInstance(app);
		dao.saveGoods(goods(3, "米饭", 2.5f, 2));
		dao.saveGoods(goods(8, "青菜", 12f, 1));
		List<Goods> list = dao.getGoodsList();
		assertEquals(2, list.size());
		Goods rice = list.get(0).getFid() == 3 ? list.get(0) : list.get(1);
		// The other row is whichever index rice does not hold: 1 - 0 = 1 or 1 - 1 = 0.
		Goods greens = list.get(1 - list.indexOf(rice));
		// Float 2.5f prints as "2.5" and 12f as "12.0" under string concatenation, which fixes the
		// expected text.
		assertEquals("米饭 2.5 2", rice.getFname() + " " + rice.getFprice() + " " + rice.getDbcount());
		assertEquals("8 青菜 12.0 1", greens.getFid() + " " + greens.getFname() + " " + greens.getFprice() + " "
				+ greens.getDbcount());
		dao.deleteGoods(rice);
		// Reading through getInstance again shows the delete reached the store, not just one dao's
		// list.
		list = GoodsDao.getInstance(app).getGoodsList();
		assertEquals(1, list.size());
		assertEquals(8, list.get(0).getFid());
	}

	@Test
	public void dbHelperWritesReadsAndMakesReadersWaitForTheWriter() throws Exception {
		DBHelper helper = DBHelper.getInstance();
		// Every getDataBase is paired with closeDataBase in the same mode; an unpaired open would
		// leave later callers waiting.
		SQLiteDatabase db = helper.getDataBase(DBHelper.WriteDB);
		db.execSQL("INSERT INTO shopcar (fid, fname, fprice, dbcount) VALUES (?, ?, ?, ?)",
				new Object[] { 5, "豆腐", 6.5, 3 });
		helper.closeDataBase(DBHelper.WriteDB, db);
		db = helper.getDataBase(DBHelper.ReadDB);
		Cursor c = db.rawQuery("SELECT fname, fprice, dbcount FROM shopcar WHERE fid = ?", new String[] { "5" });
		assertTrue(c.moveToFirst());
		assertEquals("豆腐", c.getString(0));
		// Delta 0 is safe here because 6.5 is exact in binary floating point.
		assertEquals(6.5, c.getDouble(1), 0);
		assertEquals(3, c.getInt(2));
		c.close();
		helper.closeDataBase(DBHelper.ReadDB, db);

		// While the writer holds the database, the reader thread must block: 300 ms without a
		// countdown is taken as blocked, and closing the writer must free it within 2 s.
		db = helper.getDataBase(DBHelper.WriteDB);
		CountDownLatch read = new CountDownLatch(1);
		SQLiteDatabase[] reader = new SQLiteDatabase[1];
		new Thread(() -> {
			reader[0] = helper.getDataBase(DBHelper.ReadDB);
			read.countDown();
		}).start();
		// A false await means the reader had not returned; a true one would mean it opened
		// alongside the writer.
		assertFalse(read.await(300, TimeUnit.MILLISECONDS));
		helper.closeDataBase(DBHelper.WriteDB, db);
		assertTrue(read.await(2, TimeUnit.SECONDS));
		helper.closeDataBase(DBHelper.ReadDB, reader[0]);

		// Readers opening and closing at once keep an exact count: a writer waits for an open reader
		// and gets the database once it closes.
		Thread[] readers = new Thread[4];
		// Four threads each do 20000 open and close pairs; a lost update on the reader count would
		// leave it above zero, so a later writer would never be let in.
		for (int i = 0; i < readers.length; i++) {
			readers[i] = new Thread(() -> {
				for (int n = 0; n < 20000; n++) {
					helper.closeDataBase(DBHelper.ReadDB, helper.getDataBase(DBHelper.ReadDB));
				}
			});
			readers[i].start();
		}
		for (Thread t : readers) {
			t.join();
		}
		// One reader is held open here, so the writer thread below must wait for it.
		db = helper.getDataBase(DBHelper.ReadDB);
		CountDownLatch wrote = new CountDownLatch(1);
		new Thread(() -> {
			helper.closeDataBase(DBHelper.WriteDB, helper.getDataBase(DBHelper.WriteDB));
			wrote.countDown();
		}).start();
		assertFalse(wrote.await(300, TimeUnit.MILLISECONDS));
		helper.closeDataBase(DBHelper.ReadDB, db);
		// The writer gets the database only after the last reader closed, within 2 s.
		assertTrue(wrote.await(2, TimeUnit.SECONDS));
	}

	/**
	 * Records close instead of closing, so the test can check that parse closes the stream on both
	 * results.
	 */
	static class Feed extends ByteArrayInputStream {
		boolean closed;

		Feed(String xml) throws Exception {
			// UTF-8 bytes keep the Chinese text in the feed readable by the parser.
			super(xml.getBytes("UTF-8"));
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	@Test
	public void updateParsesTheAndroidElementOrGivesNull() throws Exception {
		Feed feed = new Feed("<dotaartifact><android><versionCode>7</versionCode><versionName>1.7</versionName>"
				+ "<downloadUrl>http://shop.example/a.apk</downloadUrl><updateLog>新菜单</updateLog>"
				+ "<dbversionCode>3</dbversionCode><dbversionName>d3</dbversionName>"
				+ "<dbdownloadUrl>http://shop.example/d.db</dbdownloadUrl><dbupdateLog>价格</dbupdateLog>"
				+ "</android></dotaartifact>");
		// All eight fields are read from the android element: four for the app and four for the
		// database file.
		Update u = Update.parse(feed);
		assertTrue(feed.closed);
		assertEquals(7, u.getVersionCode());
		assertEquals("1.7", u.getVersionName());
		assertEquals("http://shop.example/a.apk", u.getDownloadUrl());
		assertEquals("新菜单", u.getUpdateLog());
		assertEquals(3, u.getDbVersionCode());
		assertEquals("d3", u.getDbVersionName());
		assertEquals("http://shop.example/d.db", u.getDbDownloadUrl());
		assertEquals("价格", u.getDbUpdateLog());

		// With only an ios element and no android one, parse gives null, and must still close the
		// stream.
		feed = new Feed("<dotaartifact><ios><versionCode>7</versionCode></ios></dotaartifact>");
		assertNull(Update.parse(feed));
		assertTrue(feed.closed);
	}

	/**
	 * The date follows the rating, so 4 gives "2015-04-01" and 2 gives "2015-02-01", which
	 * assertRow rebuilds the same way.
	 */
	private static Evaluate evaluate(int rating, String author, String reply) {
		Evaluate e = new Evaluate();
		e.setRating(rating);
		e.setAuthor(author);
		e.setMessage(author + "说好吃");
		e.setDate("2015-0" + rating + "-01");
		e.setReply(reply);
		return e;
	}

	private static void assertRow(View row, int rating, String author, String reply) {
		// The rating bar's progress must equal the rating, so the row sets it to the whole-star
		// count given.
		assertEquals(rating, ((RatingBar) row.findViewById(R.id.ratingbar_Indicator)).getProgress());
		assertEquals(author, ((TextView) row.findViewById(R.id.tv_author)).getText().toString());
		assertEquals(author + "说好吃", ((TextView) row.findViewById(R.id.tv_evamessage)).getText().toString());
		assertEquals("2015-0" + rating + "-01", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(reply, ((TextView) row.findViewById(R.id.tv_repley)).getText().toString());
	}

	@Test
	public void evaluateAdapterBindsEachRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EvaluateAdapter adapter = new EvaluateAdapter(activity,
				Arrays.asList(evaluate(4, "小王", "谢谢"), evaluate(2, "老李", "会改进")));
		FrameLayout parent = new FrameLayout(activity);
		View first = adapter.getView(0, null, parent);
		// The first row is passed as convertView, so the recycled branch of getView runs too; both
		// rows are checked only after both binds.
		View second = adapter.getView(1, first, parent);
		assertRow(first, 4, "小王", "谢谢");
		assertRow(second, 2, "老李", "会改进");
	}

	/**
	 * Created in its own method, so the cause's trace shares the test's frames with the outer one
	 * and printStackTrace collapses them into a "... n more" line.
	 */
	private static RuntimeException cause() {
		return new IllegalStateException("inner");
	}

	@Test
	public void stackTextCountsSharedFramesAndHandlerRunsOnMainLooper() {
		RuntimeException e = new RuntimeException("outer", cause());
		String text = LogUtil.getStackTracePrintText(e);
		StringWriter printed = new StringWriter();
		e.printStackTrace(new PrintWriter(printed, true));
		assertTrue(text.contains("Caused by: java.lang.IllegalStateException: inner\n"));
		// The regex shows the printed trace really has a "... n more" line, so the equality below
		// covers how LogUtil counts shared frames.
		assertTrue(printed.toString().matches("(?s).*\t\\.\\.\\. [1-9]\\d* more\n.*"));
		assertEquals(printed.toString(), text);

		Looper[] ranOn = new Looper[1];
		Message msg = Message.obtain();
		// The mission is run by the handler; the lambda records which looper it ran on.
		msg.obj = (MessageHandler.HandlerMission) () -> ranOn[0] = Looper.myLooper();
		new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
		// sendMessage only queues the message: nothing runs until the main looper is idled.
		assertNull(ranOn[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper(), ranOn[0]);
	}
}
