// Stand-in for the kankan Android wheel widget's array adapter (no network); written from
// this app's callers.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Shows each array element as one row, using its text form. */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return String.valueOf(item);
	}
}
