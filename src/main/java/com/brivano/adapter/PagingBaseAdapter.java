package com.brivano.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the adapters shown in a PagingGridView; T is the type of the items listed.
 */
public abstract class PagingBaseAdapter<T> extends BaseAdapter {
}
