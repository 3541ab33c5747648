/*
 * Lets the user choose or photograph a picture, crop it square, save two scaled copies and upload
 * both to an OSS bucket as their portrait. A gallery pick or camera shot comes back in
 * onActivityResult, goes through startPhotoZoom's crop into the temp file behind imageUri, and
 * setPicToView scales it into filePath and filePath_sm and enables the upload button. Pressing
 * upload sends TO_UPLOAD_FILE to handler, which uploads filePath_sm first; its success message 300
 * starts the filePath upload, and that success message 500 opens ActivityMyCenter and finishes
 * this screen. Progress travels through updateBar to ProgressHandler, which finds the bar for each
 * object key in mapBarAndObject.
 */
package com.valrerex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.aliyun.mbaas.oss.storage.TaskHandler;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.BaseTools;
import com.valrerex.Utility.FileUtils;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.ImageUti;
import com.valrerex.Utility.UploadUtil;
import com.valrerex.Utility.YLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ActivitySetHeader extends Activity implements View.OnClickListener,UploadUtil.OnUploadProcessListener{
	private static final String TAG = "uploadImage";
	static {
		// OSS 全局设置：服务地址与私有读写权限
		OSSClient.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
		OSSClient.setGlobalDefaultACL(AccessControlList.PRIVATE);
	}
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;  //上传文件响应
	public static final int TO_SELECT_PHOTO = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;   //上传初始化
	private static final int UPLOAD_IN_PROCESS = 5;  //上传中

	/**
	 * Used only with UploadUtil's listener callbacks below; the OSS path does not read it.
	 */
	private static String requestURL = "http://api.example:6111/uploadheadImg";
	/**
	 * Endpoint that the token generator posts each request description to; its response is used as
	 * the token.
	 */
	private static final String osstokenurl = "http://" + ConfigSettings.TCP_HOST + ":5110/osstoken";
	private ImageView iv = null;
	private Button btn_select = null;
	Button btn_camara;
	Button btnUploadImage;
	private TextView uploadImageResult;
	private String tp=null;
	private ProgressBar progressBar;
	private ProgressBar imgprogressBar1;
	private ProgressBar imgprogressBar2;
	private ProgressDialog progressDialog;
	private boolean savePic= false;
	private boolean savePic_sm= false;
	RelativeLayout rlRoot;
	TextView tvAppname;
	private String filePath;
	private String filePath_sm;
	/**
	 * Maps an OSS object key to the bar that shows its progress; filled by OSS_UploadFile and read
	 * by ProgressHandler, and both uploads register imgprogressBar1.
	 */
	Map<String,ProgressBar> mapBarAndObject=new HashMap<String, ProgressBar>();

	public Handler progressHandler=new ProgressHandler();

	public  Handler successHandler=new SucessHandler();

	private TaskHandler tHandler;
	public  OSSBucket sampleBucket ;
	/**
	 * Object key of the current upload, written before the worker thread starts and read inside
	 * it.
	 */
	String uploadfilename="";
	/**
	 * Created with the activity on the main thread, so each case here may touch views; the OSS
	 * callbacks and UploadUtil callbacks reach the UI only through messages to this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_INIT_PROCESS:
				progressBar.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				progressBar.setProgress(msg.arg1);
				break;
			// Same value as the gallery request code, but here it is the message the upload button
			// sends to start the chain.
			case TO_UPLOAD_FILE:   //小图上传
				OSS_UploadFile(filePath_sm,imgprogressBar1);
				break;
			// Sent by the small-file success callback, so the second upload begins only after the
			// first has finished.
			case 300:  //大图上传
				OSS_UploadFile(filePath,imgprogressBar1);
				break;
			// Sent when the second upload succeeds; type 200 is passed on to the next screen.
			case 500: //用户资料更改
				Intent  intent=new Intent();
				intent.setClass(ActivitySetHeader.this,  ActivityMyCenter.class);
				intent.putExtra("type", 200); 
				startActivity(intent);
				ActivitySetHeader.this.finish();
				break;
			// Sent by onFailure with the OSSException as obj; either upload failing stops the
			// chain here.
			case 400:
				pop.Show("抱歉", "图片上传失败"+String.valueOf(msg.obj.toString()), rlRoot, null, null, null, null);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private PopupWindowUti pop;
	String camaraFilename= UUID.randomUUID().toString();
	/**
	 * Request code for the crop that writes its result to imageUri instead of returning it in the
	 * intent.
	 */
	final int BIGCROP=30;
	/**
	 * Request code for the crop that returns the bitmap inline in the "data" extra.
	 */
	final int SMALLCROP=3;
	File ifile;
	Intent picdata=null;
	Uri imageUri=null;
	String tempifilepath;
	private String tag =ActivitySetHeader.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_header);
		pop=new PopupWindowUti(this);
		// One UUID names all three files, so the large, small and temp paths of a session share a
		// base name.
		String portraitsmfilename= UUID.randomUUID().toString();

		filePath = Environment.getExternalStorageDirectory().getPath()+File.separator+"jylocation/"+portraitsmfilename+".jpg";//保存的文件路径
		filePath_sm = Environment.getExternalStorageDirectory().getPath()+File.separator+"jylocation/"+portraitsmfilename+"_sm.jpg";//保存的文件路径
		tempifilepath = Environment.getExternalStorageDirectory().getPath()+File.separator+"jylocation"+File.separator+"temp"+File.separator+portraitsmfilename+".jpg";//保存的文件路径
		YLog.i(tag,"filepath:"+tempifilepath);
		ifile=new File(tempifilepath);
		// Any stale file is removed and an empty one created, so the camera and the crop always
		// have a file to write into.
		if(ifile.exists())
			ifile.delete();
		if(!ifile.getParentFile().exists())
			ifile.getParentFile().mkdirs();
		if(!ifile.exists()){
			try {
				ifile.createNewFile();
			} catch (IOException e) {
				if(YLog.canlog)
					e.printStackTrace();
			}
		}

		// Kept as the crop output target; because it is set here, the BIGCROP result branch
		// normally reads this file.
		imageUri=Uri.fromFile(ifile);

		OSSClient.setApplicationContext(getApplicationContext());
		sampleBucket = new OSSBucket("zwwlanxin");
		init(this);

	}

	private void init(final Activity activity){
		iv=(ImageView)findViewById(R.id.ivViewpic);
		rlRoot=(RelativeLayout)findViewById(R.id.rlRoot);
		btn_select=(Button)findViewById(R.id.btn_selectpic);
		tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		btn_camara=(Button)findViewById(R.id.btn_docamara);
		btnUploadImage=(Button)findViewById(R.id.uploadImage);
		btnUploadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				YLog.i("savePicSucc :",String.valueOf(savePic));
				if(savePic){
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				}else{
					Toast.makeText(ActivitySetHeader.this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
			}
		});

		iv.setOnClickListener(ActivitySetHeader.this);
		btn_select.setOnClickListener(ActivitySetHeader.this);
		btn_camara.setOnClickListener(ActivitySetHeader.this);
		progressDialog = new ProgressDialog(ActivitySetHeader.this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		 imgprogressBar1=(ProgressBar)findViewById(R.id.progressBaross1);
		 imgprogressBar2=(ProgressBar)findViewById(R.id.progressBaross2);
		uploadImageResult = (TextView) findViewById(R.id.uploadImageResult);
		int ivtop=iv.getTop();
		// The picture is sized to the shorter screen side, kept square; for 1080 by 1920 ivsize is
		// 1080, ivsizesm 1026, and the margin is (1080 - 1026) / 2 = 27.
		int screemH=BaseTools.getWindowHeigh(this);//window height
		int screemW=BaseTools.getWindowWidth(this);//window width 
		int ivsize=screemW;
		if(screemH<screemW){
			ivsize=screemH;
		}
		int ivsizesm=(int) (ivsize*0.95);
		int margin=(ivsize-ivsizesm)/2;
		RelativeLayout.LayoutParams ivlayoutparams=new  RelativeLayout.LayoutParams(ivsize,ivsize);
		ivlayoutparams.addRule(RelativeLayout.BELOW,R.id.rlHead);
		// Top margin is the view's current top plus 60, with 200 kept free below.
		ivlayoutparams.setMargins(margin, ivtop+60, margin, 200);
		iv.setLayoutParams(ivlayoutparams);
	}

	@Override
	public void onClick(View v) {
		Log.i("onClick vid", String.valueOf(v.getId()));
		if(v.equals(iv)){

		}else if(v.equals(btn_select)){ 
			Log.i("onClick", "btn_select");
			Intent intent=new Intent(Intent.ACTION_PICK, null);  
			// Upload stays disabled until setPicToView has saved both scaled files.
			btnUploadImage.setEnabled(false);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
			// The pick result comes back under TO_UPLOAD_FILE and goes on to the large crop.
			startActivityForResult(intent,TO_UPLOAD_FILE);  
		}
		if(v.equals(btn_camara)){
			btnUploadImage.setEnabled(false);
			Log.i("onClick", "btn_camara");
			Intent intent_camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its photo into the same temp file that the crop later overwrites.
			intent_camara.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ifile));			
			startActivityForResult(intent_camara, 2);
		}
	}
	/**
	 * 更新上传进度
	 * @param objectKey 头像地址
	 * @param current 
	 * @param total
	 * @param handler
	 */
	private static void updateBar(final String objectKey, final int current, final int total,Handler handler) {
		// Message what is left at 0; ProgressHandler reads only the bundle keys set below.
		Message msg =new Message();
		Bundle b = new Bundle();
		b.putString("objectKey", objectKey);
		b.putInt("current", current);
		b.putInt("total", total);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Uploads one local file to the user's folder in the bucket, showing progress on prober; the
	 * key name depends on whether the path contains "_sm.", e.g. ".../abc_sm.jpg" becomes
	 * userappfiles/userfiles/<user>/portrait_sm.jpg.
	 */
	private void OSS_UploadFile(String uppath,ProgressBar prober) {
		try{
			imgprogressBar1.setVisibility(View.VISIBLE);
			JY_11dwApplication app=(JY_11dwApplication)getApplication();
			String filename="portrait.jpg";
			if(uppath.contains("_sm.")){
				filename="portrait_sm.jpg";
			}
			uploadfilename="userappfiles/userfiles/"+app.getCurrentUsername()+"/"+filename;
			// Registered before the thread starts so progress messages for this key can find their
			// bar.
			mapBarAndObject.put(uploadfilename, prober);
			Thread loadThread=new Thread(){
				public void run() {
					// The generator is set again on each upload; the bucket calls it for each
					// request it signs.
					sampleBucket.setBucketTokenGen(new TokenGenerator() {
						@Override
						public String generateToken(String httpMethod,
								String md5, String type, String date,
								String ossHeaders, String resource) {
							// Request fields are joined by newlines, with the OSS headers and
							// resource appended directly.
							String content=httpMethod+ "\n" + md5 + "\n" + type + "\n"
									+ date + "\n" + ossHeaders
									+ resource;
							String result="";
							String toConvertAndSignData="";
							JY_11dwApplication app=(JY_11dwApplication)getApplication();
							try {
								JSONObject obj=new JSONObject();
								obj.put("username", app.getCurrentUsername());// username
								obj.put("membername", app.getCurrentUsername());//membername
								obj.put("content", content);

								// If building the JSON throws, an empty string is posted instead.
								toConvertAndSignData = obj.toString();
							} catch (Exception e) {
							}
							result=new HttpClientUti(ActivitySetHeader.this).Post(toConvertAndSignData, osstokenurl,app);
							YLog.i(tag, "generateToken: received");
							return result;
						
						}
					});

					// Created on this worker thread, and the upload itself then runs in the
					// background through the SDK.
					OSSFile  ossFile = new OSSFile(sampleBucket,uploadfilename);
					ossFile.setUploadFilePath(uppath,".jpg");	  //文件路径
					ossFile.enableUploadCheckMd5sum();
					ossFile.uploadInBackground(new SaveCallback() {
						@Override
						public void onSuccess(String objectKey) {

							// The small file goes first; its success chains the other file through
							// message 300.
							if(uppath.contains("_sm.")){//上传小图片 后 再上传大图片
								handler.sendMessage(Message.obtain(handler, 300, objectKey));
							}else{//两张图片均上传完成
								handler.sendMessage(Message.obtain(handler, 500, objectKey));
							}

						}

						@Override
						public void onProgress(String objectKey, int byteCount,
								int totalSize) {
							// Progress goes through progressHandler so the bar is updated on the
							// handler's thread.
							updateBar (objectKey, byteCount, totalSize,progressHandler);
						}

						@Override
						public void onFailure(String objectKey, OSSException ossException) {
							YLog.i(tag, "ossException:"+ossException.toString());
							handler.sendMessage(Message.obtain(handler, 400, ossException));
						}
					});
				}
			};
			loadThread.start();//启动线程
		}catch(Exception ex){
			if(YLog.canlog)
				ex.printStackTrace();
		}


	}

	/**
	 * Turns byte counts into a percent for the bar mapped to the object key; for 512 of 2048 bytes
	 * it sets 100 * 0.25 = 25.
	 */
	class ProgressHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			int currentSize = b.getInt("current");
			int  totalSize= b.getInt("total");
			String key = b.getString("objectKey");
			ProgressBar bar=mapBarAndObject.get(key);
			Log.i(TAG, "key:"+key);
			bar.setProgress((int) (100*(1.0*(currentSize ) /totalSize)));
		}
	}

	/**
	 * Shows a toast made from the "operation" and "objectKey" bundle values followed by a success
	 * word.
	 */
	class SucessHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String oper = b.getString("operation");
			String key = b.getString("objectKey");
			super.handleMessage(msg);
			Toast.makeText(ActivitySetHeader.this.getApplicationContext(), oper+key+"成功!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message) {

		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj =  message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {

		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1= uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {

		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1= fileSize;
		handler.sendMessage(msg);
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		switch (requestCode) {  
		case TO_UPLOAD_FILE:  
			if(data!=null){
				// The picked image goes to the large crop, which saves into imageUri.
				startPhotoZoom( data.getData() ,BIGCROP);	
			}
			break;  
		case 2:
			// The photo is used only when the camera reported success and the temp file exists.
			if(resultCode==RESULT_OK&&ifile!=null&&ifile.exists()){
				startPhotoZoom(   Uri.fromFile(ifile), BIGCROP);
			}else{
				Toast.makeText(getApplicationContext(), "case 2:图片文件不存在! ", Toast.LENGTH_LONG).show();
			}
			break;
		case SMALLCROP:
			if (data != null)  {
				// Kept in a field because setPicToView reads the returned bitmap from it.
				picdata=data;
				setPicToView(SMALLCROP);
			}
			break;
		case BIGCROP:
			// imageUri is set in onCreate, so this branch decodes the cropped file; the intent's
			// data is used only when imageUri is null.
			if(imageUri!=null){
				setPicToView(BIGCROP);
			}else if (data != null)  {  
				try{
					imageUri=data.getData();
					YLog.i(tag, "imageUri:"+imageUri.toString());
					setPicToView(BIGCROP);
				}catch(Exception ex){
					if(YLog.canlog)
						ex.printStackTrace();
				}
			}  

			break;
		default:  
			break;  
		}  
		super.onActivityResult(requestCode, resultCode, data);  
	}  

	/**
	 * Opens the system crop screen with a 1:1 frame and 720 by 720 output; the result comes back
	 * under requestCode.
	 */
	public void startPhotoZoom(Uri uri,int requestCode) { 
		YLog.i(tag, "startPhotoZoom.uri"+uri);
		Intent intent = new Intent("com.android.camera.action.CROP");  
		try{
			// 中间剪切框比例为1：1
			intent.setDataAndType(uri,"image/*");   
			intent.putExtra("crop", "true");// 可裁剪   
			// aspectX aspectY 是宽高的比例    
			intent.putExtra("aspectX", 1);  
			intent.putExtra("aspectY", 1);  
			intent.putExtra("scale", true); 
			// outputX outputY 是裁剪图片宽高    
			intent.putExtra("outputX", 720);  
			intent.putExtra("outputY", 720);  
			// The large crop saves to the temp file as JPEG; any other request code gets the
			// bitmap back in the intent.
			if(requestCode==BIGCROP){
				intent.putExtra("return-data", false); 
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				YLog.i(tag, "startPhotoZoom imageUri:"+imageUri);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
			}else{
				intent.putExtra("return-data", true); 
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
			}
			intent.putExtra("noFaceDetection", true);   
		}catch(Exception ex){
			if(YLog.canlog)
				ex.printStackTrace();
		}
		// Runs even if setting extras threw, starting the crop with whatever extras were already
		// set.
		startActivityForResult(intent, requestCode); 
	}

	/**
	 * Returns null for a null uri, a missing file or data that does not decode, so callers only
	 * need to check for null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		Bitmap bitmap = null;
		if(uri==null){
			return bitmap;
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				try {
					// Closed in finally so the stream is released even when decoding throws.
					in.close();
				} catch (IOException e) {
					if(YLog.canlog)
						e.printStackTrace();
				}
			}
			if(bitmap == null){
				return null;
			}
			YLog.i("decodeUriAsBitmap", "decodeUriAsBitmap height:"+bitmap.getHeight());
		} catch (FileNotFoundException e) {
			if(YLog.canlog)
				e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Reads the file path from the media store DATA column of the first row the uri's query
	 * returns.
	 */
	private File uri2File(Uri uri){
		String[] proj={MediaStore.Images.Media.DATA};  
		Cursor actualimagecursor = getContentResolver().query(uri,proj,null,null,null);  
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);  
		File file = new File(img_path);  
		return file;
	}
	
	/**
	 * Loads the cropped bitmap by request code, writes a 70 by 70 copy to filePath and a 450 by
	 * 450 copy to filePath_sm, and shows the larger one.
	 */
	private void setPicToView(int requqestcode) {
		YLog.i(tag, "setPicToView.requqestcode:"+requqestcode);
		Bitmap photo = null;  
		if(requqestcode==SMALLCROP){
			Bundle extras = picdata.getExtras();  
			if (extras == null) { 
				Toast.makeText(getApplicationContext(), "获取图像失败", Toast.LENGTH_LONG).show();
				return;  
			}  
			photo = extras.getParcelable("data");  
		}else if(requqestcode==BIGCROP){
			photo=decodeUriAsBitmap(imageUri);
		}

		if(photo!=null){
			Bitmap header_sm=ImageUti.extractMiniThumb(photo, 450, 450,false);    //加载图片、号      
			Bitmap header=ImageUti.extractMiniThumb(photo, 70, 70,false);    //加载图片、号      
			savePic=FileUtils.saveBitmapFile(header, filePath);
			savePic_sm=FileUtils.saveBitmapFile(header_sm, filePath_sm);
			// Upload is enabled only when both files saved, since the upload chain sends both.
			if(savePic&&savePic_sm){
				iv.setImageBitmap(header_sm);  
				btnUploadImage.setEnabled(true);
			}else{
				Toast.makeText(getApplicationContext(), "保存图像失败", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
		}
	}  
}
