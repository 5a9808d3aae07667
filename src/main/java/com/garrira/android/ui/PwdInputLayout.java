/*
 * Builds a horizontal password row in code: an optional icon, an optional title, a weighted
 * password edit, a clear button and a show/hide toggle, configured from the PwdInputLayout styled
 * attributes. The layout registers itself as the edit's text watcher, as the click listener for
 * both buttons and as the edit's focus listener, so typing, focus and clicks all route back
 * through this class, which shows or hides the clear button. Password visibility lives in the
 * toggle view's selected state; applyPwdVisible reads and writes it and switches glyph, color and
 * input type together. Text changes go to an optional OnEditTextChangedListener along with the
 * object given to setTag.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class PwdInputLayout extends LinearLayout implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener {

	private ImageView iconView;
	private TextView titleView;
	private EditText editText;
	private ImageView clearView;
	private TextView seePwdView;
	/**
	 * Notified on every text change; when null, nothing is notified.
	 */
	OnEditTextChangedListener onEditTextChangedListener;
	private String titleValue;

	/**
	 * Holds the value given to setTag and is handed to onEditChanged as its tag; the child views
	 * keep their own string tags for click dispatch.
	 */
	private Object tag;
	/**
	 * Extra focus listener that onFocusChange forwards to; it is still null while the constructor
	 * runs, so initView installs this layout as the edit's listener.
	 */
	private OnFocusChangeListener focusListener;
	private int titleSize = 10;
	private int offset = 0;
	/**
	 * Width in pixels the auto-fit hint must fit; replaced by the edit's measured width at its
	 * first layout.
	 */
	private int hintMaxWidth = 100;

	private boolean pwdVisible = false;

	public void setOnEditFocusChangeListener(OnFocusChangeListener focusListener) {
		this.focusListener = focusListener;
	}

	public PwdInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PwdInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}

	private void initView(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.HORIZONTAL);

		// Every attribute is copied into a local before recycle, since the TypedArray can't be
		// read after that.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PwdInputLayout);
		titleValue = ta.getString(R.styleable.PwdInputLayout_titleValue);

		titleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics());

		int titleColor = ta.getColor(R.styleable.PwdInputLayout_titleColor,
				0xff13334d);
		// -1 stands for no icon, and setIcon hides the icon view for it.
		int iconImage = ta.getResourceId(R.styleable.PwdInputLayout_iconImage, -1);

		int editColor = ta.getColor(R.styleable.PwdInputLayout_editColor, 0xff13334d);

		int hintColor = ta.getColor(R.styleable.PwdInputLayout_hintColor, 0xffc1c9cf);

		// Auto-fit defaults to true, so the hint is shrunk to fit unless the attribute turns it
		// off.
		boolean needAutoFitHintTextSize = ta.getBoolean(
				R.styleable.PwdInputLayout_needAutoFitHintTextSize, true);

		boolean visiblePwdDefault = ta.getBoolean(
				R.styleable.PwdInputLayout_visiblePwdDefault, false);

		String hintText = ta.getString(R.styleable.PwdInputLayout_hintText);

		ta.recycle();

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		iconView = new ImageView(context);
		seePwdView = new TextView(context);
		// onClick tells the two clickable children apart by these string tags.
		seePwdView.setTag("TAG_SEEPWD");
		seePwdView.setOnClickListener(this);
		seePwdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		seePwdView.setTypeface(GlobalApp.iconFont);
		seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
		seePwdView.setText(getResources().getString(R.string.canotsee));
		seePwdView.setGravity(Gravity.CENTER);

		editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_TEXT
		        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText.addTextChangedListener(this);
		editText.setBackgroundColor(getResources().getColor(R.color.white));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		editText.setHintTextColor(getResources().getColor(R.color.garrira_color_c1c9cf));
		// focusListener is null at this point in construction, so the else branch runs and this
		// layout handles focus itself.
		if(focusListener != null) {
			editText.setOnFocusChangeListener(focusListener);
		} else {
			editText.setOnFocusChangeListener(this);
		}

		editText.setPadding(0, 4, 0, 0);
		clearView = new ImageView(context);
		clearView.setImageDrawable(getResources()
		        .getDrawable(R.drawable.btn_clear_text));
		clearView.setTag("TAG_DEL");
		clearView.setOnClickListener(this);
		clearView.setVisibility(View.GONE);
		// 15 dp of padding on the left and 10 dp on the right, with no vertical padding.
		this.setPadding(dpToPx(getResources().getDisplayMetrics(), 15),
				0, dpToPx(getResources().getDisplayMetrics(), 10), 0);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
		        LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		lp1.rightMargin = dpToPx(getResources().getDisplayMetrics(),
		        dpToPx(getResources().getDisplayMetrics(), 10));
		addView(iconView, lp1);

		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
		        LayoutParams.MATCH_PARENT);
		lp2.gravity = Gravity.CENTER_VERTICAL;
		addView(titleView, lp2);

		// Zero width with weight 1 gives the edit all the width the other children leave; its
		// height is fixed at 45 dp.
		LayoutParams lp3 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		lp3.height = dpToPx(getResources().getDisplayMetrics(), 45);
		lp3.gravity = Gravity.CENTER_VERTICAL;
		addView(editText, lp3);

		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp4.gravity = Gravity.CENTER_VERTICAL;
		lp4.leftMargin = dpToPx(getResources().getDisplayMetrics(), 10);
		lp4.width = dpToPx(getResources().getDisplayMetrics(), 37);
		lp4.height = dpToPx(getResources().getDisplayMetrics(), 50);
		lp4.gravity = Gravity.CENTER;
		clearView.setPadding(dpToPx(getResources().getDisplayMetrics(), 11), 0,
		        dpToPx(getResources().getDisplayMetrics(), 11), 0);
		addView(clearView, lp4);

		LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp5.height = dpToPx(getResources().getDisplayMetrics(), 50);
		lp5.width = dpToPx(getResources().getDisplayMetrics(), 37);
		lp5.gravity = Gravity.CENTER;

		addView(seePwdView, lp5);

		// These setters run after the addView calls because setTitleTv changes the margin on the
		// edit's LinearLayout params, which exist only once the edit has been added with lp3.
		setIcon(iconImage);

		setTitleTv(titleValue);

		setTitleColor(titleColor);
		
		setEditColor(editColor);
		
		setHintColor(hintColor);		
		
		// With auto-fit on, the hint is set later, at the edit's first layout, and not here.
		setHintText(hintText, needAutoFitHintTextSize);
		setPwdVisible(visiblePwdDefault);
	}
	
	private void setPwdVisible(boolean pwdVisible) {
		applyPwdVisible(pwdVisible);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is clamped to the parent's spec: for AT_MOST 120 px with a measured 150 px the
		// result is 120; for EXACTLY it is the spec size; for UNSPECIFIED the measured height
		// stays.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
		int measuredHeight = getMeasuredHeight();
		if (heightMeasureMode == MeasureSpec.AT_MOST) {
			measuredHeight = Math.min(measuredHeight, MeasureSpec.getSize(heightMeasureSpec));
		} else if (heightMeasureMode == MeasureSpec.EXACTLY) {
			measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(getMeasuredWidth(), measuredHeight);
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Only the clear and toggle children register this listener, and both carry String tags,
		// so the cast holds for them.
		String tag = (String) view.getTag();
		if (tag.equals("TAG_SEEPWD")) {
			applyPwdVisible(!seePwdView.isSelected());
		} else if (tag == "TAG_DEL") {
			// Clearing fires onTextChanged with length 0, which also tells the listener that
			// hasText is false.
			editText.setText("");
			clearView.setVisibility(View.GONE);
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void applyPwdVisible(boolean visible) {
		// The selected state is the single record of visibility; the branch below reads it back to
		// pick glyph, color and input type.
		seePwdView.setSelected(visible);
		if (seePwdView.isSelected()) {
			seePwdView.setTextColor(getResources().getColor(R.color.color_strong_1));
			seePwdView.setText(getResources().getString(R.string.cansee));
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			seePwdView.setTextColor(getResources().getColor(R.color.color_common_2));
			seePwdView.setText(getResources().getString(R.string.canotsee));
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Changing the input type can move the cursor, so it is put back at the end of the text.
		editText.setSelection(editText.length());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence string, int start, int before,
	        int count) {
		// The clear button appears whenever text exists, e.g. after one typed character, and hides
		// at length 0.
		clearView.setVisibility(string.length() > 0 ? View.VISIBLE : View.GONE);
		if (onEditTextChangedListener != null) {
			// clear is always passed as true, and tag is the value stored by setTag.
			onEditTextChangedListener.onEditChanged(string.length() > 0 ? true : false,
			        true, tag);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public interface OnEditTextChangedListener {
		void onEditChanged(boolean hasText, boolean clear, Object tag);
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel, e.g. 10 dp at density 2.75 gives
	 * 27.5 + 0.5 = 28 px.
	 */
	public static int dpToPx(DisplayMetrics dm, float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		        dp, dm) + 0.5f);
	}

	/**
	 * -1 hides the icon; any other id is shown as the image.
	 */
	public void setIcon(int iconId) {
		if (iconId != -1) {
			iconView.setImageResource(iconId);
		}
		iconView.setVisibility(iconId == -1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * A shown title gets a 20 dp gap before the edit; with an empty title the gap is 0.
	 */
	private void setTitleTv(String title) {
		LayoutParams layoutParams = (LayoutParams) editText.getLayoutParams();
		if (StringUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
			layoutParams.leftMargin = dpToPx(getResources().getDisplayMetrics(), 0);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			layoutParams.leftMargin = dpToPx(getResources().getDisplayMetrics(), 20);
		}
	}

	private PwdInputLayout setTitleColor(int titleColor) {
		titleView.setTextColor(titleColor);
		return this;
	}

	private PwdInputLayout setEditColor(int editColor) {
		editText.setTextColor(editColor);
		return this;
	}

	private PwdInputLayout setHintColor(int hintColor) {
		editText.setHintTextColor(hintColor);
		return this;
	}

	/**
	 * The hint is either shrunk to fit at first layout or set as-is.
	 */
	private PwdInputLayout setHintText(String hintText, boolean needAutoFitHintTextSize) {
		if(needAutoFitHintTextSize) {
			setAutoFitHintText(hintText);
		} else {
			editText.setHint(hintText);
		}
		return this;
	}

	/**
	 * Empty or null hints are skipped entirely, leaving the edit with no hint.
	 */
	private void setAutoFitHintText(String hint) {
		if(editText != null && StringUtils.isNotEmpty(hint)) {
			editText.addOnLayoutChangeListener(new OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Removes itself first so the fitting runs only once, at the first layout.
					editText.removeOnLayoutChangeListener(this);
					hintMaxWidth = editText.getMeasuredWidth();

					TextPaint tp = new TextPaint();
					float _hintFontSize = editText.getTextSize();
					tp.setTextSize(_hintFontSize);

					// shrink the hint font size until the hint fits the edit width
					float _hintWidth = tp.measureText(hint);
					float _removeFontSize = _hintFontSize;
					// The first pass measures at the current size, then each pass steps down 1 px
					// until the hint fits, e.g. a hint 300 px wide at 40 px text in a 250 px edit
					// ends at the first size whose width is at most 250; a width of 0 skips the
					// loop.
					while(hintMaxWidth != 0 && _hintWidth > hintMaxWidth) {
						tp.setTextSize(_removeFontSize);
						_hintWidth = tp.measureText(hint);
						_hintFontSize = _removeFontSize;
						_removeFontSize--;
					}

					SpannableString ss = new SpannableString(hint);
					// false means the size is in pixels, matching getTextSize, and the span covers
					// the whole hint.
					ss.setSpan(new AbsoluteSizeSpan((int) _hintFontSize, false), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					editText.setHint(new SpannedString(ss));
				}
			});
		}
	}

	/**
	 * Flips the same selected state that the toggle's click flips.
	 */
	public void toggleVisibility() {
		applyPwdVisible(!seePwdView.isSelected());
	}

	public EditText getEditText() {
		return editText;
	}

	public String getEditTextString() {
		// Leading and trailing whitespace is trimmed from the returned text.
		return editText.getEditableText().toString().trim();
	}

	public void setOnEditTextChangedListener(
			OnEditTextChangedListener onEditTextChangedListener) {
		this.onEditTextChangedListener = onEditTextChangedListener;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The clear button shows only while the edit is focused and holds text, and hides whenever
		// focus leaves.
		if(hasFocus) {
			clearView.setVisibility(editText.getText().length()>0?View.VISIBLE:View.GONE);
		} else {
			clearView.setVisibility(View.GONE);
		}
		if (focusListener != null) {
			focusListener.onFocusChange(view, hasFocus);
		}
	}
}
