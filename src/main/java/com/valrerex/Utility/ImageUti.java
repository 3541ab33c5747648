/*
 * Bitmap loading and shrinking. decodeFile reads a file with a sample size chosen from the target
 * size, and extractMiniThumb center-crops and scales an image. getimageOutbinary re-encodes as
 * JPEG at falling quality until the data fits a KB limit, and getimage decodes those bytes back.
 * Only getBitmapFromUri uses the stored Context.
 */
package com.valrerex.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUti {
	private Context context;

	public ImageUti(Context context) {
		this.context = context;
	}

	// 按接近w*h的尺寸载入图片
	public Bitmap convertPathToBitmap(String path, int w, int h) {
		return decodeFile(path, w, h);
	}

	public Bitmap getBitmapFromUri(Uri uri) {
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (Exception e) {
			YLog.e("ImageUti", "getBitmapFromUri:" + e.getMessage());
			return null;
		}
	}

	// 居中裁剪为正方形，再缩放为w*h
	public static Bitmap extractMiniThumb(Bitmap source, int w, int h, boolean recycle) {
		int side = Math.min(source.getWidth(), source.getHeight());
		// The offsets center the square: a 400x300 source gives a side of 300 and an x offset of
		// 50.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		Bitmap thumb = Bitmap.createScaledBitmap(square, w, h, true);
		// The source is recycled only on request and only when it is not the returned bitmap,
		// because createBitmap and createScaledBitmap may return the same object.
		if (recycle && thumb != source)
			source.recycle();
		return thumb;
	}

	public static Bitmap getimage(String path, int w, int h, int maxKB) {
		byte[] data = getimageOutbinary(path, w, h, maxKB);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	// 压缩为不超过maxKB的jpg数据
	public static byte[] getimageOutbinary(String path, int w, int h, int maxKB) {
		Bitmap bmp = decodeFile(path, w, h);
		if (bmp == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality goes 100, 90, down to 10 and stops there even if the data is still too large.
		// Size is counted in whole KB by integer division, so 1500 bytes counts as 1.
		while (out.size() / 1024 > maxKB && quality > 10) {
			out.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	private static Bitmap decodeFile(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image's dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The sample size is the larger of the width and height ratios, and at least 1: a
		// 4000x3000 file with w=800, h=800 gives max(5, 3) = 5. w and h must be positive.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
