/*
 * Renders text with GlobalApp.iconFont and can overlay a small bitmap near its top-right corner.
 * initRightTipDot measures the bitmap and enlarges each padding by half its size. showRightTopDot
 * loads the bitmap and sets a flag bit, onDraw paints the bitmap after the text while that bit is
 * set, and dismissRightTopDot clears the bit. Call initRightTipDot first, since the stored bitmap
 * size feeds the draw offsets and is zero until then.
 */
package extra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.garrira.android.common.component.GlobalApp;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

public class IconFontTextView extends FontTextView {

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontTextView(Context context) {
        super(context);
    }

    @Override
    protected void innerInit() {
        // Turned off before super.innerInit so the size hook is not fired during construction.
        setAutoFontChange(false);
        super.innerInit();
        setTypeface(GlobalApp.iconFont);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((mDotFlag & FLAT_DOT_RIGHT_TOP) == FLAT_DOT_RIGHT_TOP && mRightTopBm != null) {
            // With width 100, left padding 20 and a 16x16 bitmap, the dot is drawn at x 72, y 8.
            canvas.drawBitmap(mRightTopBm, getWidth() - getPaddingLeft() - widthBm / 2, heightBm / 2, null);
        }
    }

    private static final int FLAT_DOT_RIGHT_TOP = 0x2;
    private int mDotFlag;
    private int heightBm;
    private int widthBm;
    private Bitmap mRightTopBm;

    /**
     * 在text的右上方显示提示红点，通过padding调整提示点处于控件内部或外部
     *
     * @param resid 提示点资源id
     */
    public void initRightTipDot(int resid) {
        Bitmap bm = NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), resid);
        // Only the size is kept; this decoded bitmap is not the one drawn.
        widthBm = bm.getWidth();
        heightBm = bm.getHeight();
        // 向外padding一半的距离
        this.setPadding(this.getPaddingLeft() + widthBm / 2, this.getPaddingTop() + heightBm / 2, this.getPaddingRight() + widthBm / 2, this.getPaddingBottom() + heightBm / 2);
    }

    public void showRightTopDot(int resid) {
        if (mRightTopBm == null) {
            // Decoded once; a later call with another resid keeps the first bitmap.
            mRightTopBm = NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), resid);
        }
        mDotFlag |= FLAT_DOT_RIGHT_TOP;
        invalidate();
    }

    public void dismissRightTopDot() {
        mDotFlag &= ~FLAT_DOT_RIGHT_TOP;
        invalidate();
    }

    public boolean isRightTopDotShowing() {
        return ((mDotFlag & FLAT_DOT_RIGHT_TOP) == FLAT_DOT_RIGHT_TOP);
    }


}
