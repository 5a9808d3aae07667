/*
 * Provides a from/to numeric range input for one extra filter item, with a confirm button that
 * reports the range to an OnEnterKeyClickListener. Text watchers keep the button enabled while
 * either field has text, and they prefix a leading dot with 0. On confirm, each non-empty field
 * must match numberRegex. The two fields are then passed to the listener in ascending numeric
 * order, and their values are remembered so the next confirm can tell whether the range changed.
 * bindExtraItem fills the labels and fields from the FilterSortState and must follow inflation.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.filter.sort.FilterSortState;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.regex.Pattern;

public class FilterRegionLayout extends LinearLayout implements View.OnClickListener {

	public FilterRegionLayout(Context context) {
		super(context);
	}

	EditText startEdit;
	EditText endEdit;
	TextView startText;
	TextView endText;
	Button confirmButton;
	/**
	 * Receives confirmed ranges; while it is null, a click only makes the trace calls.
	 */
	OnEnterKeyClickListener listener;
	/**
	 * Trimmed field values from the last confirm that reached the listener. Both start null, so
	 * the first confirm with a non-empty field always counts as changed.
	 */
	private String lastStartValue;
	private String lastEndValue;
	private FilterSortsGson.ExtraItem extraItem;
	private Pattern numberPattern;
	/**
	 * Digits with an optional fraction: "12" and "0.5" match, while "12." and ".5" do not, though
	 * the watchers turn a typed ".5" into "0.5". The pattern is compiled in onFinishInflate, and
	 * onClick skips format checks while it is null.
	 */
	private String numberRegex = "^\\d+(\\.\\d+)?$";

	public FilterRegionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterRegionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		startEdit = (EditText) findViewById(R.id.start_region_edit);
		startText = (TextView) findViewById(R.id.start_region_text);
		endEdit = (EditText) findViewById(R.id.last_region_edit);
		endText = (TextView) findViewById(R.id.last_region_text);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(this);

		startEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		endEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);

		numberPattern = Pattern.compile(numberRegex);
		// setRawInputType selects the decimal number keyboard without installing a key listener,
		// so other characters can still reach the text, and onClick validates with the regex.
		startEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		endEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		startEdit.setSingleLine(true);
		endEdit.setSingleLine(true);

		startEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The confirm button is enabled when this field or the trimmed other field is
				// non-empty, and disabled only when both are empty.
				if ((s != null && s.length() > 0) || endEdit.getEditableText().toString().trim().length() > 0) {
					// Inserting into s fires afterTextChanged again, but on that pass the first
					// char is '0', so the prefix is added once: ".5" becomes "0.5".
					if (s.length() > 0 && s.toString().charAt(0) == '.') {
						s.insert(0, "0");
					}
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}

			}
		});

		endEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same logic as the start watcher, with the roles of the two fields swapped.
				if ((s != null && s.length() > 0) || startEdit.getEditableText().toString().trim().length() > 0) {
					if (s.length() > 0 && s.toString().charAt(0) == '.') {
						s.insert(0, "0");
					}
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every return path calls onClickEventExit, so each enter call is paired with an exit
		// call.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (listener != null) {
			String startValue = startEdit.getEditableText().toString().trim();
			String endValue = endEdit.getEditableText().toString().trim();
			// A bad value in either field shows a toast and returns without calling the listener
			// or updating the remembered values. Empty fields pass this check.
			if (numberPattern != null) {
				if (StringUtils.isNotEmpty(startValue)) {
					if (!numberPattern.matcher(startValue).matches()) {
						Toasts.showText("数字格式错误，请重新输入");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (StringUtils.isNotEmpty(endValue)) {
					if (!numberPattern.matcher(endValue).matches()) {
						Toasts.showText("数字格式错误，请重新输入");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
			}

			// A field counts as changed when it is non-empty and differs from its last confirmed
			// value, or when it is empty now but was not last time. Example: last "10" and "", now
			// "10" and "20" gives true; confirming "10" and "20" again gives false.
			boolean isChanged = ((StringUtils.isNotEmpty(startValue) && !startValue.equals(lastStartValue))
					|| (StringUtils.isNotEmpty(endValue) && !endValue.equals(lastEndValue))
					|| (StringUtils.isEmpty(startValue) && StringUtils.isNotEmpty(lastStartValue)) || (StringUtils.isEmpty(endValue) && StringUtils.isNotEmpty(lastEndValue)));

			// With both values present, the smaller one is passed first: start "50" and end "20"
			// call the listener with endEdit, then startEdit. Both values have already matched the
			// regex before parsing. With either field empty, the field order is kept.
			if (startValue.length() > 0 && endValue.length() > 0) {
				if (NumberUtils.parseDouble(startValue, 0) > NumberUtils.parseDouble(endValue, 0)) {
					listener.onEnterKeyClick(endEdit, startEdit, extraItem, isChanged);
				} else {
					listener.onEnterKeyClick(startEdit, endEdit, extraItem, isChanged);
				}
			} else {
				listener.onEnterKeyClick(startEdit, endEdit, extraItem, isChanged);
			}
			// The values are remembered even when nothing changed, and only after the listener has
			// run.
			lastStartValue = startValue;
			lastEndValue = endValue;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Both labels show the item's filterSortValueName, and the fields are filled from the state's
	 * extras under the item's begin and end keys. Each setText also runs the watchers, which
	 * update the confirm button.
	 */
	public void bindExtraItem(FilterSortState filterState, int position) {
		extraItem = filterState.getSorts().extra.get(position);
		startText.setText(extraItem.filterSortValueName);
		endText.setText(extraItem.filterSortValueName);
		startEdit.setText(filterState.getExtras().getString(extraItem.filterKeyBegin));
		endEdit.setText(filterState.getExtras().getString(extraItem.filterKeyEnd));
		if (!StringUtils.isEmpty(startEdit.getText().toString().trim()) || !StringUtils.isEmpty(endEdit.getText().toString().trim())) {
			confirmButton.setEnabled(true);
		}
		postInvalidate();
	}

	/**
	 * A null or empty value clears its field; as with every setText here, the watchers then update
	 * the confirm button.
	 */
	public void setRegionValues(String startValue, String lastValue) {
		if (StringUtils.isNotEmpty(startValue)) {
			startEdit.setText(startValue);
		} else {
			startEdit.setText("");
		}

		if (StringUtils.isNotEmpty(lastValue)) {
			endEdit.setText(lastValue);
		} else {
			endEdit.setText("");
		}
	}

	public void setEnterKeyClickListener(OnEnterKeyClickListener listener) {
		this.listener = listener;
	}

	/**
	 * When both fields are filled, firstEditText holds the smaller value; isChanged compares
	 * against the previous confirm.
	 */
	public interface OnEnterKeyClickListener {
		public void onEnterKeyClick(EditText firstEditText, EditText secondEditText, FilterSortsGson.ExtraItem extraItem, boolean isChanged);
	}
}
