/*
 * Launches a registered contract through an ActivityResultRegistry by key: the key's request code
 * is looked up, the key is marked pending, and the registry's dispatchLaunch does the launch.
 * Calling unregister hands the key back through releaseKey.
 */
package activity.result;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

public final class ActivityLauncher extends ActivityResultLauncher {

	final String key;

	final ActivityResultContract contract;

	final ActivityResultRegistry registry;

	ActivityLauncher(ActivityResultRegistry registry, String key, ActivityResultContract contract) {
		super();
		this.registry = registry;
		this.key = key;
		this.contract = contract;
	}


	@Override
	public void launchWithOptions(Object input, ActivityOptionsCompat options) {
		// A missing request code means the key has no registration, which ends in the
		// IllegalStateException below.
		Number num = (Number) ActivityResultRegistry.getRequestCodes(registry).get(key);
		ActivityResultContract launchContract = this.contract;
		if (num != null) {
			int requestCode = num.intValue();
			// Marked pending before dispatch; if dispatchLaunch throws, the key is removed again
			// and the same exception is rethrown.
			ActivityResultRegistry.getPendingKeys(registry).add(key);
			try {
				registry.dispatchLaunch(requestCode, this.contract, input, options);
				return;
			} catch (Exception e) {
				ActivityResultRegistry.getPendingKeys(registry).remove(key);
				throw e;
			}
		}
		throw new IllegalStateException(
				"Attempting to launch an unregistered ActivityResultLauncher with contract " +
						launchContract + " and input " + input + ". You must ensure the" +
						" ActivityResultLauncher is registered before calling launch().");
	}

	@Override
	public void unregister() {
		registry.releaseKey(key);
	}
}
