/*
 * Holds one online payment entry as three plain fields, pwid, pwname and pcid, each with a getter
 * and setter.
 */
package com.dordemex.application.data;

public class OnlinePay
{
	int pwid;
	String pwname;
	int pcid;

	public int getPwid()
	{
		return pwid;
	}

	public void setPwid(int pwid)
	{
		this.pwid = pwid;
	}

	public String getPwname()
	{
		return pwname;
	}

	public void setPwname(String pwname)
	{
		this.pwname = pwname;
	}

	public int getPcid()
	{
		return pcid;
	}

	public void setPcid(int pcid)
	{
		this.pcid = pcid;
	}

}
