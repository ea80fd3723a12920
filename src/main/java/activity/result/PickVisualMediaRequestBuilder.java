package activity.result;

public final class PickVisualMediaRequestBuilder {

	private e.i_2 mediaType = e.g_2.a;

	public final PickVisualMediaRequest build() {
		PickVisualMediaRequest pickVisualMediaRequest = new PickVisualMediaRequest();
		pickVisualMediaRequest.setMediaType(this.mediaType);
		return pickVisualMediaRequest;
	}

	public final PickVisualMediaRequestBuilder setMediaType(e.i_2 mediaType) {
		u8.m_2.e(mediaType, "mediaType");
		this.mediaType = mediaType;
		return this;
	}
}
