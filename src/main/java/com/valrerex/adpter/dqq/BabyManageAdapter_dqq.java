/*
 * Shows one name per row from a list of strings, inflating the row layout once and reusing it
 * through a holder kept in the view's tag.
 */
package com.valrerex.adpter.dqq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrerex.R;

import java.util.List;

/**
 * 孩子管理适配器
 * 
 */
public class BabyManageAdapter_dqq extends BaseAdapter {

	private Context context;
	private List<String> list_name;

	public BabyManageAdapter_dqq(Context context, List<String> list_name) {
		super();
		this.context = context;
		this.list_name = list_name;
	}

	@Override
	public int getCount() {
		return list_name.size();
	}

	@Override
	public Object getItem(int position) {
		return list_name.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		// Recycled views already carry their holder in the tag, so only new views need the name
		// text view looked up.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_babymanage_dqq, null);
			holder = new viewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_babymanage_name);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		holder.tv_name.setText(list_name.get(position));
		return convertView;
	}

	class viewHolder {
		TextView tv_name;
	}

}
