/*
 * Runs on the main looper: on message 1000, while the activity is active, it updates the banner
 * and then the list, applying the worker thread's result to the views.
 */
package com.evlanor.tool.qrcodegen.browse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RefreshHandler  extends Handler
{
	final BrowseCodeActivity activity;
	public RefreshHandler(BrowseCodeActivity a, Looper looper)
	{
		super(looper);
		activity = a;
	} // RefreshHandler
	
	@Override
	public void handleMessage(Message msg)
	{
		if(!activity.active)
		{
			return;
		}
		switch(msg.what)
		{
			case 1000:
				activity.updateAds();
				activity.refreshList();
				break;
		} // switch msg.what
	} // handleMessage
} // RefreshHandler
