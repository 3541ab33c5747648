/*
 * Opens the gallery picker on first creation, decodes the chosen image, and writes two scaled
 * copies under one random base name in jylocation on external storage. Only when both writes
 * succeed does it set result code 10 with the .jpg file Uri. It finishes in every case.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.valrerex.Utility.FileUtils;
import com.valrerex.Utility.ImageUti;

import java.io.File;
import java.util.UUID;

/**
 * 选图并裁剪,保存 jylocation/<name>.jpg(小) 与 <name>_sm.jpg(大),以结果码10返回 <name>.jpg 的Uri
 */
public class ActivityCropper extends Activity {
	private static final int PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped on re-creation, so a restored instance waits for the pending pick result instead
		// of opening a second picker.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			Bitmap photo = new ImageUti(this).getBitmapFromUri(data.getData());
			String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "jylocation/" + UUID.randomUUID().toString();
			if (photo != null && FileUtils.saveBitmapFile(ImageUti.extractMiniThumb(photo, 70, 70, false), path + ".jpg")
					&& FileUtils.saveBitmapFile(ImageUti.extractMiniThumb(photo, 450, 450, false), path + "_sm.jpg")) {
				// Callers must test for 10, not RESULT_OK. On cancel or failure no result is set,
				// so the caller sees RESULT_CANCELED.
				setResult(10, new Intent().setData(Uri.fromFile(new File(path + ".jpg"))));
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}
}
