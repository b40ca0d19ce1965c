/*
 * Backs a grid with a list of image URLs, one ImageView per cell. Each view is created once and
 * then reused through convertView, and the shared ImageLoader fills it from the URL at that
 * position. The loader must already be initialised, which BLApplication does at startup.
 */
package com.example.Gride.LookImgs.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One square-ish thumbnail per image URL.
 */
public class ImageGridAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, so getCount follows its current size.
	 */
	private List<String> list;
	Context context;

	public ImageGridAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The cell height is 90 dp in pixels, e.g. 180 px at density 2.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (90 * context.getResources().getDisplayMetrics().density)));
		}
		// Runs for new and recycled views alike, so a reused cell is pointed at its new URL.
		ImageLoader.getInstance().displayImage(list.get(position), imageView);
		return imageView;
	}
}
