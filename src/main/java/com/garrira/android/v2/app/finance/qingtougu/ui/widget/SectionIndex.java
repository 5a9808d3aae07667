/*
 * Converts between section ids and list positions so tabs and rows match.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.widget;

public interface SectionIndex {
	public int getPositionForSection(int section);

	public int getSectionForPosition(int position);

}
