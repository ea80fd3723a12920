/*
 * Passes the watched text's length to MainActivity.updateTextCounter after each edit; the before
 * and during callbacks do nothing.
 */
package com.evlanor.tool.qrcodegen;

import android.text.Editable;
import android.text.TextWatcher;

class MainTextWatcher implements TextWatcher {

	final MainActivity activity;

	MainTextWatcher(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateTextCounter(s.length());
	}
}
