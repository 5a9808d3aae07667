/*
 * Title bar view that inflates its own layout into itself and exposes setters for the left button,
 * right button, right icon, title text, logo and background color. setTitleName shrinks a
 * bracketed suffix on two specific record titles, and setLeftBtnResource applies only one fixed
 * caption. A touch listener hears every ACTION_DOWN before normal dispatch.
 */
package com.garrira.android.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.SpanBuilder;

@Deprecated
public class TitleBar extends LinearLayout {

    public void setmTitleBarListener(TitleBarTouchListener mTitleBarListener) {
        this.touchListener = mTitleBarListener;
    }

    private TitleBarTouchListener touchListener;
    public interface TitleBarTouchListener{
        public void onTouchDown();
    }

    private TextView leftButton;
    private TextView rightButton;
    private TextView titleText;
    private ImageView titleLogo;
    private ImageView rightIcon;
    private LinearLayout rightLayout;
    private RelativeLayout titleBarLayout;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates with this as the root, so the layout's views become children of the bar. Every
     * later setter depends on these lookups having run in the constructor.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_titlebar, this);

        leftButton = (TextView) findViewById(R.id.btn_leftnavi);
        rightButton = (TextView) findViewById(R.id.btn_rightnavi);
        titleText = (TextView) findViewById(R.id.tv_titlename);
        titleLogo = (ImageView) findViewById(R.id.img_titlename);
        rightIcon = (ImageView) findViewById(R.id.btn_rightnavi_1);
        rightLayout = (LinearLayout) findViewById(R.id.layout_rightnavi);
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar);
    }

    /**
     * Also reveals the right layout, and sets the icon as a background resource rather than an
     * image source.
     */
    public void setRightIcon(int icon){
        rightLayout.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setBackgroundResource(icon);
    }

    public void setRightIconOnClickListener(View.OnClickListener onClickListener){
        rightIcon.setOnClickListener(onClickListener);
    }

    /**
     * Calling setRightIconOnClickListener afterwards makes the icon clickable again, because
     * View.setOnClickListener re-enables clicking, and the icon would then take the taps.
     */
    public void setRightLayoutOnClickListener(View.OnClickListener onClickListener){
        rightIcon.setClickable(false); // disable this button to allow layout handle click event
        rightLayout.setOnClickListener(onClickListener);
    }

    public void setTitleName(String titleName) {
        if(titleName != null){
            // Either marker phrase triggers the span. For example, 出价记录(12) gives start 0 and end
            // 4, so the characters from 4 to 8, "(12)", get absolute size 16. The bracket is
            // searched from the start of the whole title, not from the marker.
            int start = titleName.indexOf("换购记录");
            if(start == -1){
                start = titleName.indexOf("出价记录");
            }
            if(start != -1){
                int end = titleName.indexOf("(");
                // Without a bracket, a marker title is set as plain text like any other title; a
                // null title leaves the current text unchanged.
                if(end == -1){
                    titleText.setText(titleName);
                }else{
                    SpanBuilder.of(titleName)
                            .absoluteSize(end, titleName.length(), 16, true)
                            .into(TitleBar.this.titleText);
                }
            }else{
                titleText.setText(titleName);
            }
        }
    }

    public void setTitleLogoBg(int resId) {
        titleLogo.setBackgroundResource(resId);
    }

    /**
     * 当前只支持左边按钮见设置文字
     */
    public void setLeftBtnResource(String leftResource){
        // The button becomes visible for any value, but size and text change only for 取消; other
        // strings keep the existing text. A null argument throws, since equals is called on it.
        leftButton.setVisibility(View.VISIBLE);
        if(leftResource.equals("取消")){
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getInteger(R.integer.title_bar_side_text_size));
            leftButton.setText(leftResource);
        }
    }

    public void setRightBtnOnClickListener(OnClickListener clickListener) {
        rightButton.setOnClickListener(clickListener);
    }

    public void setMyBackGroundColor(int bgColor){
        titleBarLayout.setBackgroundColor(bgColor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(ev.getAction() == MotionEvent.ACTION_DOWN && touchListener != null){
            touchListener.onTouchDown();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, after the constructor's initViews has found leftButton.
        GarriraUtils.setTitleLeftClickAsKeyBack(leftButton);
    }
}
