package com.brivano.polites;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture starts fitted and centred, then zooms with two fingers (1x to 4x),
 * drags with one and keeps moving after a fling (a FlingAnimation). The picture is kept
 * covering the view, or centred where it is smaller. Touch, position and scale go to the
 * GestureImageViewListener.
 */
public class GestureImageView extends ImageView {

	private GestureImageViewListener listener;
	private Animation animation;
	private float scale = 1;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1, Math.min(4, scale * detector.getScaleFactor())) / scale;
				scale *= factor;
				Matrix m = new Matrix(getImageMatrix());
				m.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply(m);
				if (listener != null)
					listener.onScale(scale);
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				move(-dx, -dy);
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(vx);
				fling.setVelocityY(vy);
				fling.setListener(new FlingAnimationListener() {
					public void onMove(float x, float y) {
						move(x, y);
					}

					public void onComplete() {
					}
				});
				animate(fling);
				return true;
			}
		});
	}

	public void setGestureImageViewListener(GestureImageViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			animation = null;
			if (listener != null)
				listener.onTouch(event.getX(), event.getY());
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}

	private void animate(final Animation a) {
		animation = a;
		postOnAnimation(new Runnable() {
			long last = SystemClock.uptimeMillis();

			public void run() {
				long now = SystemClock.uptimeMillis();
				if (animation == a && a.update(GestureImageView.this, now - last)) {
					last = now;
					postOnAnimation(this);
				}
			}
		});
	}

	private void move(float dx, float dy) {
		Matrix m = new Matrix(getImageMatrix());
		m.postTranslate(dx, dy);
		apply(m);
	}

	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0)
			return;
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1;
		apply(m);
	}

	private void apply(Matrix m) {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		float dx = fix(r.left, r.right, getWidth()), dy = fix(r.top, r.bottom, getHeight());
		m.postTranslate(dx, dy);
		setImageMatrix(m);
		if (listener != null)
			listener.onPosition(r.centerX() + dx, r.centerY() + dy);
	}

	private static float fix(float low, float high, float size) {
		return high - low <= size ? (size - high - low) / 2 : low > 0 ? -low : high < size ? size - high : 0;
	}
}
