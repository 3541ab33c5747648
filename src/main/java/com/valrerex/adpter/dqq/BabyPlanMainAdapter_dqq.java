/*
 * Builds a mixed list from maps whose "Type" entry picks the row. Type 1 inflates an item with an
 * image and a name, 2 inflates a fixed bottom layout, and 0 yields an empty View. The type is
 * parsed from the map's string form each time it is needed, both for the framework's recycling and
 * inside getView.
 */
package com.valrerex.adpter.dqq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerex.R;

import java.util.List;
import java.util.Map;

/**
 * 多种布局合并adapter
 * 
 */
public class BabyPlanMainAdapter_dqq extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public BabyPlanMainAdapter_dqq(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * 通过此方法返回的类型数量，判断getview中有几种布局
	 */
	@Override
	public int getViewTypeCount() {
		// Android hands back recycled views only of the same type, and every type must lie in 0 to
		// 2 to fit this count.
		return 3;
	}

	/**
	 * 返回每个view的类型，1：孩子条目布局，2：底部布局
	 */
	@Override
	public int getItemViewType(int position) {
		return Integer.parseInt(list.get(position).get("Type").toString());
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

	/**
	 * 判断当前适配器中的布局情况，填充不同的布局
	 * position：当前视图的位置，依据数据源遍历视图 convertView：每一个条目的视图
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		Map<String, Object> map = list.get(position);
		if (convertView == null) {
			switch (Integer.parseInt(map.get("Type").toString())) {
			case 1:
				vh = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_babyplan_main_dqq, null);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_baby);
				vh.tv = (TextView) convertView.findViewById(R.id.tv_baby_name);
				break;
			case 2:
				convertView = View.inflate(context,
						R.layout.item_babyplan_main_bottom_dqq, null);
				break;
			case 0:
				convertView = new View(context);
				break;
			}
			// The tag is null for types 0 and 2; they need no holder because nothing in them is
			// rebound.
			convertView.setTag(vh);
		} else {
			switch (Integer.parseInt(map.get("Type").toString())) {
			case 1:
				vh = (ViewHolder) convertView.getTag();
				break;
			case 0:
				break;
			}
		}
		switch (Integer.parseInt(map.get("Type").toString())) {
		case 1:
			vh.tv.setText(map.get("text").toString());
			// The "image" value is parsed as an int and used as a drawable resource id, for
			// example an R.drawable value stored as an Integer or as its decimal string.
			vh.iv.setImageResource(Integer.parseInt(map.get("image").toString()));
			break;
		case 0:
			break;
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView tv;
	}

}
