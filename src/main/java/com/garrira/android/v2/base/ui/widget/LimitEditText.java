/*
 * A compound view pairing an EditText with a label that shows how many characters are still
 * allowed. setMaxLength installs the length cap and resets the label; a text watcher then
 * recomputes the remaining count after each edit.
 */
package com.garrira.android.v2.base.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.component.R;

public class LimitEditText extends RelativeLayout {

  private EditText editText;

  private TextView limitView;

  /**
   * maxLength minus the current text length, recomputed after every edit.
   */
  private int remaining;

  /**
   * Zero until setMaxLength is called, so any earlier typing yields a negative remaining count and
   * the label stays unchanged.
   */
  private int maxLength;

  public LimitEditText(Context context) {
    this(context, null);
  }

  public LimitEditText(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public LimitEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    init(context);
  }

  private void init(Context context) {
    final View layout = LayoutInflater.from(context).inflate(R.layout.component_widget_limit_edittext, this);
    editText = (EditText) layout.findViewById(R.id.limit_input_et);
    limitView = (TextView) layout.findViewById(R.id.limit_tv);

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        remaining = maxLength - s.length();
        // Only non-negative counts are shown; e.g. a cap of 140 with 10 characters typed displays
        // 130.
        if (remaining > -1) {
          limitView.setText("" + remaining);
        }
      }
    });
  }

  public void setMaxLength(int length) {
    this.maxLength = length;
    // Replaces any existing input filters with this single length filter.
    editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
    // The label starts at the full cap regardless of any text already present.
    limitView.setText("" + maxLength);
  }

  public void addTextWatcher(TextWatcher watcher) {
    // Extra watchers run alongside the built-in counter watcher.
    editText.addTextChangedListener(watcher);
  }

  /**
   * 对外暴露的方法,使用到的EditText
   *
   * @return EditText
   */
  public EditText getEditText() {
    return editText;
  }

  public TextView getLimitTv() {
    return limitView;
  }
}
