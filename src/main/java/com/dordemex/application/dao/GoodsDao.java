/*
 * Stores Goods rows in a local database through xUtils DbUtils. getInstance keeps one shared
 * GoodsDao and sets the static db handle, which the three operations use, so getInstance must be
 * called first. Database errors are printed and swallowed, and getGoodsList then returns null.
 */
package com.dordemex.application.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordemex.application.data.Goods;
import com.dordemex.application.db.DBHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class GoodsDao
{
	private static DBHelper openHelper;
	private final Context context;
	private static GoodsDao goodsDao = null;
	private static DbUtils db;

	public GoodsDao(Context context)
	{
		this.context = context;
	}

	public static GoodsDao getInstance(Context context)
	{
		if (goodsDao == null)
		{
			goodsDao = new GoodsDao(context);
		}
		// db is reassigned on every call, using the context of that call, even when the instance
		// already exists.
		db = DbUtils.create(context);
		return goodsDao;
	}

	@SuppressLint("NewApi")
	public List<Goods> getGoodsList()
	{
		List<Goods> alist = null;
		try
		{
			alist = db.findAll(Goods.class);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return alist;
	}

	@SuppressLint("NewApi")
	public synchronized void saveGoods(Goods good)
	{
		try
		{
			db.save(good);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void deleteGoods(Goods good)
	{
		try
		{
			db.delete(good);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}
}
