/*
 * Draws up to seven rows around currentItem, shifted by scrollingOffset, over a background with a
 * highlighted middle row. A drag moves the offset; each time it passes half a row, the current
 * item steps by one and the offset is pulled back by a row. Release resets the offset to zero.
 * setCurrentItem clamps the index, notifies the listeners in the order they were added, and
 * redraws.
 */
package com.dalvetia.dalvetia.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.setting.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items, five rows tall, with the current item in the marked middle row.
 * Dragging turns it one item per row height; each change of the current item reaches the
 * OnWheelChangedListeners.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable background;
	private final Drawable centerDrawable;
	private final int itemHeight;
	/** How far the rows are dragged from their rest position, in px (down is positive). */
	private float scrollingOffset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		// Each row is twice the 20sp text size, so the five-row view is ten text heights tall.
		itemHeight = (int) (textSize * 2);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		valuePaint.set(itemPaint);
		valuePaint.setColor(Color.BLACK);
		background = getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setAdapter(WheelAdapter adapter) {
		// currentItem is not clamped here and stays as it was; onDraw simply skips indexes outside
		// the new adapter.
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index (clamped to the items) the current item. */
	public void setCurrentItem(int index) {
		// Without an adapter or with no items, the call is ignored and currentItem stays
		// unchanged.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Example: with 12 items, -3 becomes 0 and 15 becomes 11.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// Listeners run only on a real change, after currentItem is updated, and receive the old
		// and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is always five rows, whatever the parent's height spec; only the width follows
		// the spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int center = getHeight() / 2;
		background.setBounds(0, 0, w, getHeight());
		background.draw(canvas);
		centerDrawable.setBounds(0, center - itemHeight / 2, w, center + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		// Subtracting half of ascent plus descent puts the text's visual centre on the middle
		// line; the drag offset shifts every row alike.
		float baseline = center + scrollingOffset - (itemPaint.ascent() + itemPaint.descent()) / 2;
		// i runs from -3 to 3: the five visible rows plus one past each edge, so that a row
		// sliding in during a drag is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				canvas.drawText(adapter.getItem(index), w / 2f, baseline + i * itemHeight, i == 0 ? valuePaint : itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings earlier items to the middle, dragging up later ones.
			while (scrollingOffset > itemHeight / 2f && currentItem > 0) {
				scrollingOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// At the first or last item these loops stop, so the offset can keep growing until
			// release.
			while (scrollingOffset < -itemHeight / 2f && adapter != null && currentItem < adapter.getItemsCount() - 1) {
				scrollingOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops any partial drag, leaving the item from the last full step as current.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		// Returning true for every action, DOWN included, keeps the following MOVE and UP events
		// coming to this view.
		return true;
	}
}
