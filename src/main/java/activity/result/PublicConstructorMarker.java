/*
 * Can only be created through its public constructor, whose DefaultConstructorMarker argument goes
 * unused.
 */
package activity.result;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PublicConstructorMarker {

	private PublicConstructorMarker() {}

	public PublicConstructorMarker(DefaultConstructorMarker marker) {
		this();
	}
}
