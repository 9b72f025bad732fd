package com.sysazo.free.defence.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: a context and the list of items; subclasses draw the rows.
 */
public abstract class AdapterDefaultMode<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data;

	public AdapterDefaultMode(Context context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
