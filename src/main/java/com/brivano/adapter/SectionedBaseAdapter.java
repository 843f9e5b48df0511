/*
 * Maps a flat position to a section and an index within it by walking the sections from the start,
 * counting one header row plus getCountForSection rows for each. getCount, getItem, getItemId and
 * getView all go through this walk, so each lookup costs time linear in the number of sections.
 */
package com.brivano.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivano.view.PinnedHeaderListView;

/**
 * Lists sections as flat positions: each section's header row, then its item rows. Subclasses
 * give the sections and their views.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedSectionedHeaderAdapter {

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		// Sections of 2 and 0 items, for example, give (2+1) + (0+1) = 4 rows.
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// For a header row this passes -1 as the position, so getItem(section, -1) must cope with
		// it.
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	/** Headers and item rows are recycled apart: type 1 for headers, 0 for items. */
	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getSectionForPosition(int position) {
		int start = 0;
		// Sections of 2 and 3 items end at 3 and 7, so position 4 falls in section 1.
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		// Positions at or past getCount, or any position when there are no sections, map to
		// section 0.
		return 0;
	}

	/** The row's index within its section; -1 for the section header. */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				// Same walk as above: position 4 gives 4 - 3 - 1 = 0, the first item of section 1,
				// and position 3 gives -1, its header.
				return position - start - 1;
			}
			start = end;
		}
		// Past the end this gives 0, so such a position counts as an item, not a header.
		return 0;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}
}
