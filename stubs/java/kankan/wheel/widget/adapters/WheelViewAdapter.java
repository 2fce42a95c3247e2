// Stand-in for the kankan Android wheel widget's adapter type (no network); the common
// interface of this project's small wheel adapters.
package kankan.wheel.widget.adapters;

/** Supplies the rows a WheelView shows, as text. */
public interface WheelViewAdapter {
	int getItemsCount();

	/** Text of the row at index, or null when index is out of range. */
	CharSequence getItemText(int index);
}
