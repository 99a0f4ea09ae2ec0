/*
 * Draws up to three text rows, the current item in black with its neighbours in grey, and changes
 * the current item by touch. A drag is measured from where it went down: the item offset is the
 * distance dragged divided by a third of the view height, rounded, so the wheel steps item by item
 * with no fling. Listeners hear a start when that offset first leaves zero and a finish on release
 * or cancel. setCurrentItem clamps to the adapter's range and does nothing without an adapter or
 * with an empty one.
 */
package app.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel that shows its current item between its neighbours. Dragging up moves to the
 * following items and dragging down to the previous ones, one item per item height.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 3;

	private ArrayWheelAdapter<?> mAdapter;
	private int mCurrentItem;
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownY;
	private int mDownItem;
	private boolean mScrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0)
			return;
		mCurrentItem = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private float itemHeight() {
		// At least 1, so a view not yet laid out, with height 0, never divides by zero in the
		// touch math.
		return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mDownItem = mCurrentItem;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Example: height 300 gives item height 100; a drag that went down on item 4 at y 250
			// and is now at y 90 gives 4 + round(160 / 100) = 6.
			int item = mDownItem + Math.round((mDownY - event.getY()) / itemHeight());
			if (!mScrolling && item != mDownItem) {
				mScrolling = true;
				for (OnWheelScrollListener listener : mScrollingListeners)
					listener.onScrollingStarted(this);
			}
			setCurrentItem(item);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setCurrentItem(mDownItem + Math.round((mDownY - event.getY()) / itemHeight()));
			if (mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener listener : mScrollingListeners)
					listener.onScrollingFinished(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null)
			return;
		float itemHeight = itemHeight();
		float x = getWidth() / 2f;
		for (int i = -1; i <= 1; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= mAdapter.getItemsCount())
				continue;
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Centres each text in its third of the height: row i + 1, half a row further down,
			// then shifted by half of ascent plus descent so the glyphs sit on the middle line.
			float y = (i + 1) * itemHeight + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mAdapter.getItemText(index).toString(), x, y, mPaint);
		}
	}
}
