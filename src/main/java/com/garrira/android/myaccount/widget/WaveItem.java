/*
 * Plain holder for a float value and an index fixed at construction, plus a mutable selection
 * flag, offset, tag and label; the class itself only gets and sets them.
 */
package com.garrira.android.myaccount.widget;

public class WaveItem {
	private float value;
	private boolean selected = false;
	private int index;
	private float offset;
	private String tag;
	private String label;
	
	public WaveItem(float value, int index){
		this.value = value;
		this.index = index;
	}
	
	public float getValue() {
		return value;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public int getIndex() {
		return index;
	}
	
	public float getOffset() {
		return offset;
	}
	
	public void setOffset(float offset) {
		this.offset = offset;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
}
