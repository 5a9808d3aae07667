/*
 * Plays a one-off shake animation that marks a plugin tile as having new status, and later undoes
 * it. animateNewStatus scans the grid's children and picks the first on-screen tile whose uid
 * NewStatusAnimManager still lists. It adds a PluginStatusView overlay to the same parent, shakes
 * it and records the shown state on a worker thread. The manager's animation flag is set here and
 * reset by clearStatusAnimation, so the two calls must be paired. The overlay is appended as the
 * parent's last child, which is where clearStatusAnimation looks for it.
 */
package com.pingan.anydoor.nativeui.plugin.Anima;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.Anim.ControlAnimaManager;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.module.plugin.NewStatusAnimManager;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.nativeui.home.CenterPluginViewHolder;
import com.pingan.anydoor.nativeui.plugin.PluginStatusView;

public final class PluginStatusAnimator {
	
	public static void animateNewStatus(final int location, CenterPluginViewHolder vh, ViewGroup parent, Scroller mScroller, int currentRow, int cellHeight, int defaultBgColor){
		
		if(parent == null){
			return;
		}
		// Checked before any view work: if ControlAnimaManager disallows animations, nothing is
		// changed.
		if(!ControlAnimaManager.getInstance().shouldShowAnim(PAAnydoor.getInstance().getContext(), 0)){
			return;
		}
		
		// A set flag means an overlay is already showing, and an empty list means there is nothing
		// left to announce.
		if(NewStatusAnimManager.getInstance().isAnimPluginListEmpty() || NewStatusAnimManager.getInstance().getAnimFlag()){
			return;
		}
		
		// computeScrollOffset returns true while a scroll is still running, so tiles are not
		// measured while they move.
		if(mScroller != null && mScroller.computeScrollOffset()){
			return;
		}
		
			int screenWidth = CommonTools.getScreenWidth(PAAnydoor.getInstance().getContext());
			for(int i = 0;i < parent.getChildCount();i++){
				
				View v = parent.getChildAt(i);
				if(v == null){
					return;
				}
				
//				判断该view是否显示在屏幕中
				int [] location1 = new int [2];
				// On-screen position of the child. A child with a negative left lies past the left
				// edge and is skipped.
				v.getLocationOnScreen(location1);
				int left = location1[0];
//				根据左边坐标确定是否在屏幕内
				if(left >= 0){
//					判断View是在一屏还是二屏
					int right = left + v.getMeasuredWidth();
					// A tile cut by the right edge ends the whole scan rather than moving on to
					// the next child.
					if(right > screenWidth){
						return;
					}
					
					Object tag = v.getTag();
					if(tag == null){
						return;
					}
					PluginInfo info = (PluginInfo)tag;
					if(!NewStatusAnimManager.getInstance().isAnimPlugin(info.pluginUid)){
						continue;
					}
					
					// Circular tiles never shake; their uid is dropped from the list so they are
					// not checked again.
					if("Circular".equals(info.shape)){
						NewStatusAnimManager.getInstance().removeAnimPlugin(info.pluginUid);
						continue;
					}
					
					// Set before the overlay exists, so any later call returns at the flag check
					// until clearStatusAnimation resets it.
					NewStatusAnimManager.getInstance().setAnimFlag(true);
					NewStatusAnimManager.getInstance().setAnimText(info.pluginUid);
					
					PluginStatusView pluginView = new PluginStatusView(PAAnydoor.getInstance().getContext(), 1);
					ShakeAnimationSet shakeAnima = new ShakeAnimationSet(true, true);
					pluginView.setClipChildren(false);
					pluginView.setClipToPadding(false);
					
					HFLogger.i("new_status_anim", "新状态动画:"+info.pluginUid);
					if(location == 0){
						//中屏
						HFLogger.i("new_status_anim", "中屏");
						pluginView.setTag(info);
						
						int category_count = info.getCategoryCount();
						// The overlay spans the tile's categories: currentRow 150 with two
						// categories gives a width of 300.
						int pluginWidth = currentRow * category_count;
						// Extra height below the cell, taken as a fraction of cellHeight: with
						// cellHeight 200 it is 70 for one category and 85 otherwise. It is stored
						// as the anim state so createBackgroundDrawable and clearStatusAnimation
						// use the same value.
						int captionLabelHeightDiv = (int) (info.getCategoryCount() == 1
								? cellHeight * 0.35042736F
								: cellHeight * 0.42735043F);
						NewStatusAnimManager.getInstance().setAnimState(captionLabelHeightDiv);
						pluginView.setLayoutParams(new FrameLayout.LayoutParams(pluginWidth,cellHeight + NewStatusAnimManager.getInstance().getAnimState()));
						parent.addView(pluginView);

						if(vh != null){
							// setBackground needs API 16, so older devices get the plain colour
							// without the offset band.
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
								vh.setBackgroundColor(defaultBgColor);
							}else{
								vh.setBackground(createBackgroundDrawable(defaultBgColor, currentRow));
							}
						}
						
						PluginStatusView statusView = pluginView;
						// The tile shakes without posting events while the overlay's set posts
						// them, so the events fire once per animation.
						v.startAnimation(new ShakeAnimationSet(true, false));
						statusView.startAnimation(shakeAnima);
						
						// The uid is removed so the tile is not picked again.
						if(NewStatusAnimManager.getInstance().isAnimPlugin(info.pluginUid)){
							NewStatusAnimManager.getInstance().removeAnimPlugin(info.pluginUid);
						}
						
//						持久化抖动状态
						final PluginInfo infos = info;
						// The uid and version are saved off the calling thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								NewStatusAnimManager.getInstance().saveIconAnimState(infos.pluginUid, infos.pluginVersion);
							}
						}).start();
						
						return;
						
					}else if(location == 1){
						//右屏
						HFLogger.i("new_status_anim", "右屏");
						// The tile is snapshotted into a bitmap and shown in the overlay's icon
						// view while the real tile is hidden; clearStatusAnimation makes it
						// visible again for location 1.
						v.setDrawingCacheEnabled(true);  
						v.buildDrawingCache();  

//				        获取缓存bitmap
						Bitmap bitmap = createViewBitmap(v, v.getWidth(), v.getHeight(), 0.0f, 0.0f,defaultBgColor);
						if(bitmap != null){
							pluginView.iconView.layout(0, 0, v.getWidth(), v.getHeight());
							pluginView.iconView.setImageBitmap(bitmap);
							pluginView.addView(pluginView.iconView);
						}
						v.setDrawingCacheEnabled(false);
						v.setVisibility(View.INVISIBLE);

//						动画播放
						int category_count = info.getCategoryCount();
						int pluginWidth = currentRow * category_count;
						pluginView.setTag(info);
						// Here the overlay is currentRow tall, without the extra band used for the
						// middle screen.
						pluginView.setLayoutParams(new FrameLayout.LayoutParams(pluginWidth,currentRow));
						parent.addView(pluginView);
						
						pluginView.startAnimation(shakeAnima);
						
						final PluginInfo infos = info;
						new Thread(new Runnable() {
							@Override
							public void run() {
								NewStatusAnimManager.getInstance().saveIconAnimState(infos.pluginUid, infos.pluginVersion);
							}
						}).start();

                        // The uid is removed directly through the list returned by
                        // getAnimPluginList.
                        if(NewStatusAnimManager.getInstance().getAnimPluginList() != null){
                            if(NewStatusAnimManager.getInstance().getAnimPluginList().contains(info.pluginUid)){
								NewStatusAnimManager.getInstance().getAnimPluginList().remove(info.pluginUid);
                            }
                        }

						return;
						
					}
					return;
					
				}
			}
		
	}
	
	/**
	 * Draws v into a new ARGB_8888 bitmap of w+translationX by h+translationY, shifting the canvas
	 * so the offset lands at the origin. It returns null for a null view or a zero width or
	 * height. With the zero offsets used here, the bitmap is exactly the view's size.
	 */
	private static Bitmap createViewBitmap(View v,int w,int h,float translationX,float translationY, int color){

		Bitmap bitmap = null;
		if (v != null && w != 0 && h != 0) {
			bitmap = Bitmap.createBitmap((int)(w + translationX), (int)(h + translationY), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.translate(-translationX, -translationY);
			v.draw(canvas);
		}
        
        return bitmap;
	}
	
	/**
	 * Undoes animateNewStatus for the same location.
	 */
	public static void clearStatusAnimation(int location,CenterPluginViewHolder vh, ViewGroup parent, int defaultBgColor){
		if(NewStatusAnimManager.getInstance().getAnimFlag() && parent != null){
			for(int i = 0;i < parent.getChildCount();i++){
				View v = parent.getChildAt(i);
				if(v == null){
					continue;
				}
				v.clearAnimation();
				if(location == 1){
					v.setVisibility(View.VISIBLE);
				}
			}
			// The last child is taken as the overlay because animateNewStatus appends it; it is
			// removed only if it is a PluginStatusView.
			View statusView = parent.getChildAt(parent.getChildCount() -1);
			statusView.clearAnimation();

			statusView.setTag(null);
			statusView.setOnClickListener(null);
			statusView.removeCallbacks(null);
			if(statusView instanceof PluginStatusView){
				parent.removeView(statusView);
			}
		}
			
			// Reset whether or not an overlay was found, which lets animateNewStatus run again.
			NewStatusAnimManager.getInstance().setAnimFlag(false);
			NewStatusAnimManager.getInstance().setAnimText("");

		if(location == 0){

			// Zeroing the anim state drops the extra band added to the middle-screen overlay's
			// height.
			NewStatusAnimManager.getInstance().setAnimState(0);
			vh.setBackgroundColor(defaultBgColor);
		}
	}
	
	/**
	 * Builds a bitmap as wide as the screen and animState+dimension tall, painting color only over
	 * the lower dimension pixels. For example, animState 70 and dimension 150 give a 220-pixel
	 * bitmap painted from y 70 to 220, with the top band left unpainted.
	 */
	private static Drawable createBackgroundDrawable(int color, int dimension) {
		Bitmap bmpOutput;
		Paint mPaint = new Paint();
		mPaint.setColor(color);

		int screenWidth = CommonTools.getScreenWidth(PAAnydoor.getInstance().getContext());
		bmpOutput = Bitmap.createBitmap(screenWidth, NewStatusAnimManager.getInstance().getAnimState() + dimension, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpOutput);
		canvas.drawRect(new Rect(0, NewStatusAnimManager.getInstance().getAnimState(), screenWidth,
				NewStatusAnimManager.getInstance().getAnimState() + dimension), mPaint);
		return new BitmapDrawable(bmpOutput);
	}
}
