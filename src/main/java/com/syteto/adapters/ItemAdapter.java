/*
 * Base of the picker grids: subclasses supply a view factory and a binder. getView creates and
 * sizes a view only when the list has none to recycle, and then always binds the position, so a
 * reused view shows its new item.
 */
package com.syteto.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The pickers' grids: item i stands for entry i of the list behind the grid, shown as a square
 * of 48 dp.
 */
abstract class ItemAdapter extends BaseAdapter {
	final Context context;
	private final int count;

	ItemAdapter(Context context, int count) {
		this.context = context;
		this.count = count;
	}

	abstract View createView();

	abstract void bindView(View view, int position);

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = createView();
			// Converts 48 dp to pixels, so at density 2.0 the side is 96 px. Only new views get
			// the size, because recycled ones keep their layout parameters.
			int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
			view.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		bindView(view, position);
		return view;
	}
}
