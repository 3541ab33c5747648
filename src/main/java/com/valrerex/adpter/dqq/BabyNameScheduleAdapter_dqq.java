/*
 * Lists child names with an optional checkbox per row and keeps the checked state in a map keyed
 * by position rather than in the views, since row views are recycled. configCheckMap seeds every
 * current index, and setShow toggles checkbox visibility for all rows. Rows whose item reports it
 * cannot be removed always hide and uncheck their box. Callers read the selection through
 * getCheckMap and the backing list through getDatas.
 */
package com.valrerex.adpter.dqq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrerex.Model.dqq.BabyName_dqq;
import com.valrerex.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 孩子名称Adapter
 * 
 */
public class BabyNameScheduleAdapter_dqq extends BaseAdapter {
	private List<BabyName_dqq> list_name = null;
	private Context context;
	
	// 是否显示多选框，默认不显示
    private boolean isShow = false;

	// 多选框上面是否有选中标记
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public BabyNameScheduleAdapter_dqq(Context context,
			List<BabyName_dqq> list_name) {
		this.context = context;
		this.list_name = list_name;
		configCheckMap(false);
	}

	public boolean isShow() {
        return isShow;
    }
	
	 public void setShow(boolean isShow) {
	        this.isShow = isShow;
	    }
	
	/**
	 * 将所有位置的选中状态统一存入HashMap
	 * 
	 * @param bool
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < list_name.size(); i++) {
			isCheckMap.put(i, bool);
			
		}
	}

	@Override
	public int getCount() {
		return list_name == null ? 0 : list_name.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		BabyName_dqq babyName = list_name.get(position);
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_babyschedule_dqq, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_babymanage_name);
			holder.cbCheckBox = (CheckBox) convertView
					.findViewById(R.id.cbCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean canRemove = babyName.isCanRemove();
		// The listener is replaced before any setChecked call below, so changes made while binding
		// are stored under this row's position and not under the position the recycled view showed
		// before.
		holder.cbCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCheckMap.put(position, isChecked);
			}
		});
		
		if (isShow) {
			holder.cbCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.cbCheckBox.setVisibility(View.GONE);
		}
		  // This check runs after the isShow branch, so a non-removable row stays hidden even when
		  // checkboxes are shown.
		  if(!canRemove)
		  {
			  holder.cbCheckBox.setVisibility(View.GONE);
			  holder.cbCheckBox.setChecked(false);
		  }
		  else
		  {
			  if (isCheckMap.get(position) == null) {
					isCheckMap.put(position, false);
				}
		  }
		
		holder.tv_name.setText(babyName.getName());
		
		holder.cbCheckBox.setChecked(isCheckMap.get(position));
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_name;
		public CheckBox cbCheckBox;
	}
	public void remove(int pos)
	{
		list_name.remove(pos);
	}
	public Map<Integer, Boolean> getCheckMap()
	{
		return isCheckMap;
	}
	
	public List<BabyName_dqq> getDatas(){
		return list_name;
	}
}
