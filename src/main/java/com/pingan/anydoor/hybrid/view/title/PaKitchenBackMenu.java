/*
 * Draws a left-pointing chevron from two 4 px anti-aliased strokes. They run from the top-right
 * corner to the left midpoint and on to the bottom-right, inset 3 px at the top and left.
 */
package com.pingan.anydoor.hybrid.view.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PaKitchenBackMenu extends View {

	/**
	 * Static, so setColor only changes the stroke of views created afterwards; init copies the
	 * value into paint once.
	 */
	private static  int mColor = Color.parseColor("#333333");

	Paint paint = new Paint();

	public PaKitchenBackMenu(Context context) {
		super(context);
		init();
	}
	public PaKitchenBackMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PaKitchenBackMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(mColor);
		paint.setAntiAlias(true);
	}

	public static void setColor(int color){
		mColor = color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Path p = new Path();
		p.moveTo(getWidth(), 3f);  
		p.lineTo(3f, getHeight()/2);  
		p.lineTo(getWidth(), getHeight()); 
		
        // getHeight()/2 is integer division, so odd heights round the midpoint down.
        canvas.drawLine(getWidth(),3f,3f,getHeight()/2,paint);
        canvas.drawLine(3f,getHeight()/2,getWidth(),getHeight(),paint); 
	}
}
