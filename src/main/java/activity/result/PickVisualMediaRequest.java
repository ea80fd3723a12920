/*
 * Carries the visual media type for a pick request. It starts as ImageAndVideo until setMediaType
 * replaces it, and the setter rejects null.
 */
package activity.result;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import kotlin.jvm.internal.Intrinsics;

public final class PickVisualMediaRequest {

	private PickVisualMedia.VisualMediaType mediaType;

	public PickVisualMediaRequest() {
		this.mediaType = PickVisualMedia.ImageAndVideo.INSTANCE;
	}

	public final PickVisualMedia.VisualMediaType getMediaType() {
		return this.mediaType;
	}

	public final void setMediaType(PickVisualMedia.VisualMediaType mediaType) {
		Intrinsics.checkNotNullParameter(mediaType, "<set-?>");
		this.mediaType = mediaType;
	}
}
