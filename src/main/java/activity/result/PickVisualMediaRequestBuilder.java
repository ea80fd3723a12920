/*
 * Builds a PickVisualMediaRequest: each build copies the chosen media type into a fresh request,
 * using ImageAndVideo unless setMediaType was called.
 */
package activity.result;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import kotlin.jvm.internal.Intrinsics;

public final class PickVisualMediaRequestBuilder {

	private PickVisualMedia.VisualMediaType mediaType = PickVisualMedia.ImageAndVideo.INSTANCE;

	public final PickVisualMediaRequest build() {
		PickVisualMediaRequest pickVisualMediaRequest = new PickVisualMediaRequest();
		pickVisualMediaRequest.setMediaType(this.mediaType);
		return pickVisualMediaRequest;
	}

	public final PickVisualMediaRequestBuilder setMediaType(PickVisualMedia.VisualMediaType mediaType) {
		// Null is rejected here, so build never passes null to the request's setter.
		Intrinsics.checkNotNullParameter(mediaType, "mediaType");
		this.mediaType = mediaType;
		return this;
	}
}
