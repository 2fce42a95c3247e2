/*
 * Joins several list adapters into one list by mapping each overall row position to one child
 * adapter and a row of its own. pieceAt walks the children in order, subtracting their counts.
 * getItemViewType makes the same walk and shifts each child's view types past those of the
 * children before it. The shared observer forwards any child's change to this adapter's observers.
 */
package com.cybevel.android;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list adapter that shows the rows of the added adapters one after another, in the order they
 * were added; the diamond list adds one adapter per page.
 */
public class MergeAdapter extends BaseAdapter {

	private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		// Registering makes a later change in this child refresh the whole list.
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getCount();
		}
		return total;
	}

	/**
	 * The adapter that holds the row at position; position is turned into that adapter's own index.
	 */
	private ListAdapter pieceAt(int[] position) {
		for (ListAdapter piece : pieces) {
			// Example: children with 3 and 5 rows, position 4. Since 4 is not below 3, it becomes
			// 1, and row 1 of the second child is returned. A position beyond all rows throws.
			if (position[0] < piece.getCount()) {
				return piece;
			}
			position[0] -= piece.getCount();
		}
		throw new IndexOutOfBoundsException("No row " + position[0]);
	}

	@Override
	public Object getItem(int position) {
		int[] pos = { position };
		return pieceAt(pos).getItem(pos[0]);
	}

	@Override
	public long getItemId(int position) {
		// The id is the merged position, not the child's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] pos = { position };
		return pieceAt(pos).getView(pos[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getViewTypeCount();
		}
		// At least one type is reported, even with no children.
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] pos = { position };
		int offset = 0;
		for (ListAdapter piece : pieces) {
			if (pos[0] < piece.getCount()) {
				int type = piece.getItemViewType(pos[0]);
				// With a first child of 2 types, the second child's type 0 becomes 2; a negative
				// type such as IGNORE_ITEM_VIEW_TYPE is passed on unchanged.
				return type < 0 ? type : offset + type;
			}
			pos[0] -= piece.getCount();
			offset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled row by row, so each child decides for its
		// own rows.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] pos = { position };
		return pieceAt(pos).isEnabled(pos[0]);
	}
}
