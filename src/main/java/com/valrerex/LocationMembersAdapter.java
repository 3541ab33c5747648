/*
 * Binds a list of members to rows that show a portrait, an alias and an optional checkbox. Rows
 * are recycled through a view holder. An alias that still equals the member name is looked up
 * through the alias helper, and portraits load through the image loader. Checked members are kept
 * in a selection list and a running counter, which caps selection at MAX_SELECTED and enables the
 * history button only when exactly one member is checked.
 */
package com.valrerex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.MembersModel;
import com.valrerex.cache.ImageLoader;

import java.util.ArrayList;

public class LocationMembersAdapter extends BaseAdapter {
	
	private boolean mBusy = false;
	private ListView listView;
	/**
	 * Counts checks made through the row checkboxes only; the public add, remove and clear
	 * selection methods leave it unchanged.
	 */
	private int countSelected=0;
	/**
	 * Static and not final, so the cap is shared by every adapter instance.
	 */
	private static int MAX_SELECTED=8;//最多可选择的成员数
	

	/**
	 * 视图对象
	 * 
	 *
	 */
	static class ViewHolder {
		ImageView icon; 
		TextView name;//成员Nickname
		CheckBox cbSelect; 
	}
	
	
	private ArrayList<MembersModel> dataList = null;	//数据
	private LayoutInflater inflater = null;				//视图容器
	private boolean _canselect=false;
	private ArrayList<MembersModel> _selectedUsernames = new ArrayList<MembersModel>();	
	private Context mContext;
	private ImageLoader mImageLoader;
	private final Button btnHistory;
	
	/**
	 * 实例化
	 * 
	 * @param context 	调用者的上下文
	 * @param dataList	调用者的数据列表
	 */
	public LocationMembersAdapter(Context context, ArrayList<MembersModel> dataList,Button _btnHis) {		
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	//视图容器	
		this.dataList = dataList;
		mContext = context;
		this.btnHistory=_btnHis;
		mImageLoader = new ImageLoader(context);
		madb=MemberAliasDBOperator.getInstance(context);
		mai=new MemberAliasInit(context, madb);
	}
	
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	
	public void setCanselect(boolean val){
		this._canselect=val;
	}
	
	public ArrayList<MembersModel> getSelectUsernames(){
		return _selectedUsernames;
	}
	
	public void addSelectUsernames(MembersModel val){
		this._selectedUsernames.add(val);
	}
	
	public void clearSelectUsernames(){
		this._selectedUsernames.clear();
	}
	
	public void removeSelectUsernames(MembersModel val){
		this._selectedUsernames.remove(val);
	}
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	public void setListView(ListView view){
		this.listView = view;
	}

	public int getCount() {
		return dataList.size();
	}
	
	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	
	//别名
	MemberAliasInit mai ;
	MemberAliasDBOperator madb;
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is offered. Its child views are cached in
		// the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listview_memberslocation, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.ivFigure);
			holder.name = (TextView) convertView.findViewById(R.id.tvNickname);
			holder.cbSelect=(CheckBox)convertView.findViewById(R.id.cbSelect);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		if(_canselect==true){
			holder.cbSelect.setVisibility(View.VISIBLE);
		}else{
			holder.cbSelect.setVisibility(View.GONE);
		}
		final MembersModel member = dataList.get(position);
		holder.name.setText(member.alias);
		// The member name is stored as the text view's tag. When the alias still equals the member
		// name, the alias helper is asked for the stored alias.
		holder.name.setTag(member.membername);
		
		//初始更新别名
		if(member.membername.equals(member.alias)){
			mai.getAlias(holder.name, member.membername);
		}
		
		//头像
		String membername=member.membername;
		// Portrait key is the member name, a colon and the path, e.g. bob gives
		// bob:userappfiles/userfiles/bob/portrait.jpg. The default face is set first, so a
		// recycled row starts from it rather than from the previous member's picture.
		String url = membername + ":userappfiles/userfiles/"+membername+"/portrait.jpg";
		holder.icon.setImageResource(R.drawable.default_face);
		
		// The busy flag, set by the caller through setFlagBusy, is passed to the loader as its
		// third argument.
		if (!mBusy) {
			mImageLoader.DisplayImage(url, holder.icon,false);
		} else {
			mImageLoader.DisplayImage(url, holder.icon, true);
		}
		
		// The listener is removed before the checked state is restored, so rebinding a recycled
		// row does not count as a user check.
		holder.cbSelect.setOnCheckedChangeListener(null);
		holder.cbSelect.setChecked(_selectedUsernames.contains(member));
		holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					countSelected+=1;
					// With the cap of 8, a ninth check raises the counter to 9, then
					// setChecked(false) brings it back to 8, and the member is never added.
					if(countSelected>MAX_SELECTED){
						// setChecked(false) re-enters this listener, which decrements the counter
						buttonView.setChecked(false);
						Toast.makeText(mContext, "最多只能选择"+MAX_SELECTED+"成员", Toast.LENGTH_LONG).show();
						return;
					}
					addSelectUsernames(member);
				}else{
					countSelected-=1;
					removeSelectUsernames(member);
				}
				// Enabled only with exactly one checked member: one check enables it, a second
				// disables it, and unchecking back to one enables it again.
				if(countSelected==1){
					btnHistory.setEnabled(true);
				}else{
					btnHistory.setEnabled(false);
				}
			}});
		return convertView;
	}
	
}
