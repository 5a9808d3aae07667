/*
 * Wraps a keyboard-driven text field and a delete button in one inflated layout, so the pair can
 * be used as a single view. Both constructors fill the shared FOCUS_STATES backgrounds and then
 * call init(), which inflates the layout, looks up the inner field and button, and wires the inner
 * field's events. Those events drive the button's visibility and the frame background, and are
 * relayed to the listeners a caller registers here. The attribute constructor then reads the
 * styled attributes and pushes each value into the inner field, and most public methods delegate
 * to it.
 */
package com.pingan.safekeyboard.keyborad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.pingan.safekeyboard.AESUtil;
import com.pingan.safekeyboard.MResourse;

import java.util.ArrayList;

/**
 * Most state lives in the inner field; this class keeps only the background ids, the delete-button
 * switch and the outward listeners.
 */
public class KeyBoardEditText extends LinearLayout {

	private PAKeyBoardEditText keyBoardEditText;
	private ImageButton editDelete;
	/**
	 * A value of -1 means no custom drawable was given, so the FOCUS_STATES entry is used instead.
	 */
	private int focusDrawableId = -1;
	private int noFocusDrawableId = -1;
	/**
	 * Shared by every instance and filled by both constructors: index 0 is the
	 * unfocused background, index 1 the focused one.
	 */
	private static int[] FOCUS_STATES;
	/**
	 * Read inside the listeners each time an event fires, so changing it later takes effect from
	 * the next event on.
	 */
	private boolean isEditDelete = true; // 是否显示删除按钮
	private int decimalLenght;

	private View mLinearLayout;

	private ArrayList<String> pwd_list = new ArrayList<String>();

	private Context context;

	public KeyBoardEditText(Context context) {
		super(context);
		this.context = context;
		FOCUS_STATES = new int[] {
				MResourse.getIdByName(context, "drawable", "input_box_elipse"),
				MResourse.getIdByName(context, "drawable",
						"input_box_elipse_c") };
		// init() must run before any inner view is used, since it is what sets mLinearLayout,
		// keyBoardEditText and editDelete.
		init();
	}

	@SuppressLint("Recycle")
    public KeyBoardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		FOCUS_STATES = new int[] {
				MResourse.getIdByName(context, "drawable", "input_box_elipse"),
				MResourse.getIdByName(context, "drawable",
						"input_box_elipse_c") };
		// Runs before the attributes are read, because every attribute below is applied to views
		// that init() creates.
		init();
		/* 属性获取 */
		TypedArray a = context.obtainStyledAttributes(attrs,
				MResourse.getIdsByName(context, "styleable", "PAEditTextStyle"));

		int indexCount = MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_focusDrawable");
		int indexNoCount = MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_noFocusDrawable");
		// focusDrawable和noFocusDrawable 属性获取
		focusDrawableId = a.getResourceId(indexCount, -1);
		noFocusDrawableId = a.getResourceId(indexNoCount, -1);
		// Sets the starting (unfocused) background; the focus listener swaps it after that.
		if (noFocusDrawableId != -1) {
			mLinearLayout.setBackgroundResource(noFocusDrawableId);
		} else {
			mLinearLayout.setBackgroundResource(FOCUS_STATES[0]);
		}
		int textSizeNum = a.getInt(MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_keyboard_textSize"), -1);
		// An absent attribute returns -1 and falls through to 14, so zero or a negative size also
		// gives 14.
		if (textSizeNum > 0) {
			keyBoardEditText.setTextSize(textSizeNum);
		} else {
			keyBoardEditText.setTextSize(14);
		}

		int textColor = a.getColor(MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_textColor"), -1);
		// Applied only when the attribute is present, because the -1 default is itself a valid
		// colour (opaque white) and could not be told apart from a real value.
		if (a.hasValue(MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_textColor"))) {
			keyBoardEditText.setTextColor(textColor);
		}

		String text = a.getString(MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_text"));
		if (text != null) {
			keyBoardEditText.setText(text);
		}

		String hint = a.getString(MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_hint"));
		keyBoardEditText.setHint(hint);

		int hintTextColor = a.getColor(MResourse.getIdByName(context,
				"styleable", "PAEditTextStyle_hintTextColor"), -1);
		if (hintTextColor > 0) {
			keyBoardEditText.setHighlightColor(hintTextColor);
		}
		boolean isRandom = a.getBoolean(MResourse.getIdByName(context,
				"styleable", "PAEditTextStyle_isRandom"), true);
		int inputMethodType = a.getInt(MResourse.getIdByName(context,
				"styleable", "PAEditTextStyle_inputMethod"), -1);
		keyBoardEditText.setInputMethod(inputMethodType, isRandom);
		boolean isStartZero = a.getBoolean(MResourse.getIdByName(context,
				"styleable", "PAEditTextStyle_isStartZero"), true);
		keyBoardEditText.setStartZero(isStartZero);

		boolean isSignleLine = a.getBoolean(MResourse.getIdByName(context,
				"styleable", "PAEditTextStyle_singleLine"), true);
		keyBoardEditText.setSingleLine(isSignleLine);

		boolean isDecimal = a.getBoolean(MResourse.getIdByName(context,
				"styleable", "PAEditTextStyle_decimal"), false);
		keyBoardEditText.setDecimal(isDecimal);

		int decimalLength = a.getInt(MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_decimalLength"), 2);

		keyBoardEditText.setDecimalLength(decimalLength);

		boolean isPassWord = a.getBoolean(MResourse.getIdByName(context,
				"styleable", "PAEditTextStyle_password"), false);
		keyBoardEditText.setPassword(isPassWord);

		int inputType = a.getInt(MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_inputType"), 1);
		keyBoardEditText.setInputType(inputType);

		int maxLength = a.getInt(MResourse.getIdByName(context, "styleable",
				"PAEditTextStyle_maxLength"), -1);
		// An absent or negative maxLength becomes Integer.MAX_VALUE, so the LengthFilter never
		// cuts input; for example the default -1 turns into 2147483647.
		if (maxLength < 0) {
			maxLength = Integer.MAX_VALUE;
		}
		// This replaces any filters the inner field already had with this single length filter.
		keyBoardEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		// The integer length gets the same value as the filter, including the MAX_VALUE
		// substitute.
		keyBoardEditText
				.setIntergerLength(maxLength);
	}

	/*
	 * 初始化中间Control
	 */
	private void init() {
		// Builds the child views and connects the inner field's callbacks to the button, the
		// background and this wrapper's listeners.
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates only once, so the layout is never created twice if init() runs again.
		if (mLinearLayout == null) {
			mLinearLayout = inflater.inflate(MResourse.getIdByName(context,
					"layout", "my_keyboard_edittext"), null);
		}
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLinearLayout.setLayoutParams(params);
		// The inflated layout fills this LinearLayout, so its background is the frame the user
		// sees.
		addView(mLinearLayout);
		keyBoardEditText = (PAKeyBoardEditText) mLinearLayout
				.findViewById(MResourse.getIdByName(context, "id",
						"keyboardEditText"));
		editDelete = (ImageButton) mLinearLayout.findViewById(MResourse
				.getIdByName(context, "id", "edit_delete"));
		// Clearing the text and telling the outer click listener are done together, so callers are
		// notified of the clear as if the control had been tapped.
		editDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trace engine's enter and exit calls wrap the handler body, and the listener
				// runs between them.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				keyBoardEditText.setText("");
				if (onLinearLayoutOnClickListener != null) {
					onLinearLayoutOnClickListener
							.onLinearLayoutOnClick(KeyBoardEditText.this);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		keyBoardEditText
				.setOnBtnShowStateListener(new PAKeyBoardEditText.OnBtnShowStateListener() {

					@Override
					public void onBtnShowState(boolean isSate) {
						// The inner field reports whether the button should show; it is shown or
						// hidden only when the button is enabled.
						if (isEditDelete) {
							if (isSate) {
								editDelete.setVisibility(View.VISIBLE);
							} else {
								editDelete.setVisibility(View.GONE);
							}
						}
					}
				});

		keyBoardEditText
				.setOnEditFocusListener(new PAKeyBoardEditText.OnEditFocusListener() {

					@Override
					public void onEditFocus(boolean isFocus) {
						// On focus the button appears only if there is text already. On blur it is
						// always hidden, and the background switches between the custom id and the
						// FOCUS_STATES default.
						if (isFocus) {

							if (keyBoardEditText.getText().toString() != null
									&& !"".equals(keyBoardEditText.getText()
											.toString())) {
								if (isEditDelete) {
									editDelete.setVisibility(View.VISIBLE);
								}
							}
							if (focusDrawableId != -1) {
								mLinearLayout
										.setBackgroundResource(focusDrawableId);
							} else {
								mLinearLayout
										.setBackgroundResource(FOCUS_STATES[1]);
							}
						} else {
							if (isEditDelete) {
								editDelete.setVisibility(View.GONE);
							}
							if (noFocusDrawableId != -1) {
								mLinearLayout
										.setBackgroundResource(noFocusDrawableId);
							} else {
								mLinearLayout
										.setBackgroundResource(FOCUS_STATES[0]);
							}
						}
					}

				});

		// A tap on the inner field goes to the same outer listener as the delete button, with this
		// wrapper as the view argument.
		keyBoardEditText
				.setOnEditOnClickListener(new PAKeyBoardEditText.OnEditOnClickListener() {

					@Override
					public void onEditOnClick() {
						if (onLinearLayoutOnClickListener != null) {
							onLinearLayoutOnClickListener
									.onLinearLayoutOnClick(KeyBoardEditText.this);
						}
					}
				});

		// Hide and confirm events from the inner field are passed straight on; when no outer
		// listener is set they are dropped.
		keyBoardEditText
				.setOnHideKeyBoardListener(new PAKeyBoardEditText.OnHideKeyBoardListener() {

					@Override
					public void onHideKeyBoard(boolean isShow) {
						if (onHideKeyBoardsListener != null) {
							onHideKeyBoardsListener
									.onHideKeyBoards(isShow);
						}
					}
				});
		keyBoardEditText
				.setOnBtnSureClickListener(new PAKeyBoardEditText.OnBtnSureClickListener() {

					@Override
					public void onBtnSureClick() {
						if (onKeyBoardBtnSureClickListener != null) {
							onKeyBoardBtnSureClickListener.onKeyBoardBtnSure();
						}
					}
				});
	}

	public interface OnLinearLayoutOnClickListener {
		void onLinearLayoutOnClick(View view);
	}

	private OnLinearLayoutOnClickListener onLinearLayoutOnClickListener;

	public interface OnHideKeyBoardsListener {
		void onHideKeyBoards(boolean isShow);
	}

	private OnHideKeyBoardsListener onHideKeyBoardsListener;

	public boolean isEditDelete() {
		return isEditDelete;
	}

	public void setEditDelete(boolean isEditDelete) {
		this.isEditDelete = isEditDelete;
		// Only hiding happens right away; setting it back to true shows nothing until the next
		// show-state or focus event.
		if (!isEditDelete) {
			editDelete.setVisibility(View.GONE);
		}
	}

	public int getDecimalLenght() {
		return decimalLenght;
	}

	public void setDecimalLenght(int decimalLenght) {
		this.decimalLenght = decimalLenght;
	}

	public int getFocusDrawableId() {
		return focusDrawableId;
	}

	/**
	 * The new id is not applied now; it is used from the next focus change on.
	 */
	public void setFocusDrawableId(int focusDrawableId) {
		this.focusDrawableId = focusDrawableId;
	}

	public int getNoFocusDrawableId() {
		return noFocusDrawableId;
	}

	/**
	 * Like the focus id, this affects only later blur events and not the current background.
	 */
	public void setNoFocusDrawableId(int noFocusDrawableId) {
		this.noFocusDrawableId = noFocusDrawableId;
	}

	public Editable getText() {
		return keyBoardEditText.getText();
	}

	public void setText(CharSequence text) {
		keyBoardEditText.setText(text);
	}

	public void setText(int resid) {
		keyBoardEditText.setText(resid);
	}

	public CharSequence getHint() {
		return keyBoardEditText.getHint();
	}

	public void setHint(CharSequence hint) {
		keyBoardEditText.setHint(hint);
	}

	public void setHint(int hint) {
		keyBoardEditText.setHint(hint);
	}

	public void setTextColor(int color) {
		keyBoardEditText.setTextColor(color);
	}

	public void setHintTextColor(int color) {
		keyBoardEditText.setHintTextColor(color);
	}

	public void setTextSize(float size) {
		keyBoardEditText.setTextSize(size);
	}

	public void setSingleLine(boolean singleLine) {
		keyBoardEditText.setSingleLine(singleLine);
	}

	@Override
	public void setFocusable(boolean focusable) {
		keyBoardEditText.setFocusable(focusable);
	}

	public void setMaxLength(int maxLength) {
		// A value of zero or less keeps whatever filters exist, yet it is still passed as the
		// integer length. For example, setMaxLength(0) leaves the old limit but sets the integer
		// length to 0.
		if (maxLength > 0) {
			keyBoardEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });
		}
		keyBoardEditText.setIntergerLength(maxLength);
	}

	public boolean isStartZero() {
		return keyBoardEditText.isStartZero();
	}

	public void setStartZero(boolean isStartZero) {
		keyBoardEditText.setStartZero(isStartZero);
	}

	public boolean isDecimal() {
		return keyBoardEditText.isDecimal();
	}

	public void setDecimal(boolean isDecimal) {
		keyBoardEditText.setDecimal(isDecimal);
	}

	public boolean isPassword() {
		return keyBoardEditText.isPassword();
	}

	public void setPassword(boolean isPassword) {
		keyBoardEditText.setPassword(isPassword);
	}

	public int getInputMethod() {
		return keyBoardEditText.getInputMethod();
	}

	public void setInputMethod(int inputMethod, boolean isRandom) {
		keyBoardEditText.setInputMethod(inputMethod, isRandom);
	}

	public boolean isKeyBoardEditTextFocused() {
		return keyBoardEditText.isFocused();
	}

	public void setRootView(View view) {
		keyBoardEditText.setRootView(view);
	}

	public void showKeyBoardView() {
		keyBoardEditText.showKeyBoardView();
	}

	@Override
	public void setEnabled(boolean enabled) {
		keyBoardEditText.setEnabled(enabled);
		if (!enabled) {
			if (isEditDelete) {
				editDelete.setVisibility(View.GONE);
			}
			keyBoardEditText.setTextColor(Color.WHITE);
		} else {
			keyBoardEditText.setTextColor(Color.BLACK);
			if (keyBoardEditText.getText().toString().length() > 0) {
				if (isEditDelete) {
					editDelete.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 设置是否可用及文字颜色
	 */
	public void setEnabledTextColor(boolean enabled, int color) {
		keyBoardEditText.setEnabled(enabled);
		keyBoardEditText.setTextColor(color);
		if (!enabled) {
			if (isEditDelete) {
				editDelete.setVisibility(View.GONE);
			}
		} else {
			if (keyBoardEditText.getText().toString().length() > 0) {
				if (isEditDelete) {
					editDelete.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Reads the inner field's pwd_list and passes it to AESUtil.decryptByList. If that throws, the
	 * stack trace is printed and the empty string is returned.
	 */
	public String getPwd() {
		String pwd = "";
		try {
			pwd = AESUtil.decryptByList("", keyBoardEditText.pwd_list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pwd;
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyBoard() {
		keyBoardEditText.hideKeyBoard();
	}

	public void setOnLinearLayoutOnClickListener(
			OnLinearLayoutOnClickListener onLinearLayoutOnClickListener) {
		this.onLinearLayoutOnClickListener = onLinearLayoutOnClickListener;
	}

	public void setOnHideKeyBoardsListener(
			OnHideKeyBoardsListener onHideKeyBoardsListener) {
		this.onHideKeyBoardsListener = onHideKeyBoardsListener;
	}

	public interface OnKeyBoardBtnSureClickListener {
		void onKeyBoardBtnSure();
	}

	private OnKeyBoardBtnSureClickListener onKeyBoardBtnSureClickListener;

	public void setOnKeyBoardBtnSureClickListener(
			OnKeyBoardBtnSureClickListener onKeyBoardBtnSureClickListener) {
		this.onKeyBoardBtnSureClickListener = onKeyBoardBtnSureClickListener;
	}

	public OnKeyBoardBtnSureClickListener getOnKeyBoardBtnSureClickListener() {
		return onKeyBoardBtnSureClickListener;
	}

}
