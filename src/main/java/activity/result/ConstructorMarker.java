/*
 * Can only be created through the public constructor, which ignores its DefaultConstructorMarker
 * argument.
 */
package activity.result;

import kotlin.jvm.internal.DefaultConstructorMarker;

final class ConstructorMarker {

	private ConstructorMarker() {}

	public ConstructorMarker(DefaultConstructorMarker marker) {
		this();
	}
}
