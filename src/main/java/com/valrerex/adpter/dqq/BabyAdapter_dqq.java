/*
 * Binds four parallel string lists to list rows, one row per index, and reuses recycled row views
 * through a holder kept in the view's tag, so each row's four text views are looked up only once.
 * All four lists are read at the same position, so they must stay index-aligned.
 */
package com.valrerex.adpter.dqq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrerex.R;

import java.util.List;

public class BabyAdapter_dqq extends BaseAdapter{
	
	private Context context;
	private List<String> list_name;
	private List<String> list_title;
	private List<String> list_startTime;
	private List<String> list_repeat;
	
	public BabyAdapter_dqq(Context context, List<String> list_name,List<String> list_title,List<String> list_startTime,List<String> list_repeat) {
		super();
		this.context = context;
		this.list_name = list_name;
		this.list_title = list_title;
		this.list_startTime = list_startTime;
		this.list_repeat = list_repeat;
	}

	@Override
	public int getCount() {
		// The row count follows list_name alone, so the other three lists must be at least this
		// long or getView throws IndexOutOfBoundsException at the first missing index.
		return list_name.size();
	}

	@Override
	public Object getItem(int position) {
		return list_name.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder=null;
		// A new view is inflated only when no recycled one is offered; the holder stored as its
		// tag lets later binds skip findViewById.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_babyplan_dqq, null);
			holder = new viewHolder();
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_startTime=(TextView) convertView.findViewById(R.id.tv_startTime);
			holder.tv_repeat=(TextView) convertView.findViewById(R.id.tv_chongfu);
			convertView.setTag(holder);
		}else{
			holder=(viewHolder) convertView.getTag();
		}
		holder.tv_name.setText(list_name.get(position));
		holder.tv_startTime.setText(list_startTime.get(position));
		holder.tv_title.setText(list_title.get(position));
		holder.tv_repeat.setText(list_repeat.get(position));
		return convertView;
	}
	
	class viewHolder {
		TextView tv_name;
		TextView tv_title;
		TextView tv_startTime;
		TextView tv_repeat;
	}
	
}
