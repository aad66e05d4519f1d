/*
 * Runs work sent as messages. Each message's obj must be a HandlerMission, and its exec runs on
 * this handler's looper thread.
 */
package com.dordemex.application.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler
{
	public MessageHandler(Looper looper)
	{
		super(looper);
	}

	public MessageHandler()
	{
	}

	@Override
	public void handleMessage(Message msg)
	{
		HandlerMission mission = (HandlerMission) msg.obj;
		mission.exec();
	}

	public interface HandlerMission
	{
		public void exec();
	}

}
