/*
 * Declares two callbacks that each take one string: a JSON string and a JavaScript function
 * string.
 */
package com.garrira.android.util;

public interface Android
{
	void SkipInto(final String json_str);
	
	void GetJsFuncCallBack(final String js_function);
}
