/*
 * Multi-select image picker. It queries MediaStore for every image file path, newest first, and
 * lists each with a checkbox and a thumbnail loaded off the UI thread. Taps toggle a path in
 * checked, capped at max. The OK button starts ActivityShareimg with checked under "files" and
 * finishes this screen.
 */
package com.valrerex.ImagesMultiSelect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.valrerex.ActivityShareimg;
import com.valrerex.R;
import com.valrerex.Utility.ImageUti;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册多选: 最多选 9-selected 张,确定后把路径列表 files 交回 ActivityShareimg
 */
public class ImgFileListActivity extends Activity implements ImgCallBack {
	private ArrayList<String> files = new ArrayList<String>();
	/**
	 * Selected paths, in tap order; this is the only selection state.
	 */
	private ArrayList<String> checked = new ArrayList<String>();
	private int max;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_file_list);
		// For example, selected 3 gives max 6. Selected 9 or more leaves max at 0 or below, so
		// every new tap hits the limit toast.
		max = 9 - getIntent().getIntExtra("selected", 0);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				files.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter = new BaseAdapter() {
			public int getCount() {
				return files.size();
			}

			public Object getItem(int position) {
				return files.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_img_file, parent, false);
				}
				String path = files.get(position);
				CheckBox cb = (CheckBox) convertView.findViewById(R.id.cbImgFile);
				cb.setText(new File(path).getName());
				// Set on every bind because a recycled convertView still shows the previous row's
				// check state.
				cb.setChecked(checked.contains(path));
				loadThumb((ImageView) convertView.findViewById(R.id.ivImgFile), path);
				return convertView;
			}
		};
		ListView lv = (ListView) findViewById(R.id.lvImgFiles);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = files.get(position);
				// Unchecking is allowed even at the limit, so a user can drop one picture and
				// choose another.
				if (checked.contains(path)) {
					checked.remove(path);
				} else if (checked.size() < max) {
					checked.add(path);
				} else {
					Toast.makeText(ImgFileListActivity.this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnImgFilesOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// When nothing was checked, an empty list is passed.
				bundle.putStringArrayList("files", checked);
				Intent intent = new Intent(ImgFileListActivity.this, ActivityShareimg.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	}

	//后台读取缩略图,经 ImgCallBack 显示
	private void loadThumb(final ImageView iv, final String path) {
		// The tag records which path the view currently shows. A recycled view gets a new tag, so
		// a slower thread for the old path is ignored when it finishes.
		iv.setTag(path);
		// Clears the previous row's bitmap while the new one decodes.
		iv.setImageBitmap(null);
		// Every bind starts its own thread and decodes the file again; nothing is cached.
		new Thread() {
			public void run() {
				final Bitmap bm = new ImageUti(ImgFileListActivity.this).convertPathToBitmap(path, 100, 100);
				runOnUiThread(new Runnable() {
					public void run() {
						if (path.equals(iv.getTag())) {
							resultImgCall(iv, bm);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void resultImgCall(ImageView image, Bitmap path) {
		image.setImageBitmap(path);
	}
}
