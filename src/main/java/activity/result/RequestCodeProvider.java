/*
 * A shared single instance of a no-argument Kotlin function.
 */
package activity.result;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.random.Random;

// Yields a random request code of at least 65536
final class RequestCodeProvider extends Lambda implements Function0 {

	public static final RequestCodeProvider instance = new RequestCodeProvider();

	RequestCodeProvider() {
		super(0);
	}

	@Override
	public final Integer invoke() {
		// nextInt(2147418112) gives 0 to 2147418111, so adding 65536 spans 65536 to 2147483647,
		// Integer.MAX_VALUE, without overflow.
		return Random.Default.nextInt(2147418112) + 65536;
	}
}
