package com.dordemex.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dordemex.application.data.Goods;
import com.dordemex.application.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the process-wide Volley queue and the shopping cart, and opens the database helper.
 */
public class DordeMexApplication extends Application {
	public static RequestQueue mQueue;
	/**
	 * The cart: goods with their ordered count in dbcount.
	 */
	public static List<Goods> list = new ArrayList<Goods>();

	@Override
	public void onCreate() {
		super.onCreate();
		mQueue = Volley.newRequestQueue(this);
		DBHelper.init(this);
	}
}
