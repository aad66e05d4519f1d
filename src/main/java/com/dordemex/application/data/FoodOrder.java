package com.dordemex.application.data;

/**
 * One dish of an order: name, unit price, portions and their total.
 */
public class FoodOrder
{
	String fname;
	float fprice;
	int fcount;
	float prices;

	public String getFname()
	{
		return fname;
	}

	public void setFname(String fname)
	{
		this.fname = fname;
	}

	public float getFprice()
	{
		return fprice;
	}

	public void setFprice(float fprice)
	{
		this.fprice = fprice;
	}

	public int getFcount()
	{
		return fcount;
	}

	public void setFcount(int fcount)
	{
		this.fcount = fcount;
	}

	public float getPrices()
	{
		return prices;
	}

	public void setPrices(float prices)
	{
		this.prices = prices;
	}
}
