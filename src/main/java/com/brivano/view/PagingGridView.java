package com.brivano.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brivano.until.GrapeGridview;

/**
 * Grid of the paged goods and group-buy lists. The screens load further pages themselves, so
 * the grid only has to show all its rows inside their ScrollView.
 */
public class PagingGridView extends GrapeGridview {

	public PagingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
