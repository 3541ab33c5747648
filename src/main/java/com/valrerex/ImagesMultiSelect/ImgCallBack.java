package com.valrerex.ImagesMultiSelect;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Implemented by callers that want a loaded bitmap delivered together with the view that should
 * show it.
 */
public interface ImgCallBack {
    /**
     *  回调接口
     * @param image 图片控件
     * @param path  图片位图
     */
    public void resultImgCall(ImageView image,Bitmap path);
}
