// Stand-in for the kankan Android wheel widget's numeric adapter (no network); written from
// this app's callers.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Shows the whole numbers min..max (both included), one per row; row 0 is min. */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final int min;
	private final int max;

	public NumericWheelAdapter(Context context, int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return Math.max(0, max - min + 1);
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(min + index);
	}
}
