/*
 * Compound password field: inflates pwd_input_edit into itself, finds its edit and eye views,
 * tints the edit's hint color and exposes the edit to callers.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.component.R;

public class PasswordInputEdit extends LinearLayout {

	private EditText editText;
	private TextView eyeView;

	public PasswordInputEdit(Context context, AttributeSet attrs) {
		// Passes -1 as the default style attribute to the three-argument constructor, which
		// inflates the children.
		this(context, attrs, -1);
	}

	public PasswordInputEdit(Context context, AttributeSet attrs, int default_style) {
		super(context, attrs, default_style);
		init(context);
	}

	private void init(Context context) {
		// Using this as the root attaches the inflated children directly, so findViewById on this
		// finds them.
		inflate(context, R.layout.pwd_input_edit, this);
		editText = ((EditText) findViewById(R.id.input_et));
		eyeView = ((TextView) findViewById(R.id.eye_tv));

		editText.setHintTextColor(context.getResources().getColor(R.color.color_c1c9cf));
	}

	public EditText getEditText() {
		return editText;
	}
}
