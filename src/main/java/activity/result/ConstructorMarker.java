package activity.result;

final class ConstructorMarker {

	private ConstructorMarker() {}

	public ConstructorMarker(u8.i_2 marker) {
		this();
	}
}
