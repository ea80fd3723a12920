/*
 * Holds an ActivityResultCallback together with the ActivityResultContract it belongs to, both
 * fixed at construction.
 */
package activity.result;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import kotlin.jvm.internal.Intrinsics;

final class CallbackContractPair {

	private final ActivityResultCallback callback;

	private final ActivityResultContract contract;

	public CallbackContractPair(ActivityResultCallback callback, ActivityResultContract contract) {
		// Both arguments are null-checked before the final fields are set, so neither getter can
		// return null.
		Intrinsics.checkNotNullParameter(callback, "callback");
		Intrinsics.checkNotNullParameter(contract, "contract");
		this.callback = callback;
		this.contract = contract;
	}

	public final ActivityResultCallback getCallback() {
		return callback;
	}

	public final ActivityResultContract getContract() {
		return contract;
	}

}
