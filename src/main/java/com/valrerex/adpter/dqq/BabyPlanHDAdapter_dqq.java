/*
 * Fills activity rows from six parallel string lists and writes each list's entry at the same
 * index into its own text view. Row views are recycled through a holder stored as the view tag, so
 * the six lookups happen once per inflated view. The lists must stay aligned with list_name, which
 * alone sets the row count.
 */
package com.valrerex.adpter.dqq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrerex.R;

import java.util.List;

public class BabyPlanHDAdapter_dqq extends BaseAdapter{
	
	private Context context;
	private List<String> list_name;
	private List<String> list_title;
	private List<String> list_startTime;
	private List<String> list_endTime;
	private List<String> list_calStart;
	private List<String> list_calEnd;
	
	public BabyPlanHDAdapter_dqq(Context context, List<String> list_name,List<String> list_title,List<String> list_startTime,List<String> list_endTime,List<String> list_calStart,List<String> list_calEnd) {
		super();
		this.context = context;
		this.list_name = list_name;
		this.list_title = list_title;
		this.list_startTime = list_startTime;
		this.list_endTime = list_endTime;
		this.list_calStart = list_calStart;
		this.list_calEnd = list_calEnd;
	}

	@Override
	public int getCount() {
		// If any of the other five lists is shorter than list_name, getView throws
		// IndexOutOfBoundsException when it reaches a row past that list's end.
		return list_name.size();
	}

	@Override
	public Object getItem(int position) {
		return list_name.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder=null;
		// Reusing convertView keeps one holder per inflated view, so a rebind with six fields per
		// row needs no findViewById calls.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_babyplan_huodong_dqq, null);
			holder = new viewHolder();
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_activty_name);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_activty_title);
			holder.tv_startTime=(TextView) convertView.findViewById(R.id.tv_activty_timeStart);
			holder.tv_endTime=(TextView) convertView.findViewById(R.id.tv_activty_timeEnd);
			holder.tv_calStart=(TextView) convertView.findViewById(R.id.tv_activty_calStart);
			holder.tv_calEnd=(TextView) convertView.findViewById(R.id.tv_activty_calEnd);
			convertView.setTag(holder);
		}else{
			holder=(viewHolder) convertView.getTag();
		}
		holder.tv_name.setText(list_name.get(position));
		holder.tv_startTime.setText(list_startTime.get(position));
		holder.tv_endTime.setText(list_endTime.get(position));
		holder.tv_title.setText(list_title.get(position));
		holder.tv_calStart.setText(list_calStart.get(position));
		holder.tv_calEnd.setText(list_calEnd.get(position));
		return convertView;
	}
	
	class viewHolder {
		TextView tv_name;
		TextView tv_title;
		TextView tv_startTime;
		TextView tv_endTime;
		TextView tv_calStart;
		TextView tv_calEnd;
	}
	
}
