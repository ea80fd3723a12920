/*
 * Runs on the worker thread: on message 2000, while the activity is active, it scans the code
 * directory through loadCodes, stores the list in the activity and requests a main-thread refresh.
 */
package com.evlanor.tool.qrcodegen.browse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LoadHandler extends Handler
{
	final BrowseCodeActivity activity;
	public LoadHandler(BrowseCodeActivity a, Looper looper)
	{
		super(looper);
		activity = a;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		if(!activity.active)
		{
			return;
		}
		switch(msg.what)
		{
			case 2000:
				activity.codes = activity.loadCodes();
				activity.requestListRefresh();
				break;
			default:
				break;
		} // switch(msg.what)
	} // handleMessage
} // LoadHandler
