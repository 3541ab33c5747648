/*
 * Image view that pans with one finger and pinch-zooms with two by editing its own Matrix. Each
 * move event is appended to touchRecord, which ACTION_DOWN clears. A gesture with fewer than five
 * move events counts as a click. Zoom pivots on the centre given by setScreen_W and setScreen_H,
 * which is the top-left corner while they are unset.
 */
package com.valrerex.PrivateView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

// 可拖动、双指缩放的图片
public class DragImageView extends ImageView {
	public List<PointF> touchRecord = new ArrayList<PointF>();//本次触摸移动的轨迹
	private int screen_W, screen_H;
	private Matrix matrix = new Matrix();
	private PointF last = new PointF();
	private float lastDistance;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchRecord.clear();
			// Copies the current image matrix before switching to MATRIX scale type, so the
			// picture keeps its fitted position instead of jumping on the first touch.
			if (getScaleType() != ScaleType.MATRIX) {
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			touchRecord.add(new PointF(event.getX(), event.getY()));
			if (event.getPointerCount() > 1 && lastDistance > 0) {
				float d = distance(event);
				// The factor is the new finger spacing over the previous spacing. For example,
				// fingers moving from 200 px to 300 px apart scale the image by 1.5.
				matrix.postScale(d / lastDistance, d / lastDistance, screen_W / 2f, screen_H / 2f);
				lastDistance = d;
			} else {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			}
			last.set(event.getX(), event.getY());
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Rebases last on the remaining finger and zeroes lastDistance. The next move then
			// pans from there without a jump, and zoom waits for a new second finger.
			int other = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(other), event.getY(other));
			lastDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
			if (touchRecord.size() < 5)
				performClick();
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
