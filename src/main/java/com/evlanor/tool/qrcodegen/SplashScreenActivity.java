/*
 * Posts message 100 to SplashHandler 50 ms after creation. startSplashSequence initializes the ads
 * SDK and posts message 101 after 100 ms. launchNext opens the next screen and finishes the
 * splash.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.QrCodeHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.evlanor.tool.qrcodegen.scan.CameraActivity;

public class SplashScreenActivity extends AppCompatActivity {

	private SplashHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new SplashHandler(this, Looper.getMainLooper());
		handler.sendEmptyMessageDelayed(100, 50);
	}

	private void initAds() {
		MobileAds.initialize(this, new SplashInitListener(this));
	}

	final void launchNext() {
		Intent intent = new Intent(this, MainActivity.class);
		// Shared text always goes to MainActivity, carried as EXTRA_TEXT, whatever the scanner
		// setting is. Otherwise CameraActivity replaces MainActivity when isScannerAsMain is true.
		if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
			intent.setAction(Intent.ACTION_MAIN);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
		} else {
			if (QrCodeHelper.isScannerAsMain(this)) {
				intent.setClass(this, CameraActivity.class);
			}
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	final void startSplashSequence() {
		this.initAds();
		handler.sendEmptyMessageDelayed(101, 100);
	}

}
