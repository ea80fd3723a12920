package activity.result;

public final class PublicConstructorMarker {

	private PublicConstructorMarker() {}

	public PublicConstructorMarker(u8.i_2 marker) {
		this();
	}
}
