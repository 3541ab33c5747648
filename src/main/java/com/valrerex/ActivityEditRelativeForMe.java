/*
 * Lets the user set how a member relates to them, reusing the edit-member layout. Touching the
 * text box opens a list dialog filled from the relation string array. Picking an entry copies it
 * into the box, except the custom entry, which clears the box, makes it focusable and opens the
 * soft keyboard for typed input. The done button sends the current username, member name and
 * relation as JSON on a worker thread and posts the reply as message 100. The handler dismisses
 * the progress dialog, shows a popup and, on a reply containing succ:, opens ActivityMemberOption
 * with the relation name and type 2 after the popup button is pressed.
 */
package com.valrerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditRelativeForMe extends Activity{

	//组件申明
		RelativeLayout rlRoot;
		TextView tvAppname;
		TextView tvHeadtitle;
		ImageView ivMoreOperate;
		Button btnComplete;
		Button btnok;
		Button btncancel;
		TextView tveditname;
		EditText eteditval;
		String editfield;
		String editval;
		JY_11dwApplication app;
		MyProcessDialog dlg;
		PopupWindowUti pop;
		String url;
		String membername;
		int requestCodeSETALIAS=101;
		
		//Handler与后台通讯
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread, where the handler was created; unlike the alias screen,
				// no local data is touched on success.
				dlg.dismiss();
				if (msg.what==100){
					String val = (String) msg.obj;

					if (StringCheck.HasVal(val)) {
						// fail: wins over succ: when both appear; a reply that HasVal rejects, or
						// one with neither marker, only closes the dialog.
						if (val.contains("fail:")) {
							pop.Show("抱歉", "修改失败", rlRoot, null, null, null, null);
						} else if (val.contains("succ:")) {
							
							pop.Show("恭喜你", "修改关系成功", rlRoot, null,
									null, new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											finish();
											pop.Dismiss();
											// 转到成员设置页
											Intent intent = new Intent();
											// The relation name is read from the box when the
											// popup button is pressed.
											intent.putExtra("relativename",
													eteditval.getText()
															.toString());
											intent.putExtra("type", 2);
											intent.setClass(
													ActivityEditRelativeForMe.this,
													ActivityMemberOption.class);
											startActivity(intent);
										}
									}, null);
						}
					}
				}
				
			}
			
		};
		
		//初始化组件
		private void initView() {
			rlRoot=(RelativeLayout)findViewById(R.id.rlRoot);
			//顶部
			tvAppname=(TextView)findViewById(R.id.tvAppname);
			tvAppname.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
			ivMoreOperate=(ImageView)findViewById(R.id.ivMoreOperate);
			//内容区域
			tveditname=(TextView)findViewById(R.id.tveditname);
			eteditval=(EditText)findViewById(R.id.eteditval);
			// btnok and btnComplete are looked up from separate ids; only btnComplete gets the
			// done label and the submit listener.
			btnok=(Button)findViewById(R.id.btnok);
			btnComplete=(Button)findViewById(R.id.btnComplete);
			btncancel=(Button)findViewById(R.id.btncancel);
			
			//增加预设关系选择
			eteditval.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// Only ACTION_DOWN opens the dialog, so one touch opens one dialog; returning
					// true for every event consumes the touch, so the box's own touch handling,
					// such as focus and cursor placement, does not run.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						AlertDialog refreshDialog = new AlertDialog.Builder(
								ActivityEditRelativeForMe.this)
								.setTitle("选择关系名称")
								.setNegativeButton("取消", null)
								.setItems(R.array.relation,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// which indexes the same array that was given to
												// setItems, so the text set is the row that was
												// tapped.
												eteditval
														.setText(getResources()
																.getStringArray(R.array.relation)[which]);
												// 选中“自定义”时清空输入框并弹出键盘，由用户自行输入
												if (eteditval
														.getText()
														.toString()
														.equals("自定义")) {
													eteditval.setText("");
											        eteditval.setHint("请输入TA与您的关系");
													eteditval.setFocusable(true);
													eteditval.setFocusableInTouchMode(true);
													eteditval.requestFocus();
													eteditval.requestFocusFromTouch();
													 showInputMethod(ActivityEditRelativeForMe.this,eteditval);
												}
											}

										}).create();
						refreshDialog.show();
					}
					return true;
				}
			});
			}
		/**
		 * Asks InputMethodManager to show the keyboard for view with flags 0; it is called right
		 * after the box requests focus, so the target view already holds focus.
		 */
		public static void showInputMethod(Context context, View view) {
			InputMethodManager imm = (InputMethodManager) context
			.getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
			}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_edit_member_info);
			//初始化组件
			initView();
			dlg=new MyProcessDialog(this);
			pop=new PopupWindowUti(this);
			//全局数据
			app=(JY_11dwApplication)getApplication();
			//赋值
			url="http://api.example:6111/setmemberrelativeforme";
			
			//获取传递过来的字段值
		     Intent  intent=getIntent();
		     String editname=intent.getStringExtra("editname");
		     editfield=intent.getStringExtra("field");
		     // The hint is set after initView, so it is in place before the first touch opens the
		     // list.
		     eteditval.setHint("点击获取关系列表");
		     membername=intent.getStringExtra("membername");
		     
		     //为标题赋值
		     tvHeadtitle.setText(editname);
		     //为内容名称赋值
		     tveditname.setText("修改"+editname);
		     
		     btncancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Cancel starts ActivityMemberOption with no extras, while the success path
					// passes relativename and type.
					finish();
					startActivity(new Intent(ActivityEditRelativeForMe.this,
							ActivityMemberOption.class));
				}
			});
		     
		     btnComplete.setText("完成");
		     btnComplete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					editval=eteditval.getText().toString();
					// Any text that HasVal accepts is sent, whether it was picked from the list or
					// typed after choosing custom.
					if(StringCheck.HasVal(editval)==false)
					{
						pop.Show("抱歉", "请先输入关系名称", rlRoot, null, null, null, null);
					}
					else
					{
						dlg.show("正在提交关系修改...", true);
							new Thread(){
								public void run() {
									String result="";
									//json参数
									JSONObject jobj=new JSONObject();
									// Building the JSON, the connection and the post share one try
									// block, so a JSONException skips the send and posts no
									// message.
									try{
										jobj.put("username", app.getCurrentUsername());
										jobj.put("membername", membername);
										jobj.put("relativename", editval);
										
										//最后参数
										String json=jobj.toString();
										//建立连接
										HttpClientUti httpClient=new HttpClientUti(ActivityEditRelativeForMe.this);
										// This local url has the same value as the field set in
										// onCreate and shadows it inside run.
										String url="http://api.example:6111/setmemberrelativeforme";
										result=httpClient.Post(json, url, app);
										
										//交给Handler处理
										handler.sendMessage(Message.obtain(handler, 100,result));
									}
									catch(JSONException e)
									{
										e.printStackTrace();
									}
									
								}
								
							}.start();
					
					}
				}
			});
			
		
		}
		
}
