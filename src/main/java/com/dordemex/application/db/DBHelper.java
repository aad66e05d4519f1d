/*
 * Single shared SQLite helper for the shopcar table. init must run before getInstance, or
 * getInstance returns null. getDataBase and closeDataBase act as a reader/writer gate. Readers
 * wait while a write is open, and a writer waits until no read or write is open. Every getDataBase
 * call must be paired with a closeDataBase call using the same flag, or later callers wait
 * forever.
 */
package com.dordemex.application.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "greenandrice.db";
	private static final int VERSION = 1;
	private static DBHelper helper = null;// 单例模式
	public static final int ReadDB = 1;
	public static final int WriteDB = 2;
	/**
	 * Set by a WriteDB acquire and cleared only by closeDataBase(WriteDB).
	 */
	private volatile boolean isLockByExec = false;
	private volatile int isLockByQuery = 0; // 记录有多少读操作
	public byte[] getConnKey = new byte[0]; // 同步锁Key
	public byte[] closeConnKey = new byte[0]; // 同步锁Key

	private DBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	public static void init(Context context) {
		// Unsynchronized: the first context passed creates the helper, and later calls are
		// ignored.
		if (helper == null) {
			helper = new DBHelper(context);
		}
	}

	public static DBHelper getInstance() {
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createTableSQL = "CREATE TABLE IF NOT EXISTS shopcar (fid integer primary key , fcid integer, fnum INTEGER, fname varchar(200),ftitle varchar(200),fprice float,fcontent varchar(200),fpic varchar(200),fsort integer,ftop integer,fctime long,status integer, salecount integer,iswaimai integer,dbcount integer )";
		db.execSQL(createTableSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/*
	 * 判断数据库对象是读状态还是写，确保没有阻塞问题
	 */
	public SQLiteDatabase getDataBase(int dbFlag) {
		// The wait loops run while this lock is held, so a writer waiting for readers to finish
		// also holds back new readers. Releases take closeConnKey instead, so they can still get
		// through.
		synchronized (getConnKey) {
			SQLiteDatabase db = null;
			switch (dbFlag) {
			case ReadDB:
				// Polls every 100 ms, and an interrupt does not end the wait.
				while (isLockByExec) { // 当有一条写的操作没有处理完毕 线程都将处于等待状态
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
					}
				}
				synchronized (closeConnKey) { // 与 closeDataBase 的减一用同一把锁，计数不丢
					isLockByQuery++; // 记录有多少读的操作
				}
				db = super.getReadableDatabase();
				break;
			case WriteDB:
				// Example: with two reads open, the count is 2, and the writer keeps polling until
				// both closeDataBase(ReadDB) calls bring it to 0.
				while (isLockByExec || isLockByQuery > 0) { // 当有读或写的操作没有处理完毕 线程都将处于等待状态
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
					}
				}
				// The flag is raised while getConnKey is still held, so no other caller can pass
				// its check between this point and the open.
				isLockByExec = true; // 写操作进行中，其他读写操作将处于等待状态
				db = super.getWritableDatabase();
				break;
			}
			getConnKey.notifyAll();
			return db;
		}
	}

	/**
	 * Releases the gate taken by getDataBase. It changes only the counters and does not close db.
	 */
	public void closeDataBase(int dbFlag, SQLiteDatabase db) {
		synchronized (closeConnKey) {
			switch (dbFlag) {
			case ReadDB:
				isLockByQuery--;
				break;
			case WriteDB:
				isLockByExec = false;
				break;
			}
			closeConnKey.notifyAll();
		}
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
