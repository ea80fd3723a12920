/*
 * Positive-button handler for the permission rationale dialog: it opens the system application
 * details screen for this app, addressed by a package: URI built from the activity's package name.
 * FLAG_ACTIVITY_NEW_TASK starts it as its own task.
 */
package app.qrcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class OpenAppSettingsClickListener implements DialogInterface.OnClickListener {

	final BasePermissionActivity activity;
	
	OpenAppSettingsClickListener(BasePermissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								   Uri.fromParts("package", activity.getPackageName(), null));
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
