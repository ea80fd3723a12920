/*
 * Collects an IntentSender, an optional fill-in Intent and flag values and mask. Calling build
 * packs them into an IntentSenderRequest, and the setters return the builder for chaining.
 */
package activity.result;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import androidx.activity.result.IntentSenderRequest;

import kotlin.jvm.internal.Intrinsics;

public final class IntentSenderRequestBuilder {

	private final IntentSender intentSender;

	private Intent fillInIntent;

	private int flagsMask;

	private int flagsValues;

	public IntentSenderRequestBuilder(IntentSender intentSender) {
		Intrinsics.checkNotNullParameter(intentSender, "intentSender");
		this.intentSender = intentSender;
	}

	public final IntentSenderRequest build() {
		// Fields never set go in as null for the fill-in intent and 0 for both flag fields.
		return new IntentSenderRequest(intentSender, fillInIntent, flagsMask, flagsValues);
	}

	public final IntentSenderRequestBuilder setFillInIntent(Intent fillInIntent) {
		this.fillInIntent = fillInIntent;
		return this;
	}

	/**
	 * Arguments arrive as values then mask, while build passes the mask before the values to
	 * IntentSenderRequest.
	 */
	public final IntentSenderRequestBuilder setFlags(int values, int mask) {
		this.flagsValues = values;
		this.flagsMask = mask;
		return this;
	}

	public IntentSenderRequestBuilder(PendingIntent pendingIntent) {
		// Delegates with the PendingIntent's IntentSender.
		this(pendingIntent.getIntentSender());
	}
}
