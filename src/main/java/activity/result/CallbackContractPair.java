package activity.result;

final class CallbackContractPair {

	private final ActivityResultCallback callback;

	private final e.b_2 contract;

	public CallbackContractPair(ActivityResultCallback callback, e.b_2 contract) {
		u8.m_2.e(callback, "callback");
		u8.m_2.e(contract, "contract");
		this.callback = callback;
		this.contract = contract;
	}

	public final ActivityResultCallback getCallback() {
		return callback;
	}

	public final e.b_2 getContract() {
		return contract;
	}

}
