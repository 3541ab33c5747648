/*
 * Backs a ListView of member applications, one row per applyMember, showing the applicant's
 * portrait, name and reason with accept and refuse buttons. Each button opens a confirmation popup
 * through the shared PopupWindowUti. Confirming starts a thread that sends an HTTP GET for the
 * application's _id, because Android forbids network calls on the main thread. Refuse results come
 * back through handlerresuse, which removes the row, refreshes the list and then refuses the chat
 * invitation. Accept results update the clicked row's buttons on the UI thread and then accept the
 * chat invitation. applayhandler and updateView mark a row accepted by index, and updateView needs
 * setListView called first.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.valrerex.Model.applyMember;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.YLog;
import com.valrerex.cache.ImageLoader;
import com.valrerex.easemob.chatuidemo.db.InviteMessgeDao;

import java.util.List;

public class MembersApplyAdapter extends BaseAdapter {
	/**
	 * Lets code inside the anonymous Handler call notifyDataSetChanged on this adapter.
	 */
	private MembersApplyAdapter Instance;
	private RelativeLayout rlRoot;
	private boolean mBusy = false;
	/**
	 * Read only by updateView to map data indices to visible child rows; it is null until
	 * setListView runs.
	 */
	private ListView listView;
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	private Context mContext;
	private ImageLoader mImageLoader;
	private List<applyMember> dataList=null;
	private LayoutInflater inflater = null;
	/**
	 * Replaced on each accept confirmation; both handlers dismiss whichever instance is current
	 * when a message arrives.
	 */
	private MyProcessDialog processdlg;
	private PopupWindowUti pop;

	public MembersApplyAdapter(Context context, 
			List<applyMember> dataList,RelativeLayout rlRoot) {
		super();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = dataList;
		this.mContext = context;
		this.processdlg = new MyProcessDialog(
				context);
		mImageLoader = new ImageLoader(context);
		pop = new PopupWindowUti(context);
		this.rlRoot=rlRoot;
		this.Instance=this;

	}
	public void setListView(ListView lv){
		this.listView=lv;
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
	
	/**
	 * Inflates a fresh row on every call and ignores convertView, so each holder and its listeners
	 * belong to exactly one row object and no state carries over from recycling.
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder=new ViewHolder();
		convertView = this.inflater.inflate(R.layout.listview_memberapply, null);
		holder.icon = (ImageView) convertView.findViewById(R.id.ivFigure);
		holder.name = (TextView) convertView.findViewById(R.id.tvNickname);
		holder.btn_accept = (Button) convertView.findViewById(R.id.btn_accept);
		holder.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
		Log.i("findview ", "holder.btn_accept");
		convertView.setTag(holder);
		final applyMember member = dataList.get(position);
		// Rows already accepted (status 1) show the accepted label with a disabled accept button;
		// other statuses keep the layout's enabled button.
		if(member.status==1){
			holder.btn_accept.setText("已同意");
			holder.btn_accept.setEnabled(false);
		}
		
		final int currposition=position;
		// Name and reason go on two lines; for example, applicant u1 with reason r gives u1, a
		// CRLF, then r.
		holder.name.setText(member.applyuser+"\r\n"+member.applycause);
		// icon
		String receiver = member.applyuser;
		// The portrait key is built from the applicant name; for example, u1 gives
		// u1:userappfiles/userfiles/u1/portrait.jpg.
		final String url = receiver+":userappfiles/userfiles/"+receiver+"/portrait.jpg"; 
		// The default face is set first so the row shows it until the loader supplies the
		// portrait; mBusy is forwarded as DisplayImage's last argument.
		holder.icon.setImageResource(R.drawable.default_face);
		if (!mBusy) {
			mImageLoader.DisplayImage(url, holder.icon, false);
		} else {
			mImageLoader.DisplayImage(url, holder.icon, true);

		}	
		final JY_11dwApplication app=(JY_11dwApplication) this.mContext.getApplicationContext();
		
		holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sixth Show argument is the listener that performs the refusal.
				pop.Show("提示", "你真的要拒绝"+member.applyuser+"的成员审请吗？", 
						rlRoot,null, null, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								pop.Dismiss();
								
								new Thread(){
									@Override
									public void run() {
										String url = "http://service.example:6111/delapply/" + member._id;
										HttpClientUti httputi =new HttpClientUti(mContext);
										String re = httputi.Get(url, app);
										// Any reply containing "succ:" counts as success; the row
										// is removed from the list on the main thread, and the list
										// is refreshed in the handler.
										if(re.contains("succ:")){
											// The member itself is removed, so changes to the list
											// before the reply arrives do not matter.
											handlerresuse.post(new Runnable() {
												@Override
												public void run() {
													// This is posted before the 100 message on the same
													// handler, so the removal runs first and
													// notifyDataSetChanged in handleMessage already sees
													// the shorter list.
													dataList.remove(member);
												}
											});
											handlerresuse.sendMessage(
													Message.obtain(handlerresuse,
															100,member.applyuser));
										}else{
											// Any other reply goes out as message 104, whose
											// handler shows a failure toast and ignores the reply
											// text.
											handlerresuse.sendMessage(
													Message.obtain(handlerresuse,
															104,re));
										}
									}
								}.start();
								
							}
						},null);	
			}
		});
		
		holder.btn_accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final String _id=member._id;
				
				final String url = "http://service.example:6111/checkapply/";
				final String check_url = url + _id;
				pop.Show("提示", "你真的要通过"+member.applyuser+"的成员审请吗？", 
						rlRoot,null, null, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								//同意好友后设置系统状态
								pop.Dismiss();
								processdlg = new MyProcessDialog(
										mContext);
								new Thread(){
									@Override
									public void run() {
										HttpClientUti client = new HttpClientUti(
												mContext);
										// The row is marked accepted only when the server reply
										// contains "succ:".
										String re = client.Get(check_url, app);// 请求服务器设置通过
										// An empty reply, or one without succ:, posts a failure
										// toast and returns before touching the row or the chat
										// invitation, so both buttons stay enabled for another
										// try.
										if (TextUtils.isEmpty(re) || !re.contains("succ:")) {
											handlerresuse.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(mContext, "接受操作失败", Toast.LENGTH_LONG).show();
												}
											});
											return;
										}
										Bundle bundle=new Bundle();
										bundle.putInt("position",currposition);
										
										try {
											// The UI update needs an Activity. If mContext is not
											// one, the cast throws, the catch logs it and the
											// buttons stay unchanged, while the chat step below
											// still runs.
											Activity curact=(Activity) mContext;
											curact.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
														// Disables both buttons of the clicked row through
														// the holder captured by this getView call;
														// member.status is not changed here.
														holder.btn_accept.setText("已同意");
														holder.btn_accept.setEnabled(false);
														holder.btn_accept.setBackgroundResource(R.drawable.btn_download_disable);
														holder.btn_refuse.setEnabled(false);
														holder.btn_refuse.setBackgroundResource(R.drawable.btn_download_disable);
												}
											});
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										
										//设置好友状态
										//紧接着同意好友
										try {
											JY_11dwApplication app= (JY_11dwApplication) mContext.getApplicationContext();
											// The chat invitation is accepted only when the
											// applicant differs from the signed-in user name;
											// otherwise only a log line is written.
											if(!app.getUserName().equals(member.applyuser)){
												// If acceptInvitation throws EaseMobException,
												// deleteMessage is skipped and a chat failure toast
												// is posted, while the server acceptance already
												// made stays in place.
												EMChatManager.getInstance().acceptInvitation(member.applyuser);
												new InviteMessgeDao(mContext).deleteMessage(member.applyuser);
												YLog.i("MemberApplyAdapt", "EMChatManager addedmember");
											}else
											{
												YLog.i("MemberApplyAdapt", "EMChatManager found:applyuser is username");
											}
										} catch (EaseMobException e) {
											e.printStackTrace();
											handlerresuse.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(mContext, "聊天邀请接受失败", Toast.LENGTH_LONG).show();
												}
											});
										}
									
									}
								}.start();
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								pop.Dismiss();
							}
						});
				
			}
		});
		
		return convertView;
	}

	/**
	 * true gives the normal background and enables the button; false gives the disabled background
	 * and disables it. Only updateView calls this.
	 */
	private void changeBtnStyle(Button btn,boolean status){
		if(status)
			btn.setBackgroundResource(R.drawable.btn_download_norm);
		else{
			btn.setBackgroundResource(R.drawable.btn_download_disable);
		}
		btn.setEnabled(status);
	}

	/**
	 * Stored as each row's tag so updateView can reach a visible row's views through getTag.
	 */
	static class ViewHolder{
		ImageView icon;
		TextView name;
		Button btn_accept;
		Button btn_refuse;
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the adapter and runs handleMessage and posted Runnables there. Every message first
	 * dismisses processdlg; 100 carries the applicant name of a successful refusal, and 104 marks
	 * a failure.
	 */
	Handler handlerresuse=new Handler(){
		public void handleMessage(android.os.Message msg) {
			processdlg.dismiss();
			if(msg.what==100){
					try {
						final String applyusername=msg.obj.toString();
						Instance.notifyDataSetChanged();
						//删除系统消息
						new Thread(){
							@Override
							public void run() {
								try {
									EMChatManager.getInstance().refuseInvitation(applyusername);
									new InviteMessgeDao(mContext).deleteMessage(applyusername);
								} catch (EaseMobException e) {
									e.printStackTrace();
								}
							}
						}.start();
						
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				Toast.makeText(mContext, "拒绝成员申请成功!", Toast.LENGTH_SHORT).show();
			}
			if(msg.what==104){
				Toast.makeText(mContext, "拒绝成员申请失败!", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Handles one accept result for a given button: msg.what 100, with a String reply in obj and
	 * the row index under position in the message data.
	 */
	private class applayhandler extends Handler{
		private Button btn;
		private String applyusername;
		public applayhandler(Button btn) {
			this.btn=btn;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processdlg.dismiss();
			if (msg.what == 100) {
				String re = (String) msg.obj;
				if (!TextUtils.isEmpty(re)) {
					// The reply must hold a | with text after it; for example, succ:|u1 splits
					// into succ: and u1, and without that part data[1] throws.
					String[] data = re.split("\\|");// 正确："succ:"
													// 错误："fail:"

					applyusername=data[1];
					// On success the row's status becomes 1, updateView restyles it if visible,
					// and the stored button gets the accepted label.
					if (re.contains("succ:")) {
						int index=msg.getData().getInt("position");
						applyMember applymem=dataList.get(index);
						applymem.status=1;
						
						updateView(index);
						
						Toast.makeText(mContext, "接受操作成功", Toast.LENGTH_LONG).show();
						btn.setText("已同意");
					} else if (re.contains("fail:")) {
						Toast.makeText(mContext, "接受操作失败fail", Toast.LENGTH_LONG)
								.show();
					}

				} else {
					Toast.makeText(mContext, "接受操作失败null", Toast.LENGTH_LONG)
							.show();

				}

			}
		}
		
	}
	//单独更新某行
	private void updateView(int index) {  
	      
	    // Child views cover only visible rows, so the data index is shifted by the first visible
	    // position; for example, index 5 with first visible 3 gives child 2. Rows above the screen
	    // are skipped.
	    int visiblePos = listView.getFirstVisiblePosition();  
	    int offset = index - visiblePos;  
	    if (offset < 0) { // 只有在可见区才更新  
	        return;  
	    }  
	    View view =  listView.getChildAt(offset);  
	    applyMember applymem =dataList.get(index);  
	        
	    ViewHolder holder = (ViewHolder) view.getTag();  
	    // The name view is reset to the applicant alone, without the reason that getView adds.
	    holder.name.setText(applymem.applyuser); 
	    
	    // Status 0 re-enables accept and 1 disables it; other values leave the button as it is.
	    switch(applymem.status){
	    case 0:
	    	//未进行
	    	this.changeBtnStyle(holder.btn_accept, true);	    	
	    	break;
	    case 1:
	    	//已同意
	    	this.changeBtnStyle(holder.btn_accept, false);
	    	break;
	    	default:
	    		break;
	    }
	} 
	
	
}
