/*
 * Lets the user take a camera photo, crop it to a 720x720 square, and save two scaled copies, one
 * of which is then shown. The camera button sends the camera to a fixed temp file (request 2).
 * That file is cropped with BIGCROP, and setPicToView decodes the result from imageUri, scales it
 * to 450 and 70 pixels, and writes both files. A gallery result (request 1) also goes into the
 * BIGCROP crop, and a SMALLCROP result supplies its bitmap in the returned extras. The upload
 * button is disabled when a capture starts and is enabled again only after both files are saved.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.BaseTools;
import com.valrerex.Utility.FileUtils;
import com.valrerex.Utility.ImageUti;
import com.valrerex.Utility.UploadUtil;
import com.valrerex.Utility.YLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * @desc 自定义上传文件
 * 
 */
public class ActivityViewSharePhoto extends Activity implements
		View.OnClickListener ,UploadUtil.OnUploadProcessListener {
	
	/** 提交按钮 **/
	Button btnUploadImage;
	/**
	 * Built once from ConfigSettings.TCP_HOST on port 5110.
	 */
	private final static String osstokenurl = "http://" + ConfigSettings.TCP_HOST + ":5110/osstoken";
	private ImageView iv = null;
	/** 拍照和图库 **/
	Button  btn_camara;
	/** 图片的文件路径 **/
	private String tp = null;
	//大小图
	private boolean savePic=false,savePic_sm=false;
	//大小图路径
	private String filePath = "/sdcard/jylocation/pic/setHeader.jpg",filePath_sm="/sdcard/jylocation/pic/setHeader_sm.jpg";
	//文件上传部分
	private static final String TAG = "uploadImage";
	private ProgressDialog progressDialog;// 上传或下载进度条
	/**
	 * Message 500 closes the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 500:
					finish();
					break;				
			}
			super.handleMessage(msg);
		}

	};

	RelativeLayout rlRoot;//接收touch事件的布局
	TextView tvAppname;//标题栏应用程序名称
	private PopupWindowUti pop;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_share_photo);
		pop=new PopupWindowUti(ActivityViewSharePhoto.this);
		
		//大小图文件路径
		filePath = Environment.getExternalStorageDirectory().getPath()+File.separator+"jylocation/jysetuserheader.jpg";
		// Both paths are reset under the external storage root, replacing the field defaults.
		// setPicToView writes to them.
		filePath_sm = Environment.getExternalStorageDirectory().getPath()+File.separator+"jylocation/jysetuserheader_sm.jpg";
		// 初始化数据
		init(this);
	}

	/**
	 * A fresh random name for each activity instance.
	 */
	String camaraFilename = UUID.randomUUID().toString();
	/**
	 * @desc 初始化各输入框
	 */
	private void init(Activity obj) {
		iv = (ImageView) findViewById(R.id.ivViewpic);
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btn_camara = (Button) findViewById(R.id.btn_docamara);
		btnUploadImage = (Button) findViewById(R.id.uploadImage);
		btnUploadImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		iv.setOnClickListener(this);
		btn_camara.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);//上传进度对话框
		
		
		// This is read in onCreate before layout, when a view's top is normally 0, so the top
		// margin comes out near 60.
		int ivtop=iv.getTop();
		int screemH=BaseTools.getWindowHeigh(this);
		int screemW=BaseTools.getWindowWidth(this);
		int ivsize=screemW;
		// The shorter screen side is used. For example, 1080x1920 gives 1080.
		if(screemH<screemW){
			ivsize=screemH;
		}
		// The picture is a square of 95% of the shorter screen side, with side margins of half
		// of the remaining 5%; for 1080 wide, (1080-1026)/2 = 27 px.
		int ivsizesm=(int)(ivsize*0.95),couldbechangMargin=(ivsize-ivsizesm)/2;
		RelativeLayout.LayoutParams  ivlayoutparams=new RelativeLayout.LayoutParams(ivsizesm, ivsizesm);
		ivlayoutparams.addRule(RelativeLayout.BELOW,R.id.rlHead);
		// The picture sits below the header view, with equal side margins and 200 px below.
		ivlayoutparams.setMargins(couldbechangMargin,ivtop+60,couldbechangMargin, 200);
		iv.setLayoutParams(ivlayoutparams);
		
	}	
	
	/**
	 * @desc 根据id执行不同的操作
	 */
	public void onClick(View v) {
		Log.i("onClick vid", String.valueOf(v.getId()));
		if (v.equals(iv)) //头像
		{
		} 
		else if(v.equals(btn_camara))
		{
			// Upload stays disabled until setPicToView saves a new pair of images.
			btnUploadImage.setEnabled(false);
			Log.i("onClick","btn_camara");
			Intent intent_camara = new Intent("android.media.action.IMAGE_CAPTURE");
			String filepath=Environment.getExternalStorageDirectory().getPath()
					+File.separator+"jylocation"+File.separator+"temp"+File.separator+"anxinheaderimgtemp.jpg";
			YLog.i(tag, "filepath:"+filepath);
			File ifile=new File(filepath);
			// Any earlier capture is deleted and missing folders are created, so the camera writes
			// into a fresh file.
			if(ifile.exists()){
				ifile.delete();
			}
			if(!ifile.getParentFile().exists()){
				ifile.getParentFile().mkdirs();
			}
			if(!ifile.exists()){
				try {
					ifile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The camera writes the full image to this file, and the result comes back as request
			// code 2, which case 2 rebuilds from the same path.
			intent_camara.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ifile));
			startActivityForResult(intent_camara, 2); // 采用ForResult打开
		
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// 上传中，不用做什么
		
	}

	@Override
	public void initUpload(int fileSize) {
	}

	/**
	 * Holds the SMALLCROP result for setPicToView to read the bitmap from.
	 */
	Intent picdata=null;
	
	Uri imageUri=null;
	
	/**
	 * These values double as request codes, and 30 and 3 differ from 1 (gallery) and 2 (camera) so
	 * the switch can tell each step apart.
	 */
	final int BIGCROP=30,SMALLCROP=3;				//大小图剪切标志
	private String tag="ActivitySetHeader";
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
			// Request codes: 1 is a gallery pick, 2 is the camera, then the crop steps; resultCode
			// is checked only for the camera, so a cancelled capture starts no crop.
			switch (requestCode) {
			case 1:
				//截图跳转
				startPhotoZoom(data.getData(),BIGCROP);
				break;
			case 2:	
				File imgfile=new File(Environment.getExternalStorageDirectory().getPath()
						+File.separator+"jylocation"+File.separator+"temp"+File.separator+"anxinheaderimgtemp.jpg");
				if(resultCode != RESULT_OK){
					break;
				}
				if(imgfile.exists()){
					Uri imageUri_s =Uri.fromFile(imgfile);
					startPhotoZoom(imageUri_s,BIGCROP);		
				}else{
					Toast.makeText(getApplicationContext(), "case 2:图片文件不存在! ", Toast.LENGTH_LONG).show();
				}
				break;
			case SMALLCROP:
				if(data != null)
				{
					picdata = data;
					setPicToView(SMALLCROP);
				}	
				break;
			case BIGCROP:
				// When no output Uri was set before the crop, the Uri the cropper returns is kept
				// in imageUri and later decoded from there.
				if(imageUri==null){
					if(data == null){
						break;
					}
					imageUri=data.getData();
				}
				setPicToView(BIGCROP);//写到jysetuserheader.jpg
			default:
				break;
			}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 启动剪切图片程序
	 * @param uri
	 * @param requestCode
	 * @desc 3代表小图剪切，30代表大图剪切
	 * 
	 * uri是数据的地址用来录入
	 */
	public void startPhotoZoom(Uri uri,int requestCode) {

		YLog.i(tag, "startPhotoZoom.uri"+uri);
		// The crop asks for a 1:1 area scaled to a 720x720 output.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");//数据的地址以及类型
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		//aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("outputX", 720);
		intent.putExtra("outputY", 720);
		// outputX outputY 是剪裁图片的宽高
		//return-data为true时，直接返回bitmap
		//为false则会将图片保存到本地再返回uri
		if(requestCode == BIGCROP){
			// BIGCROP writes the result to imageUri and returns no bitmap. Other codes return the
			// bitmap in the "data" extra, which SMALLCROP reads.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			YLog.i(tag, "imageUri:"+imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		}else{
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		}
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Opens the Uri through the content resolver and closes the stream in finally, even if
	 * decoding throws. A missing file gives null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            // Any decode failure other than a missing file gives null.
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bitmap != null){
                YLog.i("decodeUriAsBitmap","decodeUriAsBitmap height:"+bitmap.getHeight());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
	
	/**
	 * Resolves a content Uri to a file path through the DATA column of the first row of a
	 * MediaStore query.
	 */
	private File uri2File(Uri uri){
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = getContentResolver().query(uri,proj,null,null,null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		File file = new File(img_path);
		return file;
	}
	
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param requqestcode
	 */
	private void setPicToView(int requqestcode) {
		// SMALLCROP takes the bitmap from the crop extras, and BIGCROP decodes imageUri. Any other
		// code leaves photo null and ends at the failure toast.
		YLog.i(tag, "setPicToView.requqestcode:"+requqestcode);
		Bitmap photo=null;
		if(requqestcode==SMALLCROP){
			Bundle extras = picdata.getExtras();
			if(extras == null)
			{
				Toast.makeText(getApplicationContext(), "获取图像失败", Toast.LENGTH_LONG).show();
				return;
			}
			photo = extras.getParcelable("data");
		}else if(requqestcode==BIGCROP){
			photo=decodeUriAsBitmap(imageUri);
		}
		if(photo == null)
		{
			Toast.makeText(getApplicationContext(), "获取图像失败", Toast.LENGTH_LONG).show();
			return;
		}
		// header is the 450x450 image shown on screen and header_sm the 70x70 one; each goes to
		// the path whose name carries the other suffix.
		Bitmap header = ImageUti.extractMiniThumb(photo, 450, 450,false);
		// Both copies come from the same decoded photo, 450x450 and 70x70.
		Bitmap header_sm = ImageUti.extractMiniThumb(photo, 70, 70,false);
		
		//大图小图
		savePic = FileUtils.saveBitmapFile(header_sm, filePath);
		savePic_sm = FileUtils.saveBitmapFile(header, filePath_sm);
		
		//显示小图
		if(savePic && savePic_sm)
		{
			
			// The preview is shown and upload enabled only when both files were written.
			iv.setImageBitmap(header);
			btnUploadImage.setEnabled(true);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "保存图像失败", Toast.LENGTH_LONG).show();
		}

	}
}
