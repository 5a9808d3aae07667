/*
 * Builds a second-level menu view tree in code and provides a character XOR helper. The Context
 * constructor creates a padded, clickable RelativeLayout and adds three children in order: a
 * shadow view drawn from a nine-patch image on the class path, a fixed-width vertical LinearLayout
 * for items, and a SecondMenuItemView filling the container. Later children draw above earlier
 * ones. The public fields expose these views to callers, and the no-argument constructor leaves
 * them all null.
 */
package com.pingan.anydoor.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.nativeui.plugin.secondmenu.SecondMenuBitmapLoader;
import com.pingan.anydoor.nativeui.plugin.secondmenu.SecondMenuItemView;

import java.io.IOException;
import java.io.InputStream;

public class SecondMenuView
{
    private static final String TAG = "SecondMenuView";
	public RelativeLayout container;
	public LinearLayout itemsLayout;
	public View shadowView;
	public SecondMenuItemView itemView;
    public RelativeLayout getContainer(){
        return container;
    }
	
	public SecondMenuView(final Context context)
	{
        init(context);
	}

	public SecondMenuView()
	{
	}

	// 初始化View
	@TargetApi(16)
    private void init(final Context context)
	{
		InputStream is = null;
		// Wraps its content and is padded on every side by rym_secondMenu_edge; being clickable,
		// it consumes touches instead of passing them to views behind it.
		this.container = new RelativeLayout(context);
		ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.container.setClickable(true);
		int padding = (int)(JarResources.getResources()
				.getDimension(R.dimen.rym_secondMenu_edge));
		this.container.setPadding(padding, padding, padding, padding);
		this.container.setLayoutParams(containerParams);
		this.shadowView = new View(context);
		ViewGroup.LayoutParams shadowViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		try
		{
			is = this.getClass().getResourceAsStream(
					"/res/drawable/rym_shadow.9.png");
			if (is != null)
			{
				Bitmap srcBitmap = SecondMenuBitmapLoader.decodeBitmap(is);
				if (srcBitmap != null)
				{
					// The chunk is null unless the bitmap carries compiled nine-patch data, and in
					// that case no background is set.
					byte[] chunk = srcBitmap.getNinePatchChunk();
					if (chunk != null)
					{
						NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(
								srcBitmap, chunk, new Rect(), null);
						// setBackground exists only from API 16; earlier versions need
						// setBackgroundDrawable.
						if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
							this.shadowView.setBackgroundDrawable(ninePatchDrawable); 
						}else{
							this.shadowView.setBackground(ninePatchDrawable);
						}
						

					}
				}
				
				
			}
			// Runs even when no image was loaded, but is skipped if an exception is thrown above,
			// leaving the shadow without these layout params.
			this.shadowView.setLayoutParams(shadowViewParams);
		}
		catch (Exception e)
		{
			HFLogger.e(TAG,e);
		}
		finally
		{
			// Once the stream is opened, it is closed whether decoding succeeded or not.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
                    HFLogger.e(TAG,e);
				}
			}
		}
		this.itemsLayout = new LinearLayout(context);
		// Fixed width from rym_secondMenu_item_width, height wrapping the items.
		ViewGroup.LayoutParams itemsLayoutParams = new ViewGroup.LayoutParams(
				(int)JarResources.getResources().getDimension(
						R.dimen.rym_secondMenu_item_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.itemsLayout.setOrientation(LinearLayout.VERTICAL);
		this.itemsLayout.setBackgroundColor(Color.parseColor("#00ff00"));
		this.itemsLayout.setLayoutParams(itemsLayoutParams);
		this.itemView = new SecondMenuItemView(context);
        ViewGroup.LayoutParams itemViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.itemView.setLayoutParams(itemViewParams);

		this.container.addView(this.shadowView);
		this.container.addView(this.itemsLayout);
		this.container.addView(this.itemView);
	}
	
	/**
	 * XORs each char with KEY (7), so applying it twice returns the input; for example 'a' (97)
	 * becomes 'f' (102). Null input gives null, and the lock is the class, shared with encrypt.
	 */
	public static synchronized String xorCrypt(String input) {
		if (input != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < input.length(); i++) {
				sb.append((char) (input.charAt(i) ^ KEY));
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Same transformation as xorCrypt.
	 */
	private static synchronized String encrypt(String data) {
		if (data != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < data.length(); i++) {
				sb.append(((char) (data.charAt(i) ^ KEY)));
			}
			return sb.toString();
		}
		return null;
	}
	
	private static final int KEY = 7;
}
