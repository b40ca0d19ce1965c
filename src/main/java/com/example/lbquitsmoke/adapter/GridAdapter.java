/*
 * Backs a grid with plain text cells built in code rather than inflated, one cell per title, with
 * position used as the item id.
 */
package com.example.lbquitsmoke.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One centred TextView per position title.
 */
public class GridAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 until bindData supplies a list.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	Context context;

	public GridAdapter(Context context) {
		this.context = context;
	}

	public void bindData(ArrayList<String> titles) {
		// Swaps in the caller's list by reference and tells the attached view to redraw.
		this.titles = titles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its style, so only a new cell gets gravity, padding and colour.
		// The text is always reset for the current position.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(10, 20, 10, 20);
			textView.setTextColor(0xff333333);
		}
		textView.setText(titles.get(position));
		return textView;
	}
}
