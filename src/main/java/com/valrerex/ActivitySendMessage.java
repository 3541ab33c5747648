/*
 * Lets the user write a text message to one member, optionally with a picked picture, and sends it
 * to a message service, then asks a push service to notify the receiver. Tapping the post button
 * uploads the full image, then its "_sm.jpg" small copy, then posts the message; without an image
 * it posts at once. Network work runs on plain threads whose results come back through two
 * Handlers, which update the UI and chain the next step. The douploadsmimg flag and the
 * filePath/filePath_sm fields are the state shared between the button, the upload callbacks and
 * sendMsg.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.MessageModel;
import com.valrerex.Model.MessageSendResult;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.DatetimeUti;
import com.valrerex.Utility.FileUtils;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.ImageUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.UploadUtil;
import com.valrerex.cache.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ActivitySendMessage extends Activity implements UploadUtil.OnUploadProcessListener{
	Button btnAddpic,btnPostMessage;
	EditText etMessage;
	ImageView ivToMember,ivBroswer;
	TextView tvToMember,tvAppname,tvHeadtitle; 
	MyProcessDialog progressDialog;
	RelativeLayout rlRoot;
	final int MSGTYPE=1;
	private PopupWindowUti pop;
	private ProgressBar progressBar;
	private String username,useralias,userHeaderPicUri,pushClientID;
	/**
	 * False while the full image is uploading and true once the small copy is being sent, so the
	 * upload-done handler knows which stage just finished.
	 */
	private boolean douploadsmimg=false;
	String imagename=UUID.randomUUID().toString();
	private String sendemessageUrl="";
    Uri bmuri=null;
	/**
	 * Receives the send result from sendMsg's thread as what 1; a reply containing "fail:",
	 * including the one sendMsg makes for an empty response, shows a failure toast and keeps the
	 * screen open.
	 */
	Handler handlerMessage=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				String result=msg.obj.toString();
				if(!result.contains("fail:")){
					Toast.makeText(ActivitySendMessage.this, "发送消息已成功", Toast.LENGTH_LONG).show();
					JSONObject json=new JSONObject();
					try {
						MessageSendResult msgrlt=new MessageSendResult();
						// Parses the send reply to get the message id and sender used in the push
						// payload below.
						msgrlt=JsonUtil.fromJson(result, MessageSendResult.class);
						JY_11dwApplication app=(JY_11dwApplication)getApplication();
						json.put("CLIENTID", pushClientID);
						json.put("title", app.getCurrentUsername()+"的消息");
						String _msg=etMessage.getText().toString();
						// Shortens the notification text: a 25-character message becomes its first
						// 19 characters plus "...", 22 characters in all.
						if(_msg.length()>20){
							_msg=_msg.substring(0, 19)+"...";
						}
						json.put("text", _msg);
			            // 格式：消息ID^消息类型^发送方^消息内容（内容中的^替换为~）
			            String TransmissionContent=msgrlt.msgid+"^"
												+1+"^"
												+msgrlt.senduser+"^"
												+_msg.replace("^", "~");
			             // For example msgid 42, sender "bob" and text "a^b" give "42^1^bob^a~b",
			             // so the ^ separators stay unambiguous.
			             json.put("TransmissionContent", TransmissionContent);
			            final String  postparm=json.toString();
			            // The push request runs off the main thread; whatever it returns, message
			            // 300 closes the activity.
			            new Thread() {
				            public void run() {
								String notifyurl="HTTP://push.example:5633/pushToSingleNotify.aspx";
								HttpClientUti clientUti=new HttpClientUti(ActivitySendMessage.this);
								 JY_11dwApplication app=(JY_11dwApplication)getApplication();
								 String result=clientUti.Post(postparm, notifyurl, app);
							    	handler.sendMessage(Message.obtain(handler, 300, result));
								}
							}.start();
					} catch (Exception e) {
						e.printStackTrace();
						// If building or parsing fails, 304 still closes the activity, without
						// sending a notification.
						handler.sendMessage(Message.obtain(handler, 304, result));
					}
				}else{
					Toast.makeText(ActivitySendMessage.this, "发送消息不成功", Toast.LENGTH_LONG).show();
				}
				break;
				default:
					break;
			}
		}
	};
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;  //  上传服务器响应回来的信息
	public static final int TO_SELECT_PHOTO = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	String filePath="";
	String filePath_sm="";
	String requestURL="http://msgapi.example:6111"+ConfigSettings.POST_UPLOAIMAGE_URL;
	/**
	 * Created on the main thread, so upload callbacks and thread results posted here can touch
	 * views safely.
	 */
	Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
          case UPLOAD_INIT_PROCESS:
              progressBar.setMax(msg.arg1);
              break;
          case UPLOAD_IN_PROCESS:
              progressBar.setProgress(msg.arg1);
              break;
          case UPLOAD_FILE_DONE:
                 // Only the second, small-image upload ends the progress UI; after the first one
                 // the dialog and bar stay up for the next stage.
                 if(douploadsmimg==true){
        	           progressDialog.dismiss();
	                   progressBar.setVisibility(View.GONE);
                 }
              // Built only for the log line below.
              String result = "响应码："+msg.arg1+"\n响应信息："+msg.obj+"\n耗时："+UploadUtil.getRequestTime()+"秒";
               try{
            	   String backRe=msg.obj.toString();
               if(backRe.contains("succ:")){
            	   // A success reply sends the message when the small copy has just been uploaded,
            	   // or when the reply already names an "_sm.jpg" file; otherwise it starts the
            	   // small-image upload.
            	   if(douploadsmimg || backRe.contains("_sm.jpg")){
            		   Toast.makeText(ActivitySendMessage.this, "上传图片成功!", Toast.LENGTH_LONG).show();
            	       sendMsg();
            	   }else{
           		      try {
           		    	  douploadsmimg=true;
						  toUploadFile(filePath_sm);
					  } catch (Exception e) {
						  e.printStackTrace();
					}
            	   }
               }else{
            	   // Any reply without "succ:" resets the stage flag and hides the progress UI, so
            	   // the next tap starts again from the full image.
            	   douploadsmimg=false;
            	   progressDialog.dismiss();
            	   progressBar.setVisibility(View.GONE);
            	   Toast.makeText(ActivitySendMessage.this, "上传图片不成功", Toast.LENGTH_LONG).show();
               }
               Log.i("UPLOAD_FILE_DONE", result);
               }catch(Exception ex){
            	   ex.printStackTrace();
               }
              break;
          case 300:
			    finish();
				break;
          case 304:
				finish();
				break;
          }
          super.handleMessage(msg);
        }

    };
    @Override
	public void onUploadDone(int responseCode, String message) {
		 Message msg = Message.obtain();
	     msg.what = UPLOAD_FILE_DONE;
	     msg.arg1 = responseCode;
	     msg.obj = message;
	     handler.sendMessage(msg);
		
	}
	@Override
	public void onUploadProcess(int uploadSize) {
		  Message msg = Message.obtain();
	      msg.what = UPLOAD_IN_PROCESS;
	      msg.arg1 = uploadSize;
	      handler.sendMessage(msg);
		
	}
	@Override
	public void initUpload(int fileSize) {
		  Message msg = Message.obtain();
	      msg.what = UPLOAD_INIT_PROCESS;
	      msg.arg1 = fileSize;
	      handler.sendMessage(msg);
		
	}
	private void ininView() {
		etMessage=(EditText)findViewById(R.id.etMessage);
		tvToMember=(TextView)findViewById(R.id.tvToMember);
		btnAddpic=(Button)findViewById(R.id.btnAddpic);
		btnPostMessage=(Button)findViewById(R.id.btnPostMessage);
		ivBroswer=(ImageView)findViewById(R.id.ivBroswer);
		tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
		ivToMember=(ImageView)findViewById(R.id.ivToMember);
		rlRoot=(RelativeLayout)findViewById(R.id.rlSendmessage);
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		
		 // Sending is refused with a popup when the text is empty or only spaces; otherwise the
		 // presence of a picked image decides between the upload chain and a direct send.
		 btnPostMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlRoot=(RelativeLayout)findViewById(R.id.rlSendmessage);
		        String messageStr=etMessage.getText().toString();
		        pop=new PopupWindowUti(ActivitySendMessage.this);
		        if(StringCheck.EmptyVal(messageStr)||(StringCheck.EmptyVal(messageStr.replace(" ", "")))){
		        	pop.Show("提示", "请填写消息内容", rlRoot, null, null, null, null);
		        	return;
		        }
		        progressDialog=new MyProcessDialog(ActivitySendMessage.this);
		        try {
		        //判断是否带了图片
		        if(StringCheck.HasVal(filePath)){
				    progressDialog.show("正在提交图片，请等待...", true);
				    progressBar.setVisibility(View.VISIBLE);
			        toUploadFile(filePath);
		        }else{
		        	progressDialog.show("正在提交消息，请等待...", true);
		        	sendMsg();
		        }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		 
		 tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                 finish();				
			}
		});
		 
		 // Opens the cropper for a result; onActivityResult checks the result code 10, not this
		 // request code.
		 btnAddpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		          Intent intent=new Intent();
				  intent.setClass(getApplicationContext(),ActivityCropper.class);
				  ActivitySendMessage.this.startActivityForResult(intent, 10);
			}
		});
		
	}
	 @Override
         protected void onActivityResult(int requestCode, int resultCode,Intent data) {
              if(10==resultCode){
                   bmuri = data.getData();
                   if (bmuri != null) {
                       String imagename=FileUtils.getFileName(bmuri.toString());
                	   filePath=Environment.getExternalStorageDirectory().getPath()+File.separator+"jylocation/"+imagename+".jpg";
                	   filePath_sm=Environment.getExternalStorageDirectory().getPath()+File.separator+"jylocation/"+imagename+"_sm.jpg";
                	   ImageUti imageUti=new ImageUti(this);
                	   Bitmap bitmap= imageUti.convertPathToBitmap(filePath_sm, 150, 150);
                	   ivBroswer.setImageBitmap(bitmap);
                   }
              }
              
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		ininView();
		progressDialog=new MyProcessDialog(this);
		pop=new PopupWindowUti(this);
		Intent intent=getIntent();
		try{
			username=intent.getStringExtra("username");
			useralias=intent.getStringExtra("useralias");
			userHeaderPicUri=intent.getStringExtra("userHeaderPicUri");
			pushClientID=intent.getStringExtra("pushClientID");
			ImageLoader imageloader=new ImageLoader(this);
			imageloader.DisplayImage(userHeaderPicUri, ivToMember, false);
			tvToMember.setText(useralias);
			tvHeadtitle.setText("发送给"+useralias);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	 //提交发送消息
	private void sendMsg(){
				MessageModel msg=new MessageModel();
				// The attachment list always gets one entry: the image file name, or an empty
				// string when no image was picked.
				if(StringCheck.HasVal(filePath)){
					msg.attachment.add(FileUtils.getFileName(filePath));
				}else{
				    msg.attachment.add("");
				}
				String msgcontent=etMessage.getText().toString();
				// Checked again here because this method is also reached from the upload chain,
				// not only from the button.
				if(StringCheck.EmptyVal(msgcontent)){
					Toast.makeText(this, "请填写消息内容", Toast.LENGTH_LONG).show();
					return;
				}
				msg.msg=msgcontent;
				msg.receiveuser=username;
				JY_11dwApplication app=(JY_11dwApplication)getApplication();
				msg.senduser=app.getCurrentUsername();
				msg.senddate=DatetimeUti.DateToStr(new Date());
				msg.status=0;
				msg.msgtype=1;
				final String json=JsonUtil.toJsonStr(msg);
				
				// Any dialog left from the upload stage is dismissed first so only one progress
				// dialog stays visible.
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				progressDialog=new MyProcessDialog(this);
				progressDialog.show("正在发送消息...", true);
				new Thread(){
					public void run() {
					   
						String url="http://msgapi.example:6111/postmessage";
						HttpClientUti uti=new HttpClientUti(ActivitySendMessage.this);
						JY_11dwApplication app=(JY_11dwApplication)getApplication();
                        String  result=uti.Post(json, url, app);
                        // An empty reply is turned into "fail:" so handlerMessage takes its
                        // failure branch.
                        if(StringCheck.HasVal(result)){
						    handlerMessage.sendMessage(Message.obtain(handlerMessage, 1,result));
                        }else{
						    handlerMessage.sendMessage(Message.obtain(handlerMessage, 1,"fail:"));
                        }
						
					};
				}.start();
	}
	
	/**
	 * Sends one file with the shared UploadUtil instance, registering this activity again each
	 * call so progress and completion reach handler.
	 */
	private void toUploadFile(String filepath)
        throws UnsupportedEncodingException{
       Log.i("toUploadFile","toUploadFile开始上传");
	   String fileKey = "appuploadfile";
       UploadUtil uploadUtil = UploadUtil.getInstance();
       uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
       
       Map<String, String> params = new HashMap<String, String>();
       JY_11dwApplication application=(JY_11dwApplication)getApplication();
       params.put("username", username);
       String filename=FileUtils.getFileName(filepath);
       params.put("filename", filename);
       //消息图片上传目录:msgimgs
       params.put("subdir", "msgimgs");
	   uploadUtil.uploadFile( filepath,fileKey, requestURL,params);
   }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_send_message, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	

}
