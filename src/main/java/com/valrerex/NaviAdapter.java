/*
 * Backs a ListView of navigation entries, each showing a title and a drawable icon, plus a
 * portrait loaded through the ImageLoader for entries tied to a member. It reuses convertView
 * through a ViewHolder stored as the row tag. It also keeps a list of selected user names that
 * callers manage through the add, remove and clear methods; getView reads neither that list nor
 * _canselect.
 */
package com.valrerex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerex.Model.MemuNaviModel;
import com.valrerex.Utility.YLog;
import com.valrerex.cache.ImageLoader;

import java.util.ArrayList;

public class NaviAdapter extends BaseAdapter {
	private boolean mBusy = false;
	private String TAG = "NaviAdapter";
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	private ListView listView;

	private Context mContext;
	private ImageLoader mImageLoader;
	private ArrayList<MemuNaviModel> dataList=null;
	private LayoutInflater inflater = null;

	public NaviAdapter(Context context, 
			ArrayList<MemuNaviModel> dataList) {
		super();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = dataList;
		this.mContext = context;
		mImageLoader = new ImageLoader(context);
	}
	
	
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	public void setListView(ListView lv){
		this.listView=lv;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	private boolean _canselect = false;
	public void setCanselect(boolean val)
	{
		_canselect = val;
	}
	/**
	 * Additions are not deduplicated, and remove drops only the first matching entry, so a name
	 * added twice needs two removals.
	 */
	private ArrayList<String> _selectedUsernames=new ArrayList<>();
	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<String> getSelectUsernames(){
		return this._selectedUsernames;
		
	}
	public void addSelectUsernames(String val){
	this._selectedUsernames.add(val);
	}	
	public void clearSelectUsernames(){
		this._selectedUsernames.clear();
	}	
	public void removeSelectUsernames(String val){
		this._selectedUsernames.remove(val);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_activitynavi, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivFigure);
			holder.name = (TextView) convertView.findViewById(R.id.tvNickname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			final MemuNaviModel navi = dataList.get(position);
			
			holder.name.setText(navi.title);
			// Set on every bind, so a recycled row first shows this entry's own icon before any
			// portrait arrives.
			holder.icon.setImageResource(navi.icon);
			//设置成员图片
			if(navi.membername!=null){
				
				String receiver = navi.membername;
				// For example, membername u1 gives u1:userappfiles/userfiles/u1/portrait.jpg,
				// loaded with a fixed 100 as the size argument and mBusy as the flag.
				final String url = receiver+":userappfiles/userfiles/"+receiver+"/portrait.jpg"; 
				YLog.i(TAG, url);
				if (!mBusy) {
					mImageLoader.DisplayImageSetSize(url, holder.icon, false,100);
				} else {
					mImageLoader.DisplayImageSetSize(url, holder.icon, true,100);

				}

			}
			
			
	
		return convertView;
	}
	static class ViewHolder{
		ImageView icon;
		TextView name;
	}
}
