package activity.result;

// Yields a random request code of at least 65536
final class RequestCodeProvider extends u8.n_2 implements t8.a_2 {

	public static final RequestCodeProvider instance = new RequestCodeProvider();

	RequestCodeProvider() {
		super(0);
	}

	@Override
	public final Integer b() {
		return w8.e_2.n.c(2147418112) + 65536;
	}
}
