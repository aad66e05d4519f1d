/*
 * Plain holder for one coupon, filled by NetAddress.getCouponList from the bcid, bcname, money and
 * code fields of a reply row.
 */
package com.dordemex.application.data;

/**
 * A coupon of the user: number, name, value and code.
 */
public class BonusCardData
{
	int bcid;
	String bcname;
	/**
	 * Stored as a float, cast down from the JSON double.
	 */
	float money;
	String code;

	public int getBcid()
	{
		return bcid;
	}

	public void setBcid(int bcid)
	{
		this.bcid = bcid;
	}

	public String getBcname()
	{
		return bcname;
	}

	public void setBcname(String bcname)
	{
		this.bcname = bcname;
	}

	public float getMoney()
	{
		return money;
	}

	public void setMoney(float money)
	{
		this.money = money;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}
}
