package com.brivano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose adapter lists sections (a header row, then its item rows); the header of the
 * section at the top stays drawn over the top of the list, pushed up by the next header.
 */
public class PinnedHeaderListView extends ListView {

	/** What the list needs of its adapter (com.brivano.adapter.SectionedBaseAdapter). */
	public interface PinnedSectionedHeaderAdapter {
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);

		int getCount();
	}

	private PinnedSectionedHeaderAdapter adapter;
	private View header;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = (PinnedSectionedHeaderAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (adapter == null || position < 0 || position >= adapter.getCount())
			return;
		header = adapter.getSectionHeaderView(adapter.getSectionForPosition(position), header, this);
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, getWidth(), header.getMeasuredHeight());
		int offset = 0;
		View next = getChildAt(1);
		if (next != null && position + 1 < adapter.getCount() && adapter.isSectionHeader(position + 1) && next.getTop() < header.getHeight())
			offset = next.getTop() - header.getHeight();
		canvas.save();
		canvas.translate(0, offset);
		header.draw(canvas);
		canvas.restore();
	}
}
