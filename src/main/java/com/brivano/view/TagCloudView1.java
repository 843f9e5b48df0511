/*
 * Places child views left to right in rows that wrap at the view's width; here the children are
 * coloured text tags built from specification entries. setTags clears the view and adds one tag
 * per entry through addTag, which binds each tag's click to its index. flow is run twice: by
 * onMeasure only to total the height, then by onLayout to place each measured child.
 */
package com.brivano.view;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivano.entity.SpecificationEntity;

/**
 * Tags laid out in wrapping rows; here one tag per specification, the checked one highlighted.
 * A tap reports the tag's position to the OnTagClickListener.
 */
public class TagCloudView1 extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(int position);
	}

	protected final int gap;
	private OnTagClickListener listener;

	public TagCloudView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels, e.g. 16 px at density 2; used for tag padding and for both the gaps
		// between tags and between rows.
		gap = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	public void setTags(List<SpecificationEntity> tags) {
		removeAllViews();
		for (SpecificationEntity tag : tags) {
			TextView text = new TextView(getContext());
			text.setText(tag.getName());
			text.setPadding(gap, gap / 2, gap, gap / 2);
			text.setTextColor(tag.isChecked() ? Color.WHITE : Color.DKGRAY);
			text.setBackgroundColor(tag.isChecked() ? 0xFFFF6600 : 0xFFEEEEEE);
			addTag(text);
		}
	}

	protected void addTag(View tag) {
		// Read before addView, so it equals the tag's child index; setTags removes all children
		// first, so indices start at 0.
		final int position = getChildCount();
		tag.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onTagClick(position);
			}
		});
		addView(tag);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	private int flow(int width, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > 0 test keeps a tag wider than the row on a row of its own instead of
			// wrapping before it. With width 300, tags 120 wide and gap 16, x goes 0, then 136,
			// then 272 + 120 > 300 wraps to a new row.
			if (x > 0 && x + w > width) {
				x = 0;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			if (layout)
				child.layout(x, y, x + w, y + h);
			x += w + gap;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight;
	}
}
