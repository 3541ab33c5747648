/*
 * Tracks the finger from an ACTION_DOWN made while the first row is visible, and turns half of the
 * downward travel into top padding. On ACTION_UP past 40 dp of padding, it keeps 40 dp and calls
 * onRefresh. Callers then call onRefreshComplete to clear the padding.
 */
package com.valrerex.PrivateView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

// 下拉刷新列表:在顶部下拉超过一定距离后松开即刷新
public class RTPullListView extends ListView {
	private OnRefreshListener refreshListener;
	private float startY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeaderView(new View(context), null, false);// 下拉头占第0行
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	// 刷新完成,收起下拉留出的空白
	public void onRefreshComplete() {
		setPadding(0, 0, 0, 0);
	}

	public void setSelectionfoot() {
		setSelection(getCount() - 1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Computed before the switch, so on ACTION_UP it still uses the startY from the start of
		// the gesture. For example, at density 2 the threshold is 80 px, which takes more than 160
		// px of finger travel.
		int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
		int refreshPull = (int) (40 * getResources().getDisplayMetrics().density);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pull > 0)
				setPadding(0, pull, 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && pull > refreshPull
					&& refreshListener != null;
			setPadding(0, refresh ? refreshPull : 0, 0, 0);
			if (refresh)
				refreshListener.onRefresh();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
