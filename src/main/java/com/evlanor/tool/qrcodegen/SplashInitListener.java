/*
 * Receives the ads SDK's initialization-complete callback for the splash screen, holding the
 * activity but taking no action on the reported status.
 */
package com.evlanor.tool.qrcodegen;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class SplashInitListener implements OnInitializationCompleteListener
{
	final SplashScreenActivity activity;
	SplashInitListener(SplashScreenActivity sa)
	{
		activity = sa;
	}
	
	@Override
	public void onInitializationComplete(InitializationStatus status)
	{
		// The result of ad initialization is not used
	}
} // SplashInitListener
