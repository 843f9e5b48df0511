/*
 * Draws up to seven rows of adapter text around its vertical centre, each row TEXT_SIZE * 2 px
 * tall, and turns drags and flings into a fractional offset plus a current index. Drags reach move
 * through the gesture detector; for flings, a Scroller supplies positions that computeScroll
 * passes to move as deltas. move steps the index once for each half row passed, wrapping when
 * cyclic and stopping at the ends otherwise, and calls the listener on every step.
 */
package com.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical wheel of text rows: dragging or flinging moves the rows, the middle one (followed by
 * the label) is the current item. Optionally cyclic; reports changes of the current item.
 */
public class WheelView extends View {

	public interface OnChangedListener {
		void onChanged(WheelView wheel);
	}

	public static int TEXT_SIZE = 24;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector detector;
	private ArrayWheelAdapter<?> adapter;
	private OnChangedListener listener;
	private boolean cyclic;
	private String label = "";
	private int current;
	private float offset;
	private int lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// GestureDetector's dy is the previous position minus the new one, so it is
				// negated to make a downward drag positive.
				move(-dy);
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				lastY = 0;
				// The fling starts at 0 with lastY reset, so computeScroll can hand move the
				// change since the last frame; the wide limits let the fling run on its own
				// deceleration.
				scroller.fling(0, 0, 0, (int) vy, 0, 0, -1000000, 1000000);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Keeps the index inside a shorter list; the listener is not called.
		current = Math.min(current, adapter.getItemsCount() - 1);
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCurrentItem(int index) {
		current = index;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	private void move(float dy) {
		int n = adapter.getItemsCount(), h = TEXT_SIZE * 2;
		offset += dy;
		// With h 48, an offset of 60 after a drag down passes 24, so offset becomes 12 and the
		// index moves back one, wrapping from 0 to n - 1 when cyclic.
		while (offset > h / 2f && (cyclic || current > 0)) {
			offset -= h;
			current = (current + n - 1) % n;
			notifyChanged();
		}
		while (offset < -h / 2f && (cyclic || current < n - 1)) {
			offset += h;
			current = (current + 1) % n;
			notifyChanged();
		}
		// At either end of a non-cyclic list, the rows may not be pulled past the first or last
		// item.
		if (!cyclic && (current == 0 && offset > 0 || current == n - 1 && offset < 0))
			offset = 0;
		invalidate();
	}

	private void notifyChanged() {
		if (listener != null)
			listener.onChanged(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// On release with no fling running, the partly moved rows snap back to centre on the
		// current item.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			offset = 0;
			invalidate();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			move(scroller.getCurrY() - lastY);
			lastY = scroller.getCurrY();
			if (scroller.isFinished())
				offset = 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(TEXT_SIZE * 2 * 5, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = adapter == null ? 0 : adapter.getItemsCount(), h = TEXT_SIZE * 2;
		float center = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		for (int i = -3; i <= 3 && n > 0; i++) {
			int index = current + i;
			if (cyclic)
				index = (index % n + n) % n;
			else if (index < 0 || index >= n)
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index) + (i == 0 ? label : ""), getWidth() / 2f,
					center + i * h + offset + TEXT_SIZE / 3f, paint);
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, paint);
		canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, paint);
	}
}
