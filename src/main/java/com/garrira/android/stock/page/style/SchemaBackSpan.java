/*
 * Provides a background-colour span that only reports the paint's current background colour to a
 * theme object and does not paint a background itself.
 */
package com.garrira.android.stock.page.style;

import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;

import com.garrira.android.stock.model.a.StockTheme;

public class SchemaBackSpan extends BackgroundColorSpan {
	
	StockTheme colorCallback;
	
	public SchemaBackSpan(int color){
		super(color);
	}
	
	public void setColorCallback(StockTheme colorCallback) {
		this.colorCallback = colorCallback;
	}
	
	@Override
	public void updateDrawState(TextPaint tp) {
		// A theme must be set through setColorCallback before the text is drawn, because this call
		// dereferences it unconditionally.
		colorCallback.setFlag(tp.bgColor);
	}

}
