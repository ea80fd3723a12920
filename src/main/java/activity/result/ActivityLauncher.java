package activity.result;

public final class ActivityLauncher extends ActivityResultLauncher {

	final String key;

	final e.b_2 contract;

	final ActivityResultRegistry registry;

	ActivityLauncher(ActivityResultRegistry registry, String key, e.b_2 contract) {
		super();
		this.registry = registry;
		this.key = key;
		this.contract = contract;
	}


	@Override
	public void launchWithOptions(Object input, androidx.core.app.i_2 options) {
		Number num = (Number) ActivityResultRegistry.getRequestCodes(registry).get(key);
		e.b_2 launchContract = this.contract;
		if (num != null) {
			int requestCode = num.intValue();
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
						launchContract + " and input " + ((Object) input) + ". You must ensure the" +
						" ActivityResultLauncher is registered before calling launch().");
	}

	@Override
	public void unregister() {
		registry.releaseKey(key);
	}
}
