package activity.result;

public abstract class ActivityResultLauncher {

	public abstract void launchWithOptions(Object input, androidx.core.app.i_2 options);

	public void launch(Object input) {
		launchWithOptions(input, null);
	}

	public abstract void unregister();

}
