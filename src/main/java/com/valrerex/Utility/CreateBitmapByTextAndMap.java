/*
 * Draws a caption above a bitmap. createBitmap measures the text and makes an ARGB bitmap as wide
 * as the text plus 20 and as tall as the text height plus the image height. It centres the image
 * along the bottom and draws red text over a translucent yellow band at the top.
 */
package com.valrerex.Utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CreateBitmapByTextAndMap {
	private String Text;
	private int width = 350;
	private int height = 120;
	private int font_size = 36;
	private int padding_left = 20;
	private int padding_top = 30;
	private Bitmap bp;
	public CreateBitmapByTextAndMap(String text,Bitmap bp){
		this.Text = text;
		this.bp = bp;
	}
	/**
	 * Example: text 180 wide and 30 tall over a 40×50 image gives a 200×80 result. The image lands
	 * at x 80, y 30, and the band is 200×35. An image wider than the text gets a negative x and is
	 * cropped equally on both sides. The text is drawn at x 0 with its baseline at 30.
	 */
	public Bitmap createBitmap(){
		padding_left = 0;
		Paint painttext = new Paint();
		painttext.setAntiAlias(true);
		painttext.setColor(Color.RED);
		painttext.setTextSize(font_size); 
		Rect rect = new Rect();
		painttext.getTextBounds(Text, 0, Text.length(), rect);
		int w = rect.width() + 20;
		int h = rect.height();
		width = w ;
		height = h  + bp.getHeight();
		
		Bitmap basebitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 		
		Canvas c = new Canvas(basebitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setTextSize(font_size); 	
		
		int bmppadding_x =width/2-bp.getWidth()/2;
		int bmppadding_y = height -bp.getHeight(); 
		c.drawBitmap(bp, bmppadding_x,bmppadding_y, paint);
		Paint painrect = new Paint();
		RectF rectf = new RectF(0f, 0f,this.width, h+5);
		painrect.setColor(Color.YELLOW);
		painrect.setAlpha(100);
		c.drawRect(rectf,painrect );
		c.drawText(Text, padding_left, padding_top, paint);
		c.save(Canvas.ALL_SAVE_FLAG);
		c.restore();
		return basebitmap;
	}

}
