/*
 * Drives a LinearLayout title bar with a centre title, a subtitle and left and right icon labels
 * declared in its inflated XML. Each constructor loads the icon font from assets, and the child
 * views are looked up in onFinishInflate. Until inflation finishes, or when the bar is built in
 * code without those children, every setter does nothing and the getters return null. Icon text
 * setters make the icon visible, apply the loaded font and pass the text through
 * JVUtility.iconFontTransfer before display.
 */
package extra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.component.R;

import jv.util.JVUtility;

public class TitleViewWithIconFont extends LinearLayout{

    TextView mTextView;
    IconFontTextView mLeftIcon;
    IconFontTextView mRightIcon;
    TextView mSubTextView;
    Typeface typeFace;
    public TitleViewWithIconFont(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TitleViewWithIconFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleViewWithIconFont(Context context) {
        super(context);
        init(context, null);

    }

    private void init(Context cx, AttributeSet attrs) {
        // A new Typeface is loaded from the asset for every instance; it is applied only by the
        // icon text setters, never to the centre title or subtitle.
        typeFace=Typeface.createFromAsset(getResources().getAssets(), "iconfont/iconfont-framework.ttf");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLeftIcon = (IconFontTextView) findViewById(R.id.title_left_icon);
        mRightIcon = (IconFontTextView) findViewById(R.id.title_right_icon);
        mTextView = (TextView) findViewById(R.id.title_center);
        mSubTextView=(TextView) findViewById(R.id.sub_title_center);
    }

    /**
     * 设置左图标
     */
    public void setLeftIconText(String text){
        if (mLeftIcon != null){
            mLeftIcon.setVisibility(VISIBLE);
            mLeftIcon.setTypeface(typeFace);
            mLeftIcon.setText(JVUtility.iconFontTransfer(text));
        }
    }

    public void setLeftIconColor(String color){
        // Only strings containing '#' reach Color.parseColor: "#FF0000" is applied, while a name
        // such as "red" is ignored even though parseColor would accept it, and a malformed value
        // like "#GG" still makes parseColor throw IllegalArgumentException.
        if (color != null && color.contains("#") && mLeftIcon != null){
            mLeftIcon.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * 设置左边icon的大小
     */
    public void setLeftIconSize(int size){
            // setTextSize(int) uses scaled pixels; unlike setLeftIconText, this shows the icon
            // without applying the icon font.
            if (mLeftIcon != null){
                mLeftIcon.setTextSize(size);
                mLeftIcon.setVisibility(VISIBLE);
            }
    }

    /**
     * 设置右边图标
     */
    public void setRightIconText(String text){
        if (mRightIcon != null){
            mRightIcon.setVisibility(VISIBLE);
            mRightIcon.setTypeface(typeFace);
            mRightIcon.setText(JVUtility.iconFontTransfer(text));
        }
    }

    public void setSubTitle(String title){
        if(mSubTextView!=null){
            mSubTextView.setVisibility(VISIBLE);
            mSubTextView.setText(title);
        }
    }

    public void setSubTextViewColor(String color){
        // Uses the same '#' filter as the icon color setters, so named colors are ignored.
        if (color != null && color.contains("#") && mSubTextView != null){
            mSubTextView.setTextColor(Color.parseColor(color));
        }
    }

    public void setSubTextViewSize(int size){
        // Does not change visibility; only setSubTitle makes the subtitle visible.
        if(mSubTextView!=null){
            mSubTextView.setTextSize(size);
        }
    }

    /**
     * 设置右图标颜色
     */
    public void setRightIconColor(String color){
        if (color != null && color.contains("#") && mRightIcon != null){
            mRightIcon.setTextColor(Color.parseColor(color));
        }

    }

    /**
     * 设置右边icon的大小
     */
    public void setRightIconSize(int size){
        if (mRightIcon != null){
            mRightIcon.setTextSize(size);
            mRightIcon.setVisibility(VISIBLE);
        }

    }


    public void setCenterText(String title){
        // Sets only the text, leaving visibility and typeface as they are.
        if(mTextView!=null){
            mTextView.setText(title);
        }
    }

    public void setCenterTextColor(String color){
        if (color != null && color.contains("#") && mTextView != null){
            mTextView.setTextColor(Color.parseColor(color));
        }

    }

    public void setCenterTextSize(int size){
        if(mTextView!=null){
            mTextView.setTextSize(size);
        }
    }

    public IconFontTextView getLeftIcon(){
        return mLeftIcon;
    }

    public IconFontTextView getRightIcon(){
        return mRightIcon;
    }

    public TextView getTextView(){
        return mTextView;
    }

}
