package com.brirovo.trade.url;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ResourceUtil2 {
	public static int getResourceInt(Context context, int id) {
		TypedValue tValue = new TypedValue();

		Resources resources = context.getResources();
		resources.getValue(id, tValue, true);
		// Decodes the packed complex value, such as a dimension, into its float number.
		final float f = TypedValue.complexToFloat(tValue.data);//Gets the floating point number contained in a complex data value data.

		// The cast truncates toward zero, so 12.7 gives 12.
		return (int) f;
	}

	public static int getDimensionPixelSize2(Context context, int dimenRes) {
		return context.getResources().getDimensionPixelSize(dimenRes);
	}

}
