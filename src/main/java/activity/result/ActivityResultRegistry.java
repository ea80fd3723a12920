/*
 * Keeps request codes by key in insertion order, plus a list of keys whose launches are pending;
 * subclasses start launches through dispatchLaunch.
 */
package activity.result;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ActivityResultRegistry {

	private final Map keyToRc = new LinkedHashMap();

	private final List launchedKeys = new ArrayList();

	/**
	 * Both helpers hand out the live collections, so a caller's changes act on this registry.
	 */
	static Map getRequestCodes(ActivityResultRegistry registry) {
		return registry.keyToRc;
	}

	static List getPendingKeys(ActivityResultRegistry registry) {
		return registry.launchedKeys;
	}

	public abstract void dispatchLaunch(int requestCode, ActivityResultContract contract, Object input,
			ActivityOptionsCompat options);

	final void releaseKey(String key) {
		// A key with a launch in flight keeps its request code
		if (!launchedKeys.contains(key)) {
			keyToRc.remove(key);
		}
	}
}
