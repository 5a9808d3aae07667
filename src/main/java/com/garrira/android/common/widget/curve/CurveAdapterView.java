/*
 * Narrows AdapterView to CurveDataSet adapters whose items are cloneable CurveItems, and only
 * forwards the constructor.
 */
package com.garrira.android.common.widget.curve;

import android.content.Context;
import android.util.AttributeSet;

public abstract class CurveAdapterView<N extends CurveItem<L> & Cloneable, L> extends AdapterView<CurveDataSet<N, ? , L>> {

	public CurveAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
