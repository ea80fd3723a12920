/*
 * Base for result launchers: subclasses supply launchWithOptions and unregister, and launch
 * forwards its input with null options.
 */
package activity.result;

import androidx.core.app.ActivityOptionsCompat;

public abstract class ActivityResultLauncher {

	public abstract void launchWithOptions(Object input, ActivityOptionsCompat options);

	public void launch(Object input) {
		launchWithOptions(input, null);
	}

	public abstract void unregister();

}
