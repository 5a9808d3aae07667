/*
 * Yes/no question row. Tapping the question text sends this holder, as the view's tag, to the
 * shared click listener. A ToggleButton writes "1" or "0" into the bound item and is shown checked
 * only when the value is exactly "1".
 */
package com.garrira.android.finanace.saxo.page.item;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.model.entity.Item;

public class SaxoQuestionItem extends SaxoBaseItem {
	
	ToggleButton checkBox;
	View.OnClickListener onClickListener;
	
	public SaxoQuestionItem(int type, View.OnClickListener listener) {
		super(type);
		this.onClickListener = listener;
	}
	
	@Override
	protected void initView(View view, int position) {
		super.initView(view, position);
		
		View tv_question = view.findViewById(R.id.tv_question);
		tv_question.setTag(this);
		tv_question.setOnClickListener(onClickListener);
		
		View box = view.findViewById(R.id.cb_check_box);
		// If the layout's view is not a ToggleButton, checkBox stays null, and the value is
		// neither shown nor written by this row.
		if(box instanceof ToggleButton) {
			checkBox = (ToggleButton) view.findViewById(R.id.cb_check_box);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(data != null) {
						data.setValue(isChecked ? "1" : "0");
					}
				}
				
			});
		}
	}
	
	@Override
	protected void updateView(Item data, boolean valueChanged) {
		super.updateView(data, valueChanged);
		if(checkBox != null) checkBox.setChecked(!"1".equals(data.getValue())? false : true);
	}

}
