/*
 * Loads the current user's saved positions from a web service and lists them by title, each row
 * opening a map screen for that position. getCommonPositions shows a progress dialog and runs the
 * GET request on a background thread. The result is then posted to the activity's main-thread
 * handler. The handler always dismisses the dialog, and on a message with what == 500 it turns the
 * JSON into MemuNaviModel rows. Each row carries a ready Intent with that position's details. The
 * list reloads when a new intent arrives with the "ch" extra set to true.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.valrerex.Model.CommonPositionModel;
import com.valrerex.Model.MemuNaviModel;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;

import java.util.ArrayList;
import java.util.List;

public class ActivityCommonPositionList extends Activity {
	JY_11dwApplication app;
	ListView lvcommonpositionlist;
	
	String tag="MainActivityLocation";
	RelativeLayout rlRoot;
	TextView tvAppname;
	TextView tvHeadtitle;
	NaviAdapter naviadapterCommonposition;
	/**
	 * Row i of the list view is entry i here, and each entry holds the Intent that a tap on that
	 * row launches.
	 */
	ArrayList<MemuNaviModel> datalistForCommonposition = new ArrayList<MemuNaviModel>();
	
	MyProcessDialog progressdialog;
	ImageView ivMoreOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Analytics setup runs before the layout is set so that it takes effect from the first
		// screen.
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		StatService.setAppChannel(this, "zwwlanxinc", true);
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(10);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1,
				false);
	
		StatService.setDebugOn(true);
		
		setContentView(R.layout.activity_common_position_list);
		mainViewInit();
		// Replaced by the new dialog that getCommonPositions creates right after this.
		progressdialog=new MyProcessDialog(this);
		getCommonPositions();
	}
	
	
	private void mainViewInit(){
		app=(JY_11dwApplication) this.getApplication();
		rlRoot=(RelativeLayout) findViewById(R.id.rlRoot);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("常用位置");
		lvcommonpositionlist=(ListView) findViewById(R.id.lvcommonpositionlist);
		ivMoreOperate=(ImageView) findViewById(R.id.ivMoreOperate);
		ivMoreOperate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityCommonPositionList.this,
						ActivityCommonPositionsSet.class);
				startActivity(intent);
				
			}
		});
		
		tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityCommonPositionList.this.finish();
			}
		});
	}
	
	
	
	private void getCommonPositions(){
		
		final String url = "http://api.example:6111/commonpositionlist/"
				+ app.getCurrentUsername();
		
		Log.i("getCommonPositions", "url:" + url);
		// The field is reassigned so that the handler's dismiss closes the dialog that this call
		// shows.
		progressdialog = new MyProcessDialog(
				ActivityCommonPositionList.this);
		progressdialog.show("正在获取数据...", true);
		new Thread() {
			public void run() {
				HttpClientUti clientUti = new HttpClientUti(
						ActivityCommonPositionList.this);
				String val = clientUti.Get(url, app);
				Log.i("getCommonPositions", "get val:" + "\r\n" + val);
				// If the reply has no value an empty message is sent, so the progress dialog is
				// still dismissed.
				if (StringCheck.HasVal(val)) {
					Log.i("getCommonPositions", "StringCheck.HasVal");
					handler.sendMessage(Message.obtain(handler, 500, val));
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();
		
	}
	
	/**
	 * Built when the activity instance is created on the main thread, so messages are handled
	 * there and can update the list view.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// Dismissed before any check, so the dialog closes on data, on an empty reply (what 0)
			// and on a parse error.
			progressdialog.dismiss();
			
			// Only 500 carries data; for 0 the list keeps whatever it showed before.
			if (msg.what == 500) {
				datalistForCommonposition.clear();
				try {
					String positions = msg.obj.toString();
					datalistForCommonposition.clear();
					
					// Expects a JSON array of position objects; a parse failure jumps to the catch
					// after the list has already been cleared.
					List<CommonPositionModel> lc = JsonUtil
							.fromJson(
									positions,
									new TypeToken<List<CommonPositionModel>>() {
									}.getType());
					for (CommonPositionModel position : lc) {

						// The Intent is built now for every position, so a tap later only needs to
						// look up the stored Intent and start it.
						Intent intent=new Intent();
						
						
						intent.putExtra("title", position.title);
						intent.putExtra("lat", position.latitude);
						intent.putExtra("lng", position.longitude);
						intent.putExtra("des", position.des);
						intent.putExtra("pic", position.pic);
						intent.setClass(ActivityCommonPositionList.this,
								ActivityShowCommonPositionMap.class);
						MemuNaviModel nav = new MemuNaviModel(position.title,
								R.drawable.menulocationicon, intent,
								position.title);
						datalistForCommonposition.add(nav);
					}
					
					// A new adapter is created on every load and replaces the previous one.
					naviadapterCommonposition = new NaviAdapter(
							ActivityCommonPositionList.this,
							datalistForCommonposition);
					naviadapterCommonposition .setListView(lvcommonpositionlist);
					lvcommonpositionlist.setAdapter(naviadapterCommonposition);
					lvcommonpositionlist
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// arg2 is the tapped row's position, which matches the order
									// in which entries were added to datalistForCommonposition.
									Intent intent = datalistForCommonposition.get(
											arg2).intent;
									Log.i("lvcommonpositionlist.setOnItemClickListener",
											"setOnItemClickListener");
									startActivity(intent);
								}
							});
					
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}

	};
	/**
	 * Runs when an intent is delivered to this existing instance; it reloads only if the "ch"
	 * extra is true, and other intents change nothing.
	 */
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        if(intent.getBooleanExtra("ch", false))
		getCommonPositions();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_common_position_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is marked as handled but does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


}
