/*
 * Holds one send time as a string with a getter and setter.
 */
package com.dordemex.application.data;

public class SendData
{
	String sendtime;

	public String getSendtime()
	{
		return sendtime;
	}

	public void setSendtime(String sendtime)
	{
		this.sendtime = sendtime;
	}
}
