/*
 * Agreement row. A checkbox stores "1" or an empty string into the bound item, and a text lists
 * protocol names as tappable links taken from the item's temp extra. When the item's hint is "1",
 * a switch area is shown that flips child 31's value between "1" and "0". The title follows that
 * value: the bound item's title for "1", the child's own title otherwise. Link taps are tracked
 * through SaxoFlowHelper.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.helper.SaxoFlowHelper;
import com.garrira.android.finanace.saxo.model.entity.Item;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class SaxoProtocolItem extends SaxoBaseItem {
	
	View.OnClickListener onClickListener;
	
	CheckBox checkBox;
	TextView protocolView;
	View switchLayout;

	public SaxoProtocolItem(int type, View.OnClickListener listener) {
		super(type);
		this.onClickListener = listener;
	}
	
	@Override
	protected void initView(View view, int position) {
		super.initView(view, position);
		// Replaces the white background that the base class sets on rows after the first.
		view.setBackgroundColor(0xffedf2f6);
		
		switchLayout = view.findViewById(R.id.lay_switch_ids);
		switchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// Reads the holder's data field at tap time, so the tap acts on whichever item is
				// bound at that moment.
				Item otcItem = data.findChild(31);
				if(otcItem != null) {
					if("1".equals(otcItem.getValue())) {
						otcItem.setValue("0");
						setTitle(otcItem);
						
					} else {
						otcItem.setValue("1");
						setTitle(data);
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		checkBox = (CheckBox) view.findViewById(R.id.cb_check_box);
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(data != null) {
					data.setValue(isChecked ? "1" : "");
				}
			}
		});
		
		protocolView = (TextView)view.findViewById(R.id.tv_protocal);
	}

	@Override
	protected void updateView(Item data, boolean valueChanged) {
		// This method does not call super, so the title is set here only when the switch is shown.
		// String.valueOf turns a null hint into "null", which hides the switch.
		if("1".equals(String.valueOf(data.getHint()))) {

			switchLayout.setVisibility(View.VISIBLE);
			
			// the switch state lives on the bound item, not the passed one
			Item otcItem = this.data.findChild(31);
			if(otcItem != null) {
	            if ("1".equals(otcItem.getValue())) {
	            	setTitle(this.data);
	            } else {
	            	setTitle(otcItem);
	            }
	        }
		} else {
			switchLayout.setVisibility(View.GONE);
		}
		checkBox.setChecked("1".equals(data.getValue()));

		Object object = data.takeTempExtra(false);
		if(object instanceof ArrayList) {
			setProtocolLinks(protocolView, (ArrayList<String>)object);
		}
	}
	
	private void setTitle(Item item) {
		if(null != titleView){
			titleView.setText(item.getTitle());
		}
	}
	
	// array holds alternating protocol names and urls
	private void setProtocolLinks(TextView tv, ArrayList<String> array) {
		// The array size must be even because each step also reads i + 1. For
		// ["《A》","u1","《B》","u2"], the text is the fixed prefix followed by "《A》，《B》". Each span
		// covers one name but not the comma, and its label has 《 and 》 replaced by spaces.
		final int size = array.size();
		if(size > 0) {
			LinkSpan.OnSpanClickListener listener = new LinkSpan.OnSpanClickListener() {
				@Override
				public boolean onSpanClick(View widget, LinkSpan span) {
					SaxoFlowHelper.trackEvent(
							"saxo_open_step_three",
							"protocal_click",
							"url", span.getUrl());
					return false;
				}
			};
			SpannableStringBuilder builder = new SpannableStringBuilder("确认了解并同意");
			for(int i=0; i<size; i+=2) {
				int start = builder.length();
				String name = array.get(i);
				String url = array.get(i+1);
				builder.append(name);
				int end = builder.length();
				if(i != size -2) builder.append("，");
				builder.setSpan(new LinkSpan(name.replace('《', ' ').replace('》', ' '), url).setAdapter(listener), start, end, 0);
			}
			tv.setText(builder);
			// LinkMovementMethod is needed for the spans to receive taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			tv.setText("确认了解并同意");
		}
	}

}
