/*
 * Pager adapter over a prebuilt list of GridViews, one per page. Pages are added to the container
 * when shown and removed when destroyed, and are never rebuilt. The Context parameter is not
 * stored.
 */
package com.valrerex.adpter.dqq;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 签到表情分页：每页一个 GridView。
 */
public class SignViewPagerAdapter_dqq extends PagerAdapter {
	private ArrayList<GridView> array;

	public SignViewPagerAdapter_dqq(Context context, ArrayList<GridView> array) {
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the GridView itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(array.get(position));
		return array.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing only detaches the view; the GridView stays in the list and is added again
		// later.
		container.removeView((View) object);
	}
}
