/*
 * A TextView whose text-size changes all pass through setTextSize. That method converts the
 * requested size to pixels and, only when the result differs from the current size, calls the
 * onTextSizeChanged hook before applying it. Construction runs innerInit, which fires the hook
 * once with the starting size unless auto font change is off; subclasses override innerInit to set
 * that flag first.
 */
package extra.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontTextView extends TextView {

	private static int FONT_UNSET = 0;
	private static int FONT_LARGE = 1;
	private static int FONT_MIDDLE = 2;
	private static int FONT_SMALL = 3;

	private boolean mSwitchFontAfterSizeChanged = true;

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		innerInit();
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		innerInit();
	}

	public FontTextView(Context context) {
		super(context);
		innerInit();
	}

	public void setAutoFontChange(boolean isAuto) {
		mSwitchFontAfterSizeChanged = isAuto;
	}

	protected void innerInit() {
		if (mSwitchFontAfterSizeChanged) {
			onTextSizeChanged(0f, this.getTextSize());
		}
	}

	@Override
	public final void setTextSize(int unit, float size) {
		Context c = getContext();
		Resources r;
		if (c == null) {
			r = Resources.getSystem();
		} else {
			r = c.getResources();
		}

		float oldSize = getTextSize();
		// The display metrics do the conversion: 14sp at scaled density 2 becomes 28px, and if the
		// size is already 28px the call changes nothing.
		float newSize = TypedValue.applyDimension(unit, size,
				r.getDisplayMetrics());

		if (oldSize != newSize) {
			onTextSizeChanged(oldSize, newSize);
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		}
	}

	/**
	 * The base hook leaves mFontStyle at FONT_UNSET whatever sizes are passed.
	 */
	protected void onTextSizeChanged(float oldSize, float newSize) {
		int newstyle = FONT_UNSET;

		if (mFontStyle != newstyle) {
			mFontStyle = newstyle;
		}
	}

	int mFontStyle = FONT_UNSET;

	
}
