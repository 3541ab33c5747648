/*
 * Handles broadcasts from the push library by branching on the integer "action" extra. For action
 * 10001, it acknowledges the message by task id and message id. It then splits the payload on "^"
 * and opens an activity chosen by the type field. For action 10002, it stores the client id in
 * settings. On a background thread, it then posts the id with the current username as JSON and
 * passes the reply to the handler as message 100.
 */
package com.valrerex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	private Context _context;
	private String tag = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		this._context = context;

		Bundle bundle = intent.getExtras();

		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用"
					+ (result ? "成功" : "失败"));

			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);


				Log.i("PushReceiver", "TransmissionContent:" + data);
				try
				{
					// 格式: id^类型^发送用户^内容
					String[] msgcontent = data.split("\\^");
					// Example: "42^4^u1^31.2|121.5|help" yields id "42", type 4, sender "u1" and
					// content "31.2|121.5|help". A payload with fewer than two fields or a
					// non-numeric type throws, the outer catch logs it, and nothing opens.
					int msgtype = Integer.parseInt(msgcontent[1]);
					switch(msgtype)
					{
						case (1):
						Intent intentmsginfo = new Intent();
						intentmsginfo.putExtra("_id", msgcontent[0]);
						// A receiver's context is not an activity, so starting an activity from it
						// requires FLAG_ACTIVITY_NEW_TASK.
						intentmsginfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentmsginfo.setClass(context, ActivityMessageInfo.class);
						context.startActivity(intentmsginfo);
						break;
						case(3):
							Intent intentApplyUser = new Intent();
							intentApplyUser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentApplyUser.setClass(context, ActivityMemberApplys.class);
							context.startActivity(intentApplyUser);
							break;
							
						case(4):
							// 内容格式: 纬度|经度|消息
							try
							{
								String senduser = msgcontent[2];
								YLog.i(tag, "senduser:" + senduser);
								String msgmaincontent = msgcontent[3];
								// Continuing the example, the content splits into lat 31.2, lng
								// 121.5 and message "help".
								String[] sosmsgArray = msgmaincontent.split("\\|");
								double soslat = Double.parseDouble(sosmsgArray[0]);
								double soslng = Double.parseDouble(sosmsgArray[1]);
								String sosmsg = sosmsgArray[2];
								Intent intentsosmsg = new Intent();
								intentsosmsg.putExtra("lat", soslat);
								intentsosmsg.putExtra("lng",soslng);
								intentsosmsg.putExtra("senduser",senduser);
								intentsosmsg.putExtra("sosmsg",sosmsg);
								intentsosmsg.setClass(context, ActivityTempMessage.class);
								intentsosmsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intentsosmsg);
							}
								catch(Exception e){e.printStackTrace();}
							// Runs even when the inner try failed, so malformed SOS content is
							// still logged.
							YLog.i(tag,data );
						break;
					}
				}
				catch(Exception e){e.printStackTrace();}
			}
			break;

		case 10002:
			// 获取ClientID(CID)，上传CID并与当前用户帐号关联
			String cid = bundle.getString("clientid");
			Log.i("pushReceiver clientid:", cid);
			ConfigSettings.SetPushClientID(context, cid);
			// The post runs off the thread that called onReceive, keeping network work off it.
			new Thread(){
				public void run() {
					String url = "http://pushapi.example:6111/updatepushclientid";
					//获取 username
					JY_11dwApplication app = (JY_11dwApplication) context.getApplicationContext();
					String username = app.getCurrentUsername();

					JSONObject jobj = new JSONObject();
					try {
						jobj.put("username", username);
						jobj.put("pushclientid", cid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String json = jobj.toString();
					//验证username
					try {
						// A null username drops the key in JSONObject.put, so getString throws and
						// the catch below ends the thread without posting.
						if(StringCheck.EmptyVal(jobj.getString("username")))
						{
							YLog.e(tag,"PushReceiver post pushclientid err: username is null");
							return;
						}
						YLog.i(tag,"post pushclientid json:" + json);
						String result  = null;
						HttpClientUti httpclient = new HttpClientUti(context);
						result = httpclient.Post(json, url, app);
						// Message 100 hands the server reply to the handler on the thread that
						// created it.
						handler.sendMessage(Message.obtain(handler, 100,result));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();

			break;

		default:
			break;
		}
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			String resultstr = (String) msg.obj;
			if (msg.what == 100) {
				resultstr.contains("succ:");
			}
		}
	};
}
