/*
 * Runs a check-in screen where the user picks a mood icon from a paged grid, edits the preset text
 * it brings, and posts both with the device's location. onCreate builds one icon set, chosen by
 * the user's sex, and splits it into GridView pages of twelve shown in a ViewPager.
 * MyOnPageChangeListener records the visible page in currIndex, and onItemClick reads it to turn a
 * page-relative tap into a mood code, a large icon and a preset message. In parallel, a Baidu
 * location fix feeds a reverse-geocode request whose result fills address. submit sends text,
 * mood, address and coordinates on a worker thread, and handler reports the outcome back on the UI
 * thread.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.valrerex.Model.dqq.Setting_dqq;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;
import com.valrerex.adpter.dqq.SignAdapter_dqq;
import com.valrerex.adpter.dqq.SignViewPagerAdapter_dqq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the listener for grid taps, view clicks, location fixes and geocoder results, so those
 * callbacks all share the fields below (mood, address, lat, lng, currIndex).
 */
public class SignActivityDqq extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,BDLocationListener,OnGetGeoCoderResultListener{
	
	private GridView appPage;
	private LinearLayout ll_map;
	private TextView tvAppname;
	private TextView tvTitle;
	/**
	 * Kept as a float so list.size() / APP_PAGE_SIZE is not integer-truncated before Math.ceil; 36
	 * icons give 36 / 12.0 = 3.0, so three pages.
	 */
	private static final float APP_PAGE_SIZE = 12.0f;//每个页面的最大个数
	
	private Button bt_complete;
	private ImageView iv_Diaosi;
	private ImageView iv_Bizuii;
	private ImageView iv_Haobao;
	private ImageView iv_Nanguo;
	private ImageView iv_Huaixiao;
	private ImageView iv_Jianqian;
	private ImageView iv_Xuanzhuan;
	private ImageView iv_Ganga;
	private ImageView iv_Xiaoyang;
	private ImageView iv_Bushufu;
	private ImageView iv_Se;
	private ImageView iv_Ku;
	private ImageView iv_img_map;
	private ImageView iv_Add;
	private ImageView iv_bushufu;
	
	private ImageView iv_xinxin_chijing;
	private ImageView iv_xinxin_dai;
	private ImageView iv_xinxin_fanu;
	private ImageView iv_xinxin_haixiu;
	private ImageView iv_xinxin_jingkong;
	private ImageView iv_xinxin_kaixin;
	private ImageView iv_xinxin_kelian;
	private ImageView iv_xinxin_ku;
	private ImageView iv_xinxin_kun;
	private ImageView iv_xinxin_wandanle;
	private ImageView iv_xinxin_wugu;
	private ImageView iv_xinxin_tiaopi;
	
	public static ImageView qiehuan_dian;//切换页面小圆点
	private ViewPager viewPager;
	private SignViewPagerAdapter_dqq adapter_dqq;
	/**
	 * Filled once in onCreate with one Setting_dqq per icon, in the same order the grid pages show
	 * them.
	 */
	private List<Setting_dqq> list = new ArrayList<Setting_dqq>();
	private ArrayList<GridView> array;
	private EditText et_text;
	private TextView tv_body;
	public static LinearLayout[] linearLayouts; 
	public static Fragment [] fragments;
	
	private JY_11dwApplication app;
	private String sex;
	/**
	 * Starts empty and is overwritten only by a successful reverse geocode, so a post made before
	 * that callback sends an empty address and lat and lng still at 0.0.
	 */
	private String address = "";
	private LocationClient locationClient;
	private double lat;
	private double lng;
	/**
	 * Created in initmSearch, destroyed and nulled in onDestroy; onReceiveLocation recreates it if
	 * a fix arrives while it is null.
	 */
	private GeoCoder mSearch = null;		//搜索模块
	private LatLng mylatlng=null;
	private TextView tv_address;
	/**
	 * Mood code sent as moodimg; it starts with a preset value and each icon tap replaces it with
	 * faceclass.k2v of that icon's drawable.
	 */
	private String mood="f005";
	/**
	 * Index of the ViewPager page on screen, written by MyOnPageChangeListener and read by
	 * onItemClick to decide which twelve icons position refers to.
	 */
	private int currIndex;
	public int MARK=0;
	axfaceClass faceclass;
	
	
	/**
	 * Labels paired by index with int_keys_boy; onCreate walks this array and reads the drawable
	 * at the same index, so both must keep the same length and order (36 entries each).
	 */
	private String [] datas_boy = new String[]{"坏笑",
			"色",
			"哭",
			"旋转吧少年",
			"捡钱多好",
			"小样",
			"尴尬",
			"屌丝",
			"不舒服",
			"好饱",
			"难过",
			"闭嘴",
			"撇嘴",
			"憨笑",
			"开心",
			"调皮",
			"阴险",
			"发怒",
			"惊恐",
			"无辜",
			"白眼",
			"可怜",
			"困",
			"发呆",
			"流汗",
			"吓",
			"得意",
			"完蛋了",
			"兴奋",
			"微笑",
			"可爱",
			"呲牙",
			"奋斗",
			"晕",
			"疑问",
			"咒骂"};
	
	/**
	 * Labels for the female set, paired by index with int_keys_girl and used when sex is "2".
	 */
	private String [] datas_girl = new String[]{"困",
			"吃惊",
			"开心",
			"调皮",
			"呆",
			"发怒",
			"惊恐",
			"无辜",
			"害羞",
			"可怜",
			"完蛋了",
			"酷",
			"撇嘴",
			"憨笑",
			"难过",
			"闭嘴",
			"捡钱多好",
			"小样",
			"尴尬",
			"亲亲",
			"生病",
			"嘴馋",
			"哭",
			"花痴",
			"屌丝",
			"白眼",
			"吓",
			"流汗",
			"兴奋",
			"微笑",
			"可爱",
			"呲牙",
			"奋斗",
			"晕",
			"疑问",
			"咒骂"};


	final int DISTANT = 30;
	
	/**
	 * Grid icons for the male set; entry i is the icon for datas_boy[i], and its position decides
	 * the page and cell it lands in (index = page * 12 + cell).
	 */
	private int []int_keys_boy = new int[]{R.drawable.title_img_huaixiao_dqq,//坏笑
			R.drawable.title_img_se_dqq,//色
			R.drawable.title_img_ku_dqq,//哭
			R.drawable.title_img_xuanzhuan_dqq,//旋转
			R.drawable.title_img_jianqian_dqq,	//捡钱
			R.drawable.title_img_xiaoyang_dqq,	//小样
			R.drawable.title_img_ganga_dqq,	//尴尬
			R.drawable.title_img_diaosi_dqq,	//屌丝
			R.drawable.title_img_bushufu_dqq,	//不舒服
			R.drawable.title_img_haobao_dqq,		//好饱
			R.drawable.title_img_nanguo_dqq,	//难过
			R.drawable.title_img_bizui_dqq,		//闭嘴
			R.drawable.title_img_piezhui_dqq,		//撇嘴
			R.drawable.title_img_hanxiao_dqq,		//憨笑
			R.drawable.title_img_kaixin_dqq,		//开心
			R.drawable.title_img_tiaopi_dqq,	//调皮
			R.drawable.title_img_yinxian_dqq,	//阴险
			R.drawable.title_img_fanu_dqq,		//发怒
			R.drawable.title_img_jingkong_dqq,	//惊恐
			R.drawable.title_img_wugu_dqq,		//无辜
			R.drawable.title_img_baiyan_dqq,		//白眼
			R.drawable.title_img_kelian_dqq,		//可怜
			R.drawable.title_img_kun_dqq,		//困
			R.drawable.title_img_fadai_dqq,		//发呆
			R.drawable.anan_liuhan_dqq,		//流汗
			R.drawable.anan_xia_dqq,		//吓
			R.drawable.anan_deyi_dqq,		//得意
			R.drawable.anan_wandanle_dqq,		//完蛋了
			R.drawable.anan_xingfen_dqq,		//兴奋
			R.drawable.anan_weixiao_dqq,		//微笑
			R.drawable.anan_keai_dqq,		//可爱
			R.drawable.anan_ziya_dqq,		//呲牙
			R.drawable.anan_fendou_dqq,		//奋斗
			R.drawable.anan_yun_dqq,		//晕
			R.drawable.anan_yiwen_dqq,		//疑问
			R.drawable.anan_zhouma_dqq,		//咒骂
			};
	/**
	 * Grid icons for the female set, index-matched to datas_girl and laid out twelve to a page in
	 * this order.
	 */
	private int []int_keys_girl = new int[]{R.drawable.xinxin_kun_dqq,			//困
			R.drawable.xinxin_chijing_dqq,		//吃惊
			R.drawable.xinxin_kaixin_dqq,		//开心
			R.drawable.xinxin_tiaopi_dqq,		//调皮
			R.drawable.xinxin_dai_dqq,		//呆
			R.drawable.xinxin_fanu_dqq,		//发怒
			R.drawable.xinxin_jingkong_dqq,		//惊恐
			R.drawable.xinxin_wugu_dqq,		//无辜		
			R.drawable.xinxin_haixiu_dqq,		//害羞
			R.drawable.xinxin_kelian_dqq,		//可怜
			R.drawable.xinxin_wandanle_dqq,		//完蛋了
			R.drawable.xinxin_ku_dqq,		//酷
			R.drawable.xinxin_piezui_dqq,		//撇嘴
			R.drawable.xinxin_hanxiao_dqq,		//憨笑
			R.drawable.xinxin_nanguo_dqq,		//难过
			R.drawable.xinxin_bizui_dqq,		//闭嘴
			R.drawable.xinxin_caimi_dqq,		//捡钱多好
			R.drawable.xinxin_xiaoyang_dqq,		//小样
			R.drawable.xinxin_ganga_dqq,		//尴尬
			R.drawable.xinxin_qinqin_dqq,		//亲亲
			R.drawable.xinxin_shengbing_dqq,		//生病
			R.drawable.xinxin_zuichan_dqq,		//嘴馋
			R.drawable.xinxin_daku_dqq,		//哭
			R.drawable.xinxin_huachi_dqq,		//花痴
			R.drawable.xinxin_diaosi_dqq,		//屌丝
			R.drawable.xinxin_baiyan_dqq,		//白眼
			R.drawable.xinxin_xia_dqq,		//吓
			R.drawable.xinxin_liuhan_dqq,		//流汗
			R.drawable.xinxin_xingfen_dqq,		//兴奋
			R.drawable.xinxin_weixiao_dqq,		//微笑
			R.drawable.xinxin_keai_dqq,		//可爱
			R.drawable.xinxin_ziya_dqq,		//呲牙
			R.drawable.xinxin_fendou_dqq,		//奋斗
			R.drawable.xinxin_yun_dqq,		//晕
			R.drawable.xinxin_yiwen_dqq,		//疑问
			R.drawable.xinxin_zhouma_dqq,		//咒骂
			};

	/**
	 * Window feature, statistics, user data, views and location are set up before the icon pages,
	 * because the pages need list and the grid taps need iv_Add and et_text.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Runs after requestWindowFeature because a window feature can only be requested before
		// content is set; the reverse order throws.
		setContentView(R.layout.activity_sign_dqq);
		//百度移动
		StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
		// Configures Baidu mobile statistics for this activity: channel, session timeout, sending
		// on app start and debug logging.
		StatService.setAppChannel(this, "testmarket",true);
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(10);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
		StatService.setDebugOn(true);
		
		faceclass = new axfaceClass(this);
		app = (JY_11dwApplication) getApplication();
		// Decides which icon set is built below; any value other than "2", including an empty
		// string, selects the male set.
		sex = app.getSex();

		initView();
		
		//打开定位
		startLocation();
		//初始化GEO service
		initmSearch();
		
		// Both branches append icons in array order, so list index i pairs the drawable and label
		// at index i of the chosen arrays.
		if(sex.equals("2")){
			for (int i = 0; i < datas_girl.length; i++) {
				Setting_dqq setting = new Setting_dqq(int_keys_girl[i], datas_girl[i]);
				list.add(setting);
			}
		} else {
			for (int i = 0; i < datas_boy.length; i++) {
				Setting_dqq setting = new Setting_dqq(int_keys_boy[i], datas_boy[i]);
				list.add(setting);
			}
		}
		
		//计算GridView的页数
		int PageCount = (int) Math.ceil(list.size() / APP_PAGE_SIZE);
		//array用于存放装有GridView的集合
		array = new ArrayList<GridView>();
		
		// PageCount pages are built, each GridView getting the full list plus its page number i;
		// the adapter is handed i to pick its own slice, and the taps map back with currIndex * 12
		// + position.
		for (int i = 0; i < PageCount; i++) {
			//依次添加GridView到数组中
			appPage = new GridView(this);
          //  将数据和当前页码传入适配器中
            appPage.setAdapter(new SignAdapter_dqq(this, list, i));
            // Four columns of the twelve items per page give three rows per page.
            appPage.setNumColumns(4);
            appPage.setHorizontalSpacing(1);
            appPage.setVerticalSpacing(1);
            appPage.setGravity(Gravity.CENTER);
            array.add(appPage);
            // Every page shares this activity as its item listener, so onItemClick tells the pages
            // apart only through currIndex.
            appPage.setOnItemClickListener(this);
		}
		
		// The ViewPager shows the GridViews in array order, so page index and GridView page number
		// match.
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		adapter_dqq=new SignViewPagerAdapter_dqq(this,array);
		//设置ViewPager的适配器
		viewPager.setAdapter(adapter_dqq);
		// Without this listener currIndex would stay 0 and taps on pages 1 and 2 would apply
		// page-0 moods.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Registers this activity to receive both forward and reverse geocode results;
	 * onReceiveLocation calls it again if onDestroy has already nulled mSearch.
	 */
	private void initmSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);	
	}

	//打开定位模块
	private void startLocation(){
		//定位初始化
		locationClient = new LocationClient(this.getApplicationContext());
		// High accuracy, bd09ll coordinates and address data are requested, and lat and lng are
		// later passed on as bd09ll values.
		LocationClientOption option = new LocationClientOption();
		
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//设置定位模式为高精度

		option.setCoorType("bd09ll");
		//设置返回的定位结果坐标系

		int span=0;
		// A span of 0 sets no repeating interval, so a later fresh fix comes from onClick on
		// ll_map calling start and requestLocation again.
		option.setScanSpan(span);
		//设置发起定位请求的间隔

		option.setIsNeedAddress(true);
		//设置需要地址信息

		option.setNeedDeviceDirect(false);
		//设置不需要设备方向结果

		locationClient.setLocOption(option);
		// The listener must be registered before start so the first fix reaches onReceiveLocation;
		// onDestroy undoes both steps.
		locationClient.registerLocationListener(this);
		locationClient.start();
		locationClient.requestLocation();
	}
	
	/**
	 * Finds the views and puts in a default icon and message so the screen has content before any
	 * tap; the back label finishes the activity.
	 */
	private void initView() {
		et_text =(EditText)findViewById(R.id.sign_et_text);
		iv_Add = (ImageView)findViewById(R.id.sign_img);
		// Shown before any tap; the mood field keeps its preset value until an icon is chosen.
		iv_Add.setImageResource(R.drawable.sign_img_jianqian);
		et_text.setText("赚到了，我太开心了!yeah!");
		
		// Stored in a static field so the page listener can swap its drawable; onDestroy nulls it.
		qiehuan_dian = (ImageView)findViewById(R.id.qiehuan_dian);
		
		tv_address =(TextView)findViewById(R.id.tv_address);
		
		iv_img_map = (ImageView)findViewById(R.id.img_map);
		iv_img_map.setOnClickListener(this);
		
		ll_map =(LinearLayout)findViewById(R.id.ll_map);
		ll_map.setOnClickListener(this);
			
		tvAppname=(TextView) findViewById(R.id.tvAppname);
		tvAppname.setText("返回");
		tvTitle=(TextView) findViewById(R.id.tvHeadtitle);
		tvTitle.setText("签到");
		tvAppname.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Made visible and labelled here; no click handler is set on it in this activity.
		bt_complete = (Button)findViewById(R.id.btnComplete);
		bt_complete.setVisibility(View.VISIBLE);
		bt_complete.setText("完成");
	}
	
	
	@Override
	public void onClick(View v) {
		// Only ll_map is handled: it restarts the client and asks for a new fix, which leads to a
		// new reverse geocode and address.
		switch (v.getId()) {
		case R.id.ll_map:
			locationClient.start();
			locationClient.requestLocation();
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// A null fix is ignored, which leaves lat, lng and address as they were.
		if (bdLocation != null) {
			YLog.i("onReceiveLocation", "onReceiveLocation");
			lat=bdLocation.getLatitude();
			lng=bdLocation.getLongitude();
			
			mylatlng = new LatLng(lat,lng);
			// Guards against a fix that arrives after onDestroy has destroyed and nulled the
			// geocoder.
			if(mSearch == null){
				initmSearch();
			}
			// Asynchronous: the address arrives later in onGetReverseGeoCodeResult.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mylatlng));
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
		
	}
	
	
	//返回查询结果
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null result or any error code the user gets a toast and address keeps its previous
		// value, empty if none was set before.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		    Toast.makeText(this, "未能获取地址", Toast.LENGTH_LONG).show();
		    return;
		    }
		//获取地理编码结果
		address = result.getAddress();
		// Shows the same string that submit will send as address.
		tv_address.setText(address);
	}

	//正向地理编码结果，未使用
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}
	/**
	 * Created as a field, so it is bound to the thread that builds the activity and handleMessage
	 * runs on the UI thread, where toasts and finish are allowed. Only what == 1 is handled.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				String str2=(String)msg.obj;
				// Both the catch in submit and any server reply containing "fail:" take this
				// branch; the screen stays open so the user can retry.
				if (str2.contains("fail:")) {
					
					Toast.makeText(getApplicationContext(), "签到没有成功", Toast.LENGTH_SHORT).show();
				} else {
					
					
					// Any other non-empty reply counts as success: this screen closes and the
					// share list opens with shareok set to true.
					finish();
					Intent intent=new Intent();
					intent.setClass(SignActivityDqq.this, ActivityShareList.class);
					intent.putExtra("shareok", true);
					startActivity(intent);
				}
			}
		}
	};
	
	//提交分言
	public void submit (View v) {
		// Reads current input on the UI thread and captures it in final locals for the worker
		// thread; address, lat, lng and mood are read later from fields when the thread runs.
		final JY_11dwApplication app=(JY_11dwApplication) getApplication();
		final String username = app.getCurrentUsername();
		final String text =et_text.getText().toString().trim();
		// The prompt appears only when both the text and the mood are judged empty; if either has
		// a value the post goes ahead.
		if(StringCheck.EmptyVal(text)&&StringCheck.EmptyVal(mood)){//如果为空则提示
			Toast.makeText(this, "请选择表情图标或填写您的心情哦", Toast.LENGTH_LONG).show();
		} else {//提交到服务器
			// The network call runs off the UI thread and reports back only through handler.
			new Thread(new Runnable() {
    			@Override
    			public void run() {
    			String url="http://api.service.example:6112/addaxshare";
    			try {
    				JSONObject jsonObject=new JSONObject();
    				jsonObject.put("username", username);
    				jsonObject.put("body",text);
    				jsonObject.put("address", address);
    				// Coordinates default to 0.0 when no fix has come in yet.
    				jsonObject.put("lat", lat);
    				jsonObject.put("lng", lng);
    				jsonObject.put("sharetype",1);
    				jsonObject.put("moodimg", mood);
    				String params=jsonObject.toString();
    				// A blocking POST of the JSON string; its reply is passed on as msg.obj.
    				String result=new HttpClientUti(SignActivityDqq.this).Post(params, url, app);
    				// An empty or null reply sends no message, so the user sees neither a toast
    				// nor a screen change.
    				if(!TextUtils.isEmpty(result)){
    					handler.sendMessage(Message.obtain(handler, 1, result));
    				}
    			} catch (Exception e) {
    				// Any exception while building or sending the request becomes the "fail:"
    				// message the handler checks for.
    				handler.sendMessage(Message.obtain(handler, 1, "fail:"));
    			}
    			}
    		}).start();		
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops location updates and tears down the geocoder so no callback reaches this activity
		// after it is destroyed.
		super.onDestroy();
		//取消定位
		locationClient.stop();
		// Pairs with the registerLocationListener call in startLocation.
		locationClient.unRegisterLocationListener(this);
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
		// Clears the static view reference so it no longer holds the destroyed activity's view
		// tree.
		qiehuan_dian = null;
		finish();
	}
	
	
	/**
	 * A tap's position is relative to its page (0 to 11), so the icon at list index currIndex * 12
	 * + position is meant; e.g. a female tap on page 1, cell 4 is index 16, xinxin_caimi_dqq. Each
	 * case sets mood, swaps the large icon and replaces the text, and a position with no case
	 * changes nothing.
	 */
	@Override
	// 头像和表情图标点击
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Must use the same sex test as onCreate, or the cases would not match the icons on
		// screen.
		if(sex.equals("2")){//如果是女性
			// Cases follow int_keys_girl[0..11]; the large icon comes from a separate
			// title_xinxin_* drawable.
			if(currIndex==0){
				switch (position) {
				case 0:
					mood = faceclass.k2v(R.drawable.xinxin_kun_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_kun);
					et_text.setText("梦还没醒，眼睛睁不开啊！");
					break;
				case 1:
					mood = faceclass.k2v(R.drawable.xinxin_chijing_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_chijing);
					et_text.setText("天哪！我和我的小伙伴们都惊呆了！ ");
					break;
				case 2:
					mood = faceclass.k2v(R.drawable.xinxin_kaixin_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_kaixin);
					et_text.setText("艾玛，开森的一天！");
					break;
				case 3:
					mood = faceclass.k2v(R.drawable.xinxin_tiaopi_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_tiaopi);
					et_text.setText("不要迷恋姐，姐夫会揍你。");
					break;
				case 4:
					mood = faceclass.k2v(R.drawable.xinxin_dai_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_dai);
					et_text.setText("呆到深处自然萌");
					break;
				case 5:
					mood = faceclass.k2v(R.drawable.xinxin_fanu_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_fanu);
					et_text.setText("No zuo no die");
					break;
				case 6:
					mood = faceclass.k2v(R.drawable.xinxin_jingkong_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_jingkong);
					et_text.setText("你为何放弃治疗？");
					break;
				case 7:
					mood = faceclass.k2v(R.drawable.xinxin_wugu_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_wugu);
					et_text.setText("我也是醉了，躺着也中枪啊？");
					break;
				case 8:
					mood = faceclass.k2v(R.drawable.xinxin_haixiu_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_haixiu);
					et_text.setText("啊呀，伦家不好意思了啦！");
					break;
				case 9:
					mood = faceclass.k2v(R.drawable.xinxin_kelian_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_kelian);
					et_text.setText("你看我像女汉子么？");
					break;
				case 10:
					mood = faceclass.k2v(R.drawable.xinxin_wandanle_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_wandianle);
					et_text.setText("上帝啊,再给我一次重新来过的机会吧");
					break;
				case 11:
					mood = faceclass.k2v(R.drawable.xinxin_ku_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_ku);
					et_text.setText("我只想安静做个美少女");
					break;
				}
				
			}else if(currIndex==1){//点击表情图标后更换头像和表情
				// Page 1 covers int_keys_girl[12..23].
				switch (position) {
				case 0:
					mood = faceclass.k2v(R.drawable.xinxin_piezui_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_piezui);
					et_text.setText("有什么好臭美的啊 ");
					break;
				case 1:
					mood = faceclass.k2v(R.drawable.xinxin_hanxiao_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_hanxiao);
					et_text.setText("这个哥哥，好帅帅哦~~ ");
					break;
				case 2:
					mood = faceclass.k2v(R.drawable.xinxin_nanguo_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_nanguo);
					et_text.setText(" 哎，身心疲惫，感觉不会再爱了");
					break;
				case 3:
					mood = faceclass.k2v(R.drawable.xinxin_bizui_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_bizui);
					et_text.setText("请问，我可以说脏话吗？");
					break;
				case 4:
					mood = faceclass.k2v(R.drawable.xinxin_caimi_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_caimi);
					et_text.setText("土豪，我们做盆友吧");
					break;
				case 5:
					mood = faceclass.k2v(R.drawable.xinxin_xiaoyang_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_xiaoyang);
					et_text.setText("出来混 丈夫早晚是要换的");
					break;
				case 6:
					mood = faceclass.k2v(R.drawable.xinxin_ganga_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_ganga);
					et_text.setText("你这么屌，你家人知道吗？");
					break;
				case 7:
					mood = faceclass.k2v(R.drawable.xinxin_qinqin_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_qinqin);
					et_text.setText("来，亲一个");
					break;
				case 8:
					mood = faceclass.k2v(R.drawable.xinxin_shengbing_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_shengbing);
					et_text.setText("生病了耶，整个世界都变得昏暗了。");
					break;
				case 9:
					mood = faceclass.k2v(R.drawable.xinxin_zuichan_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_zuichan);
					et_text.setText("好想吃好吃的");
					break;
				case 10:
					mood = faceclass.k2v(R.drawable.xinxin_daku_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_daku);
					et_text.setText("世界上还有比这更难过的事情吗？");
					break;
				case 11:
					mood = faceclass.k2v(R.drawable.xinxin_huachi_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_huachi);
					et_text.setText("好帅的帅蝈蝈哟~~~");
					break;
				}
				
			}else if(currIndex==2){//点击表情图标后更换头像和表情
				// Page 2 covers int_keys_girl[24..35].
				switch (position) {
				case 0:
					mood = faceclass.k2v(R.drawable.xinxin_diaosi_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_diaosi);
					et_text.setText("你看我很屌吗？ ");
					break;
				case 1:
					mood = faceclass.k2v(R.drawable.xinxin_baiyan_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_baiyan);
					et_text.setText("哼，有什么可嚣张的 ");
					break;
				case 2:
					mood = faceclass.k2v(R.drawable.xinxin_xia_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_xia);
					et_text.setText("我怕黑！！！");
					break;
				case 3:
					mood = faceclass.k2v(R.drawable.xinxin_liuhan_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_liuhan);
					et_text.setText("你这个玩笑一点都不好笑 ");
					break;
				case 4:
					mood = faceclass.k2v(R.drawable.xinxin_xingfen_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_xingfen);
					et_text.setText("哇！！！今天淘宝上的衣服大降价啊，得赶紧淘啊！！！");
					break;
				case 5:
					mood = faceclass.k2v(R.drawable.xinxin_weixiao_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_weixiao);
					et_text.setText("笑一笑，十年少，青春容颜更美妙");
					break;
				case 6:
					mood = faceclass.k2v(R.drawable.xinxin_keai_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_keai);
					et_text.setText("你看我可爱吗？");
					break;
				case 7:
					mood = faceclass.k2v(R.drawable.xinxin_ziya_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_ziya);
					et_text.setText("谢谢你们的抬爱，我以后会更加努力的");
					break;
				case 8:
					mood = faceclass.k2v(R.drawable.xinxin_fendou_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_fendou);
					et_text.setText("只有奋斗，才能得到自己想要的东西");
					break;
				case 9:
					mood = faceclass.k2v(R.drawable.xinxin_yun_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_yun);
					et_text.setText("我现在头昏眼花的");
					break;
				case 10:
					mood = faceclass.k2v(R.drawable.xinxin_yiwen_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_yiwen);
					et_text.setText("这个问题是什么意思？");
					break;
				case 11:
					mood = faceclass.k2v(R.drawable.xinxin_zhouma_dqq);
					iv_Add.setImageResource(R.drawable.title_xinxin_zhouma);
					et_text.setText("太可恶了，好像骂人啊");
					break;
				}
				
			}
		}else{//如果是男性
		// Male page 0 covers int_keys_boy[0..11]; e.g. position 4 gives title_img_jianqian_dqq,
		// the same icon initView shows by default.
		if(currIndex==0){
		switch (position) {
		case 0:
			mood = faceclass.k2v(R.drawable.title_img_huaixiao_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_huaixiao);
			et_text.setText(" 美女，你懂的—");
			break;
		case 1:
			mood = faceclass.k2v(R.drawable.title_img_se_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_se);
			et_text.setText("美女，一起吃个麻辣烫吧");
			break;
		case 2:
			mood = faceclass.k2v(R.drawable.title_img_ku_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_ku);
			et_text.setText("世界上还有比这更难过的事情吗？");
			break;
		case 3:
			mood = faceclass.k2v(R.drawable.title_img_xuanzhuan_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_xuanzhuan);
			et_text.setText("吃了炫迈，根本停不下来");
			break;
		case 4:
			mood = faceclass.k2v(R.drawable.title_img_jianqian_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_jianqian);
			et_text.setText("土豪，我们做盆友吧");
			break;
		case 5:
			mood = faceclass.k2v(R.drawable.title_img_xiaoyang_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_xiaoyang);
			et_text.setText("出来混 老婆早晚是要换的");
			break;
		case 6:
			mood = faceclass.k2v(R.drawable.title_img_ganga_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_ganga);
			et_text.setText("你这么屌，你家人知道吗？");
			break;
		case 7:
			mood = faceclass.k2v(R.drawable.title_img_diaosi_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_diaosi);
			et_text.setText("不要迷恋哥，哥是个传说");
			break;
		case 8:
			mood = faceclass.k2v(R.drawable.title_img_bushufu_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_bushufu);
			et_text.setText("生病了耶，整个世界都变得昏暗了。");
			break;
		case 9:
			mood = faceclass.k2v(R.drawable.title_img_haobao_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_haobao);
			et_text.setText("这是减肥又要失败的节奏啊");
			break;
		case 10:
			mood = faceclass.k2v(R.drawable.title_img_nanguo_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_nanguo);
			et_text.setText("哎，身心疲惫，感觉不会再爱了");
			break;
		case 11:
			mood = faceclass.k2v(R.drawable.title_img_bizui_dqq);
			iv_Add.setImageResource(R.drawable.sign_img_bizui);
			et_text.setText("请问，我可以说脏话吗？");
			break;
		}
		}else if(currIndex==1){
			// Male page 1 covers int_keys_boy[12..23].
			switch (position) {
			case 0:
				mood = faceclass.k2v(R.drawable.title_img_piezhui_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_piezui);
				et_text.setText("有什么好臭美的啊");
				break;
			case 1:
				mood = faceclass.k2v(R.drawable.title_img_hanxiao_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_hanxiao);
				et_text.setText("美女，好好漂亮哦~~");
				break;
			case 2:
				mood = faceclass.k2v(R.drawable.title_img_kaixin_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_kaixin);
				et_text.setText("艾玛，开森的一天！");
				break;
			case 3:
				mood = faceclass.k2v(R.drawable.title_img_tiaopi_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_tiaopi);
				et_text.setText("不要迷恋哥，嫂子会挠你。");
				break;
			case 4:
				mood = faceclass.k2v(R.drawable.title_img_yinxian_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_yinxian);
				et_text.setText("美女，一个人吗？要不要来一杯");
				break;
			case 5:
				mood = faceclass.k2v(R.drawable.title_img_fanu_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_fanu);
				et_text.setText("No zuo no die");
				break;
			case 6:
				mood = faceclass.k2v(R.drawable.title_img_jingkong_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_jingkong);
				et_text.setText("你为何放弃治疗？");
				break;
			case 7:
				mood = faceclass.k2v(R.drawable.title_img_wugu_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_wugu);
				et_text.setText("我也是醉了，躺着也中枪啊？");
				break;
			case 8:
				mood = faceclass.k2v(R.drawable.title_img_baiyan_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_baiyan);
				et_text.setText("哼，有什么可嚣张的");
				break;
			case 9:
				mood = faceclass.k2v(R.drawable.title_img_kelian_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_kelian);
				et_text.setText("你们都欺负我");
				break;
			case 10:
				mood = faceclass.k2v(R.drawable.title_img_kun_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_kun);
				et_text.setText("梦还没醒，眼睛睁不开啊！");
				break;
			case 11:
				mood = faceclass.k2v(R.drawable.title_img_fadai_dqq);
				iv_Add.setImageResource(R.drawable.sign_img_fadai);
				et_text.setText("你在做什么呢，好无聊啊");
				break;
			}
		}else if(currIndex==2){
			// Male page 2 covers int_keys_boy[24..35]; e.g. position 0 is index 24,
			// anan_liuhan_dqq.
			switch (position) {
			case 0:
				mood = faceclass.k2v(R.drawable.anan_liuhan_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_liuhan);
				et_text.setText("你这个玩笑一点都不好笑 ");
				break;
			case 1:
				mood = faceclass.k2v(R.drawable.anan_xia_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_xia);
				et_text.setText("我怕黑！！！ ");
				break;
			case 2:
				mood = faceclass.k2v(R.drawable.anan_deyi_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_deyi);
				et_text.setText(" 嘿嘿！！还有谁！！！还有谁能比我强！！！！！");
				break;
			case 3:
				mood = faceclass.k2v(R.drawable.anan_wandanle_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_wandanle);
				et_text.setText("上帝啊,再给我一次重新来过的机会吧");
				break;
			case 4:
				mood = faceclass.k2v(R.drawable.anan_xingfen_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_xingfen);
				et_text.setText("哇！！！这个美女真亮");
				break;
			case 5:
				mood = faceclass.k2v(R.drawable.anan_weixiao_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_weixiao);
				et_text.setText("笑一笑，十年少，青春容颜更美妙");
				break;
			case 6:
				mood = faceclass.k2v(R.drawable.anan_keai_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_keai);
				et_text.setText("你看我可爱吗？");
				break;
			case 7:
				mood = faceclass.k2v(R.drawable.anan_ziya_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_ziya);
				et_text.setText("谢谢你们的抬爱，我以后会更加努力的");
				break;
			case 8:
				mood = faceclass.k2v(R.drawable.anan_fendou_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_fendou);
				et_text.setText("只有奋斗，才能得到自己想要的东西");
				break;
			case 9:
				mood = faceclass.k2v(R.drawable.anan_yun_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_yun);
				et_text.setText("我现在头昏眼花的");
				break;
			case 10:
				mood = faceclass.k2v(R.drawable.anan_yiwen_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_yiwen);
				et_text.setText("这个问题是什么意思？");
				break;
			case 11:
				mood = faceclass.k2v(R.drawable.anan_zhouma_dqq);
				iv_Add.setImageResource(R.drawable.title_anan_zhouma);
				et_text.setText("太可恶了，好想骂人啊");
				break;
			}
		}
		}
		
	}
	//切换gridview监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		//切换页面，更换小圆点
		@Override
		public void onPageSelected(int position) {
			// Updated before any tap is handled on the new page, since onItemClick relies on it.
			currIndex = position;
			// One indicator drawable per page for the three pages built in onCreate; any other
			// index keeps the current dot.
			if (currIndex == 0) {
				qiehuan_dian.setImageResource(R.drawable.sign_qhd1);
			} else if(currIndex == 1){
				qiehuan_dian.setImageResource(R.drawable.sign_qhd2);
			}else if(currIndex == 2){
				qiehuan_dian.setImageResource(R.drawable.sign_qhd3);
			}
		}
	}
	
	/**
	 * Opens the home screen on top of this one; this activity is not finished here.
	 */
	public void back(View v) {
		Intent intent = new Intent(SignActivityDqq.this,ActivityHome.class);
		startActivity(intent);
	}
}
