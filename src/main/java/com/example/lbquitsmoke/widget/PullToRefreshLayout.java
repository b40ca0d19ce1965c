/*
 * dispatchTouchEvent sees every gesture before the children do. On down it records where the
 * gesture started and whether the list sits at its top or its end. On up it compares the distance
 * travelled with PULL_DISTANCE to start a refresh or a load. The two status bars are created in
 * onFinishInflate and hidden again only by the finish methods, so the listener must call those.
 */
package com.example.lbquitsmoke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;

/**
 * Wraps the ListView R.id.listview. A drag of more than PULL_DISTANCE px that starts with the list at
 * its top and goes down calls onRefresh; one that starts with the list at its end and goes up stores
 * the first visible position in BLApplication.offset and calls onLoadMore. A small "正在刷新" /
 * "正在加载" bar shows until refreshFinish / loadmoreFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * Raw pixels, not dp, so on denser screens the same physical drag covers more pixels.
	 */
	private static final int PULL_DISTANCE = 100;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener onRefreshListener;
	private ListView listView;
	private TextView refreshText;
	private TextView loadText;
	private float downY;
	private boolean atTop, atEnd;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated children must include a ListView with this id, because listView is used on
		// every touch.
		listView = (ListView) findViewById(R.id.listview);
		refreshText = addStateText("正在刷新", ALIGN_PARENT_TOP);
		loadText = addStateText("正在加载", ALIGN_PARENT_BOTTOM);
	}

	private TextView addStateText(String text, int rule) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, 20, 0, 20);
		textView.setBackgroundColor(0xeeeeeeee);
		textView.setTextColor(0xff666666);
		textView.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(rule);
		addView(textView, lp);
		return textView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// At the top means the first item is shown and its top is not above the padding; an
			// empty list also counts as at the top.
			atTop = listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0
					|| listView.getChildAt(0).getTop() >= listView.getPaddingTop());
			int count = listView.getCount();
			// At the end needs a non-empty list whose last item is visible with its bottom inside
			// the bottom padding.
			atEnd = count > 0 && listView.getLastVisiblePosition() == count - 1
					&& listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()
							- listView.getPaddingBottom();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// Positive when the finger moved down. A 150 px downward drag at the top refreshes,
			// and a 150 px upward drag at the end loads more.
			float distance = ev.getY() - downY;
			// onRefreshListener must be set before the first qualifying gesture.
			if (atTop && distance > PULL_DISTANCE) {
				refreshText.setVisibility(VISIBLE);
				onRefreshListener.onRefresh(this);
			} else if (atEnd && distance < -PULL_DISTANCE) {
				// Stored in a shared static before onLoadMore runs, so the listener can read it.
				BLApplication.offset = listView.getFirstVisiblePosition();
				loadText.setVisibility(VISIBLE);
				onRefreshListener.onLoadMore(this);
			}
		}
		// Passed on unchanged, so the list still receives and scrolls with the gesture even when a
		// refresh fired.
		return super.dispatchTouchEvent(ev);
	}

	/** Ends the refresh indicator; refreshResult 0 means the refresh succeeded. */
	public void refreshFinish(int refreshResult) {
		refreshText.setVisibility(GONE);
	}

	/** Ends the load-more indicator; loadResult 0 means the load succeeded. */
	public void loadmoreFinish(int loadResult) {
		loadText.setVisibility(GONE);
	}
}
