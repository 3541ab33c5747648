/*
 * Backs a ListView of messages, showing per row the sender, relative send time, a type label,
 * shortened content and an attachment image, with optional multi-select. _selectedmessages
 * collects selected message ids from three sources: the row matching _curposition, every drawn row
 * while select-all is on, and the user's own checkbox changes. The owner switches modes with
 * setCanselect, setSelectAll and setCurPosition, redraws the list, and reads the ids through
 * getSelectedIDS.
 */
package com.valrerex;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerex.Model.MessageModel;
import com.valrerex.Utility.DatetimeUti;
import com.valrerex.Utility.YLog;
import com.valrerex.cache.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {
	private String tag = "MessagesAdapter";
	private boolean mBusy = false;
	private TextView _tvselectall = null;
	private TextView _tvcount = null;
	/**
	 * Ids land here only when their rows are drawn or toggled, so under select-all, rows never
	 * scrolled into view are missing.
	 */
	private ArrayList<String> _selectedmessages =new ArrayList<String>();
	/**
	 * Returns the live list, not a copy, so later selection changes show through and any caller
	 * edits change the adapter's state.
	 */
	public ArrayList<String> getSelectedIDS()
	{
		return this._selectedmessages;
	}
	private ListView listView;

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	private Context mContext;
	private ImageLoader mImageLoader;
	private List<MessageModel> dataList = null;
	private LayoutInflater inflater = null;

	public MessagesAdapter(Context context, List<MessageModel> dataList,TextView tvcount,TextView tvselectall) {
		super();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = dataList;
		this.mContext = context;
		this.mImageLoader = new ImageLoader(context);
		this._tvcount = tvcount;
		this._tvselectall = tvselectall;
	}

	/**
	 * -1 means no marked row; otherwise the row at position _curposition - 1 is checked and its id
	 * added, so for example 3 marks position 2.
	 */
	private int _curposition = -1;
	public void setCurPosition(int pos)
	{
		YLog.i(tag, "curposition:"+pos);
		_curposition = pos;
	}
	private boolean _canselect = false;
	public void setCanselect(boolean val)
	{
		_canselect = val;
	}
	private boolean _selectall = false;
	/**
	 * Clears the selection first. With true, ids are added again as rows draw; with false, the
	 * selection is left empty.
	 */
	public void setSelectAll(boolean val)
	{
		_selectedmessages.clear();
		_selectall = val;
	}
	public ImageLoader getImageLoader() {
		return this.mImageLoader;
	}

	public void setListView(ListView lv) {
		this.listView = lv;
	}

	public int getCount() {
		return this.dataList.size();
	}

	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		final MessageModel message = (MessageModel) dataList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_messagelist, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivFigure);
			holder.senduser = (TextView) convertView
					.findViewById(R.id.tvSenduser);
			holder.msgcontent = (TextView) convertView
					.findViewById(R.id.tvMsgcontent);
			holder.msgtype = (TextView) convertView.findViewById(R.id.tvMsgtype);
			holder.sendtime = (TextView) convertView
					.findViewById(R.id.tvSendTime);
			holder.cbSelect=(CheckBox) convertView.findViewById(R.id.cbselect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still carries the listener for the message it showed before; detaching it
		// keeps the setChecked calls below from editing the selection.
		holder.cbSelect.setOnCheckedChangeListener(null);
		//设置多选状态
		if(_canselect)
		{
			YLog.i(tag, "curposition:"+_curposition + " "+position);
			if(this._curposition != -1)
			{
				// Recycled checkboxes keep their old state, so it is rebuilt from the selection
				// list.
				holder.cbSelect.setChecked(_selectedmessages.contains(message._id));
				if(position +1 == _curposition) {
					holder.cbSelect.setChecked(true);
					if(!_selectedmessages.contains(message._id))
						_selectedmessages.add(message._id);
				}
			}
			
			holder.cbSelect.setVisibility(View.VISIBLE);
		}
		else
		{
				holder.cbSelect.setVisibility(View.GONE);		
		}
		//设置全选状态
		if(_selectall)
		{
			YLog.i(tag, "_selectall true");
			holder.cbSelect.setChecked(true);
			// Ids are added as rows are drawn, each id only once.
			if(!_selectedmessages.contains(message._id))
			_selectedmessages.add(message._id);			
		}
		else if(this._curposition == -1)
		{
			holder.cbSelect.setChecked(false);	
			YLog.i(tag, "_selectall false");
		}
		// The listener is replaced on every bind. It is detached before setChecked above runs, so
		// only the user's changes update the selection.
		holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				YLog.i(tag, "onCheckedChanged");
				// Any user toggle sets the select-all label back to its default text, while
				// _selectall itself is not changed.
				_tvselectall.setText("全选");
				if(isChecked)
				{				
					_selectedmessages.add(message._id);					
				}
				else
				{
					_selectedmessages.remove(message._id);
				}
			}
		});
		holder.senduser.setText(message.senduser);
		// time
		String sendtime = message.senddate.replace("T", " ");
		// A date with no '.' makes substring throw.
		Date date_senddate = DatetimeUti.strToDateLong(sendtime.substring(0,
				sendtime.lastIndexOf(".")));
		// Shows the DatetimeUti.dateSubtract text for now minus the send time, with 前 appended.
		sendtime = DatetimeUti.dateSubtract(new Date(), date_senddate) + "前";
		holder.sendtime.setText(sendtime);
		//type
		switch(message.msgtype)
		{
		// Type 3 and any unlisted value fall through to the default label.
		case 0:
		holder.msgtype.setText("系统消息");
		break;
		case 1:
			holder.msgtype.setText("成员消息");
			break;
		case 2:
			holder.msgtype.setText("警告消息");
			break;
		case 4:
			holder.msgtype.setText("SOS消息");
			break;
			default:
				holder.msgtype.setText("无类别");
				break;//0:系统消息 1：人工成员消息 2:警告消息 4:SOS消息
		}
		// content
		String msg = message.msg;
		Log.i("msg",msg);
		// Content over 15 characters is cut to its first 14, so 20 characters become 14 while 15
		// stay whole. Line breaks are removed after the cut, so the shown text can be shorter
		// still.
		if (msg.length() > 15) {
			msg = msg.substring(0, 14);
		}
		msg=msg.replace("\r","").replace("\n","");
		Log.i("msg",msg);
		holder.msgcontent.setText(msg);
		// icon
		String imgfilename = null;
		// Messages with no attachment fall back to an empty file name.
		try {
			imgfilename = message.attachment.get(0);
		} catch (Exception ex) {
			// no attachment
		}
		if (imgfilename == null) {
			imgfilename = "";
		}

		String receiver = message.receiveuser;
		try {
			// The receiver name is URL-encoded as UTF-8 before going into both parts of the path;
			// for example, a space becomes +.
			receiver = URLEncoder.encode(receiver, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For example, receiver u1 and attachment p1 give
		// u1:userappfiles/userfiles/u1/msgimgs/p1.jpg; with no attachment the name part is empty,
		// so the path ends in /msgimgs/.jpg.
		final String url = receiver + ":userappfiles/userfiles/" + receiver
				+ "/msgimgs/" + imgfilename + ".jpg";
		Log.i("image_url:", url);
		// The placeholder replaces whatever image a recycled row held until the loader delivers
		// this one; mBusy is forwarded as DisplayImage's last argument.
		holder.icon.setImageResource(R.drawable.defaultimg120);
		if (!mBusy) {
			mImageLoader.DisplayImage(url, holder.icon, false);
		} else {
			mImageLoader.DisplayImage(url, holder.icon, true);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView senduser;
		TextView msgcontent;
		TextView msgtype;
		TextView sendtime;
		CheckBox cbSelect;
	}
	
}
