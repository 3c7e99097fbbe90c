/*
 * A ListView of device items whose rows can be reordered by a long press followed by a drag.
 * dispatchTouchEvent runs its own long-press detection through a delayed runnable, and
 * performLongClick then sets editable and firstDown and disables the sliding menu. The first move
 * after that copies the touched row's drawing cache into a bitmap shown in a floating window;
 * later moves call onDrag, which moves that image and, through onDrop, shifts adapter rows as the
 * finger crosses them. On release the floating image is removed, the held item is written into its
 * final slot, the DropListener is told, and sliding is enabled again. setAdapter and
 * setSlidingMenu must be called before any touch, since these paths use both without null checks.
 */
package com.dalvetia.dalvetia.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.ui.setting.adapter.DeviceListAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class DragListView extends ListView {
	/** The y value of the touch event while dragging. */
	private int mEventY = 0;
	/** The first down. */
	private boolean firstDown = false;
	/** The can drag. */
	private boolean editable = false;
	private DropListener dragListener;
	private DeviceListAdapter mSelectAdapter;
	private boolean isReleased;
	private boolean isMoved;
	private int mLastMotionX;
	private int mLastMotionY;
	/**
	 * Counts pending long-press runnables: each down adds one and each run subtracts one, so only
	 * the last pending runnable can fire a long press.
	 */
	private int mCounter;

	private ViewGroup itemView;
	private ImageView dragImageView;// 被拖动的图像
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	/**
	 * The item taken at drag start, held until ACTION_UP writes it into its final slot.
	 */
	private UserDeviceInfo moveitem;
	private int dragOffset;// 视图在屏幕上的y方向偏移
	private int dragPosition;// 拖拽位置
	/**
	 * savePosition is the row the dragged item currently occupies in the adapter; movePosition is
	 * the row last found under the finger.
	 */
	private int savePosition;
	private int movePosition;
	private int dragPoint;// 按下点在拖拽项内的y偏移

	private SlidingMenu mSlidingMenu;
	/** The custom drag listener. */
	private CustomDragListener mDragListener = null;

	public void setSlidingMenu(SlidingMenu sm) {
		this.mSlidingMenu = sm;
	}

	/**
	 * Keeps a typed reference to the adapter, needed for the getItem, remove and insert calls made
	 * during a drag.
	 */
	public void setAdapter(DeviceListAdapter adapter) {
		super.setAdapter(adapter);
		mSelectAdapter = adapter;
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mCounter += 1;
			isReleased = false;
			isMoved = false;
			this.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving more than TOUCH_SLOP pixels on either axis stops the pending long press from
			// firing.
			if (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
				isMoved = true;
			}
			if (editable) {
				if (firstDown) {

					// First move after a long press. If no row lies under the touch, the event is
					// consumed and firstDown stays true, so the next move tries again.
					dragPosition = pointToPosition(x, y);
					if (dragPosition == AdapterView.INVALID_POSITION) {
						return true;
					} else {
						savePosition = dragPosition;
						movePosition = dragPosition;
					}
					moveitem = mSelectAdapter.getItem(dragPosition);
					int firstPosition = getFirstVisiblePosition();
					int relativePosition = dragPosition - firstPosition;
					itemView = (ViewGroup) getChildAt(relativePosition);
					int top = itemView.getTop();
					// dragPoint is the touch offset within the row, for example a row top of 100
					// and a touch at 130 give 30. dragOffset converts view y into screen y for the
					// floating window.
					dragPoint = y - top;
					// 记录视图在屏幕上的y方向偏移
					dragOffset = (int) (ev.getRawY() - y);

					View dragger = itemView.findViewById(R.id.item_layout);

					firstDown = false;
					// A drag starts only when x falls inside the row's item_layout. Otherwise
					// firstDown is cleared and this gesture produces no drag.
					if (dragger != null && x > dragger.getLeft() && x < dragger.getRight()) {
						itemView.setDrawingCacheEnabled(true);
						Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
						mSelectAdapter.remove(moveitem);
						mSelectAdapter.insert(moveitem, dragPosition);
						startDrag(bm, y);
						return true;
					} else {
						return true;
					}
				}

				if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
					// 记录y方向的位置
					mEventY = (int) ev.getY();
					onDrag(mEventY, (int) ev.getRawY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Every up re-enables the sliding menu, whether or not a drag took place.
			mSlidingMenu.setSlidingEnabled(true);
			if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
				if (editable) {
					stopDrag();
					// Writes the held item into the row the finger last hovered, replacing
					// whatever item sits there.
					insertLastData(movePosition);
					mEventY = 0;
					itemView.destroyDrawingCache();
					if (dragListener != null) {
						// Reports the original row and the row where the item ended up.
						if ((dragPosition >= 0) && (savePosition <= getCount())) {
							dragListener.drop(dragPosition, savePosition);
						}
					}
					mSelectAdapter.notifyDataSetChanged();
					editable = false;
				}
			}
			isReleased = true;
			break;
		}
		// While editable, every event is consumed here, so the ListView's own scrolling and clicks
		// do not run.
		if (editable) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/** The distance a touch may move before it no longer counts as a long press. */
	private static final int TOUCH_SLOP = 20;

	@Override
	public boolean performLongClick() {
		editable = true;
		firstDown = true;
		// The sliding menu is disabled during a drag so horizontal finger movement cannot open it.
		mSlidingMenu.setSlidingEnabled(!editable);
		return super.performLongClick();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	private Runnable mLongPressRunnable = new Runnable() {

		@Override
		public void run() {
			mCounter--;
			// Fires only if the finger is still down, has not moved past the slop, and no newer
			// down is pending. For example, two downs within the timeout raise the counter to 2;
			// the first run leaves 1 and does nothing, and the second reaches 0.
			if (mCounter <= 0 && !isReleased && !isMoved) {
				performLongClick();
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Auto-scroll on each redraw: a negative last y nudges the first visible row down 3 px,
		// and a y at or below the bottom nudges it up 3 px.
		if (0 != mEventY) {
			if ((0 != mEventY) && (mEventY <= 0)) {
				int y = this.getChildAt(0).getTop();
				y = y + 3;
				this.setSelectionFromTop(this.getFirstVisiblePosition(), y);
			} else if (mEventY >= this.getHeight()) {
				int y = this.getChildAt(0).getTop();
				y = y - 3;
				this.setSelectionFromTop(this.getFirstVisiblePosition(), y);
			}
		}

	}

	public void setDropListener(DropListener lrs) {

		dragListener = lrs;

	}

	// 准备拖动，初始化拖动项的图像
	public void startDrag(Bitmap bm, int y) {

		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		// Aligns the floating image's top with the row's top in screen coordinates.
		windowParams.y = y - dragPoint + dragOffset;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not touchable and not focusable, so touch events keep reaching the list underneath.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	// 停止拖动，删除imageview
	public void stopDrag() {

		if (dragImageView != null) {
			// Only acts while an image is showing, so calling it at the start of startDrag is
			// harmless when no drag is active.
			windowManager.removeView(dragImageView);
			dragImageView = null;
			itemView.setBackgroundColor(0);
		}
	}

	private void insertLastData(int movep) {
		UserDeviceInfo item = mSelectAdapter.getItem(movep);
		mSelectAdapter.remove(item);
		mSelectAdapter.insert(moveitem, movep);
	}

	// 拖动执行，在Move方法中执行
	public void onDrag(int x, int y) {

		// The parameter x holds the vertical position within the list and is clamped to the range
		// 0 to the list's height.
		if (x < 0) {
			x = 0;
		} else if (x > this.getHeight()) {
			x = this.getHeight();
		}
		this.postInvalidate();
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			// Here y is the raw screen y; subtracting dragPoint keeps the finger at the same spot
			// on the image.
			windowParams.y = y - dragPoint;

			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		// The row is looked up at the left edge, using the clamped vertical position.
		int tempPosition = pointToPosition(0, x);
		if (tempPosition != AdapterView.INVALID_POSITION) {
			movePosition = tempPosition;
			onDrop(x);
		}
	}

	public void onDrop(int y) {
		// The listener receives the hovered row and the item's row before this move updates it.
		int dragSrcPosition = movePosition;
		int dragDestPosition = savePosition;

		// When the finger reaches a different row, the adapter items are rearranged and
		// savePosition follows the finger.
		if (movePosition > savePosition) {
			ChangeItemDown(savePosition, movePosition);
			savePosition = movePosition;
		} else if (movePosition < savePosition) {
			ChangeItemUp(savePosition, movePosition);
			savePosition = movePosition;
		}
		if (mDragListener != null) {
			mDragListener.onDrop(dragSrcPosition, dragDestPosition, y);
		}
	}

	/**
	 * Sets the custom drag listener.
	 * 
	 * @param customDragListener
	 *            the new custom drag listener
	 */
	public void setCustomDragListener(CustomDragListener customDragListener) {
		this.mDragListener = customDragListener;
	}

	/**
	 * Called once, on ACTION_UP, with the starting row and the final row.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * The listener interface for receiving customDrag events. It is registered
	 * with setCustomDragListener and called while an item is dragged.
	 */
	public interface CustomDragListener {

		/**
		 * On drop.
		 * 
		 * @param dragSrcPosition
		 *            the drag src position
		 * @param dragDestPosition
		 *            the drag dest position
		 * @param y
		 *            the y
		 */
		void onDrop(int dragSrcPosition, int dragDestPosition, int y);
	}

	private void ChangeItemDown(int i, int y) {
		UserDeviceInfo item = mSelectAdapter.getItem(y);
		UserDeviceInfo preitem = mSelectAdapter.getItem(i);
		mSelectAdapter.remove(preitem);

		mSelectAdapter.remove(item);
		mSelectAdapter.insert(item, i);
		mSelectAdapter.insert(item, y);

	}

	private void ChangeItemUp(int i, int y) {
		UserDeviceInfo item = mSelectAdapter.getItem(y);
		UserDeviceInfo nextitem = mSelectAdapter.getItem(i);
		mSelectAdapter.remove(nextitem);
		mSelectAdapter.remove(item);
		mSelectAdapter.insert(item, y);
		mSelectAdapter.insert(item, i);

	}
}
