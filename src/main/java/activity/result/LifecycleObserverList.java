/*
 * Tracks every observer it adds to one Lifecycle, so removeObservers can detach all of them at
 * once and empty the record; a second call then does nothing.
 */
package activity.result;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class LifecycleObserverList {

	private final Lifecycle lifecycle;

	private final List observers;

	public LifecycleObserverList(Lifecycle lifecycle) {
		Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
		this.lifecycle = lifecycle;
		this.observers = new ArrayList();
	}

	public final void addObserver(LifecycleEventObserver observer) {
		Intrinsics.checkNotNullParameter(observer, "observer");
		lifecycle.addObserver(observer);
		// Recorded after registering so removeObservers knows which observers to detach.
		observers.add(observer);
	}

	public final void removeObservers() {
		for (Object obj : observers) {
			lifecycle.removeObserver((LifecycleEventObserver) obj);
		}
		observers.clear();
	}
}
