// Stand-in for the kankan Android wheel widget (no network): a small text picker written
// from this app's callers. It shows visibleItems rows with the current one in the middle on
// a highlight band; a vertical drag moves one item per row height.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final float TEXT_SIZE_SP = 18f;
	private static final int TEXT_COLOR = Color.DKGRAY;
	private static final int CURRENT_TEXT_COLOR = Color.BLACK;
	private static final int BAND_COLOR = 0x403366CC;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private WheelViewAdapter adapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem;
	private float lastTouchY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(BAND_COLOR);
	}

	/** Sets the rows; the current item is kept, pulled back quietly into the new range. */
	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	/** Number of rows shown (at least 1); sets the measured height. */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index, clamped to the adapter's range; does nothing without items. When the item
	 * changes, every changing listener is told onChanged(this, old, new).
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Clamps an index out of range; the kankan widget ignores one unless the wheel is cyclic.
		index = Math.max(0, Math.min(index, count - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return Math.max(1, Math.round(textPaint.getFontSpacing() * 1.6f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemHeight = getItemHeight();
		float textWidth = 0;
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			CharSequence text = adapter.getItemText(i);
			if (text != null) {
				textWidth = Math.max(textWidth, textPaint.measureText(text, 0, text.length()));
			}
		}
		int width = (int) Math.ceil(textWidth) + 2 * itemHeight + getPaddingLeft() + getPaddingRight();
		int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A light face of its own, so the dark item text reads on any window background.
		canvas.drawColor(Color.WHITE);
		int itemHeight = getItemHeight();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		float centerX = (left + right) / 2f;
		float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		canvas.drawRect(left, centerY - itemHeight / 2f, right, centerY + itemHeight / 2f, bandPaint);

		int count = getItemsCount();
		float baselineShift = -(textPaint.ascent() + textPaint.descent()) / 2f;
		int half = visibleItems / 2;
		for (int offset = -half; offset <= half; offset++) {
			int index = currentItem + offset;
			if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = adapter.getItemText(index);
			if (text == null) {
				continue;
			}
			boolean current = offset == 0;
			textPaint.setColor(current ? CURRENT_TEXT_COLOR : TEXT_COLOR);
			textPaint.setFakeBoldText(current);
			float y = centerY + offset * itemHeight + baselineShift;
			canvas.drawText(text, 0, text.length(), centerX, y, textPaint);
		}
	}

	/** Dragging up by one row height moves to the next item, dragging down to the previous one. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int itemHeight = getItemHeight();
			int steps = (int) ((lastTouchY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastTouchY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
