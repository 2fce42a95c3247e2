// Stand-in for the kankan Android wheel widget's change listener (no network); written
// from this app's callers.
package kankan.wheel.widget;

/** Told when a WheelView's current item changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
