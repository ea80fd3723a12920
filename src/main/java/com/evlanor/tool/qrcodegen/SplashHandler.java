/*
 * Dispatches splash-screen messages on the looper it is given: what 100 starts the splash
 * sequence, 101 launches the next screen, and any other value is ignored.
 */
package com.evlanor.tool.qrcodegen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SplashHandler extends Handler
{
	final SplashScreenActivity activity;
	public SplashHandler(SplashScreenActivity sa, Looper l)
	{
		super(l);
		activity = sa;
	} // SplashHandler
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 100:
			activity.startSplashSequence();
			break;
		case 101:
			activity.launchNext();
			break;
			
		} // switch 
	} // handleMessage
} // SplashHandler
