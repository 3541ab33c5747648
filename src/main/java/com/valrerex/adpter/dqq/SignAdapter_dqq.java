/*
 * Shows one page of a shared list in a grid, with at most PAGE_SIZE cells. Grid position maps to
 * list index page*12+position, and each cell from item_sign_dqq shows the item's image resource
 * and name.
 */
package com.valrerex.adpter.dqq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerex.Model.dqq.Setting_dqq;
import com.valrerex.R;

import java.util.List;

/**
 * 签到表情一页（最多12个）的 GridView 适配器，位置 0..11 对应 list 中 page*12 起的表情。
 */
public class SignAdapter_dqq extends BaseAdapter {
	public static final int PAGE_SIZE = 12;
	private Context context;
	private List<Setting_dqq> list;
	private int page;

	public SignAdapter_dqq(Context context, List<Setting_dqq> list, int page) {
		this.context = context;
		this.list = list;
		this.page = page;
	}

	@Override
	public int getCount() {
		// The last page may be short: with 30 items, page 2 gives min(12, 6) = 6. A page past the
		// end of the list gives a negative count.
		return Math.min(PAGE_SIZE, list.size() - page * PAGE_SIZE);
	}

	@Override
	public Object getItem(int position) {
		return list.get(page * PAGE_SIZE + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position on this page, not the index in the whole list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when the grid has no recycled cell to reuse.
			convertView = View.inflate(context, R.layout.item_sign_dqq, null);
		}
		Setting_dqq setting = (Setting_dqq) getItem(position);
		((ImageView) convertView.findViewById(R.id.iv_sign_face)).setImageResource(setting.getImage());
		((TextView) convertView.findViewById(R.id.tv_sign_name)).setText(setting.getName());
		return convertView;
	}
}
