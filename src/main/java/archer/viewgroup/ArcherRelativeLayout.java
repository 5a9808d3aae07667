/*
 * Base layout for these views: converts a frame into RelativeLayout params holding left and top
 * margins, width and height. It records those four values in frame as {left, top, width, height}.
 * frame stays all zero until a getArcherLayoutParams variant is called.
 */
package archer.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jv.util.ViewUtility;

public class ArcherRelativeLayout extends RelativeLayout {
	public int[] frame = {0,0,0,0};
	
	public ArcherRelativeLayout(Context context) {
		super(context);
	}

	public ArcherRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArcherRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public LayoutParams getArcherLayoutParams(String[] frameRect) {
		
		// Parsing of the string frame is delegated to ViewUtility; frame then copies the resulting
		// margins and size.
		LayoutParams lp = ViewUtility.getRelativeLayoutParams(frameRect);
		frame = new int[]{lp.leftMargin,lp.topMargin,lp.width,lp.height};
		return lp;
		
	}
	
	public LayoutParams getArcherLayoutParams(float[] frameRectFloat) {
		
		// Each value is rounded to the nearest int. For example, {10.4, 2.5, 99.6, 40} gives
		// margins 10 and 3 and a size of 100 by 40.
		int marginLeft = Math.round(frameRectFloat[0]);
		int marginTop = Math.round(frameRectFloat[1]);
		int width = Math.round(frameRectFloat[2]);
		int height = Math.round(frameRectFloat[3]);
		LayoutParams lp = new LayoutParams(width, height);
		lp.leftMargin = marginLeft;
		lp.topMargin = marginTop;
		frame = new int[]{lp.leftMargin,lp.topMargin,lp.width,lp.height};
		return lp;
	}
}
