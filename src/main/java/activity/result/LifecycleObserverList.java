package activity.result;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.w_2;

import java.util.ArrayList;
import java.util.List;

final class LifecycleObserverList {

	private final Lifecycle lifecycle;

	private final List observers;

	public LifecycleObserverList(Lifecycle lifecycle) {
		u8.m_2.e(lifecycle, "lifecycle");
		this.lifecycle = lifecycle;
		this.observers = new ArrayList();
	}

	public final void addObserver(w_2 observer) {
		u8.m_2.e(observer, "observer");
		lifecycle.addObserver(observer);
		observers.add(observer);
	}

	public final void removeObservers() {
		for (Object obj : observers) {
			lifecycle.removeObserver((w_2) obj);
		}
		observers.clear();
	}
}
