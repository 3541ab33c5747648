/*
 * Backs a ListView with one row per MembersModel, showing a portrait and a name. Rows are recycled
 * through a ViewHolder kept in the row's tag; the name starts as the stored alias and, when alias
 * equals membername, MemberAliasInit resolves it in the background. Portraits load through
 * ImageLoader, which is passed the flag set by setFlagBusy.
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

import com.valrerex.Model.MembersModel;
import com.valrerex.cache.ImageLoader;

import java.util.ArrayList;

public class MembersAdapter extends BaseAdapter { 
	private ListView listView;
	private boolean mBusy = false; 
	private ArrayList<MembersModel> dataList = null;
	private LayoutInflater inflater = null;
	private Context mContext;
	MemberAliasInit mai;
	MemberAliasDBOperator madb;
	private ImageLoader mImageLoader;
	/**
	 * The holder lives in the row view's tag, while holder.name's own tag holds the membername, so
	 * the two tags never clash.
	 */
	static class ViewHolder {
		ImageView icon; TextView name;
	};
	
	public MembersAdapter(Context context, ArrayList<MembersModel> dataList) { 	
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.dataList = dataList;
		mContext=context;
		mImageLoader = new ImageLoader(context);
		madb = MemberAliasDBOperator.getInstance(context);
		// One MemberAliasInit per adapter, so its in-memory alias map belongs to this adapter,
		// while the database operator is the shared instance.
		mai=new MemberAliasInit(context, madb);
	}
	
	public void setFlagBusy(boolean busy) {  	
		this.mBusy = busy; 
	}
		
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	
	public void setListView(ListView listView){
		this.listView = listView;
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
	
	public View getView(int position, View convertView, ViewGroup arg2) { 
	
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_members, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.ivFigure);
			holder.name = (TextView)convertView.findViewById(R.id.tvNickname);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		MembersModel member = dataList.get(position);	

		// Set before the lookup so a recycled row drops its previous member's name; the tag
		// keeps a late lookup for an earlier member from overwriting this text.
		holder.name.setText(member.alias);
		holder.name.setTag(member.membername);
		
		// no alias known yet: look it up by membername
		if(member.membername.equals(member.alias)){
			mai.getAlias(holder.name, member.membername);
		}
		
		String membername=member.membername;
		// For example, membername m1 gives "m1:userappfiles/userfiles/m1/portrait.jpg".
		String imageurl = member.membername+":userappfiles/userfiles/"+member.membername+"/portrait.jpg";
		// Reset first so a recycled row does not keep the previous member's portrait while the new
		// one loads.
		holder.icon.setImageResource(R.drawable.default_face);
				
		if(!mBusy){
			mImageLoader.DisplayImage(imageurl,holder.icon,false);
		}else{
			mImageLoader.DisplayImage(imageurl,holder.icon,true);
		}
		return convertView; 
	} 	
}
