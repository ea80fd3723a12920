/*
 * Shows a SettingsFragment in main_content under a toolbar titled with the settings string. The
 * toolbar's Up arrow finishes the activity.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.SettingsFragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		setupToolbar(getString(R.string.menu_item_settings));
		showSettingsFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// android.R.id.home is the Up arrow; finishing returns to whatever screen is beneath,
		// instead of navigating to a declared parent.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showSettingsFragment() {
		SettingsFragment fragment = new SettingsFragment();
		// savedInstanceState is not checked, so after recreation a new fragment replaces any
		// restored one.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
	}

	private void setupToolbar(String title) {
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		// Without a toolbar in the layout, no action bar is set up and no Up arrow appears.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				ab.setTitle(title);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(true);
				ab.setHomeAsUpIndicator(R.drawable.ic_round_arrow_back_24);
			}
		}
	}
}
