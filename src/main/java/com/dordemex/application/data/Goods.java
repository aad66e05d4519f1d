/*
 * Holds one goods record as package-private fields with a getter and setter for each. Through
 * xUtils DbUtils, as used by GoodsDao, it maps to a table whose primary key is fid. Classes
 * outside this package reach the fields only through the accessors. The class has no logic: values
 * are stored and returned as given.
 */
package com.dordemex.application.data;

import com.lidroid.xutils.db.annotation.Id;

public class Goods
{

	@Id
	int fid;
	int fcid;
	int fnum;
	String fname;
	String ftitle;
	float fprice;
	String fcontent;
	/**
	 * An int that GoodsDao stores along with the other fields. Nothing here changes it apart from
	 * setDbcount.
	 */
	int dbcount;
	String fpic;
	int fsort;
	int ftop;
	/**
	 * A long, unlike the string time fields of OrderData.
	 */
	long fctime;
	int status;
	int salecount;
	int iswaimai;
	/**
	 * Plain storage. No check here keeps the value from going negative.
	 */
	int stock;
	float ftprice;
	String faname;

	public String getFaname()
	{
		return faname;
	}

	public void setFaname(String faname)
	{
		this.faname = faname;
	}

	public float getFtprice()
	{
		return ftprice;
	}

	public void setFtprice(float ftprice)
	{
		this.ftprice = ftprice;
	}

	public int getStock()
	{
		return stock;
	}

	public void setStock(int stock)
	{
		this.stock = stock;
	}

	public int getDbcount()
	{
		return dbcount;
	}

	public void setDbcount(int dbcount)
	{
		this.dbcount = dbcount;
	}

	public int getFid()
	{
		return fid;
	}

	public void setFid(int fid)
	{
		this.fid = fid;
	}

	public int getFcid()
	{
		return fcid;
	}

	public void setFcid(int fcid)
	{
		this.fcid = fcid;
	}

	public int getFnum()
	{
		return fnum;
	}

	public void setFnum(int fnum)
	{
		this.fnum = fnum;
	}

	public String getFname()
	{
		return fname;
	}

	public void setFname(String fname)
	{
		this.fname = fname;
	}

	public String getFtitle()
	{
		return ftitle;
	}

	public void setFtitle(String ftitle)
	{
		this.ftitle = ftitle;
	}

	public float getFprice()
	{
		return fprice;
	}

	public void setFprice(float fprice)
	{
		this.fprice = fprice;
	}

	public String getFcontent()
	{
		return fcontent;
	}

	public void setFcontent(String fcontent)
	{
		this.fcontent = fcontent;
	}

	public String getFpic()
	{
		return fpic;
	}

	public void setFpic(String fpic)
	{
		this.fpic = fpic;
	}

	public int getFsort()
	{
		return fsort;
	}

	public void setFsort(int fsort)
	{
		this.fsort = fsort;
	}

	public int getFtop()
	{
		return ftop;
	}

	public void setFtop(int ftop)
	{
		this.ftop = ftop;
	}

	public long getFctime()
	{
		return fctime;
	}

	public void setFctime(long fctime)
	{
		this.fctime = fctime;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getSalecount()
	{
		return salecount;
	}

	public void setSalecount(int salecount)
	{
		this.salecount = salecount;
	}

	public int getIswaimai()
	{
		return iswaimai;
	}

	public void setIswaimai(int iswaimai)
	{
		this.iswaimai = iswaimai;
	}
}
