package activity.result;

public final class PickVisualMediaRequest {

	private e.i_2 mediaType;

	public PickVisualMediaRequest() {
		this.mediaType = e.g_2.a;
	}

	public final e.i_2 getMediaType() {
		return this.mediaType;
	}

	public final void setMediaType(e.i_2 mediaType) {
		u8.m_2.e(mediaType, "<set-?>");
		this.mediaType = mediaType;
	}
}
