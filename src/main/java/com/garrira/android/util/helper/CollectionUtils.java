/*
 * Joins the toString values of a collection's elements with a separator, and returns "" for a null
 * or empty collection.
 */
package com.garrira.android.util.helper;

import java.util.Collection;

public class CollectionUtils {

	public static <T> String join(Collection<T> collection, String separator){
		if(isEmpty(collection)) return "";

		StringBuffer buffer = new StringBuffer();
		for (T val: collection) {
			// Every element, including the last, is followed by the separator. For example, [a, b]
			// with ", " builds "a, b, ", and the last two characters are then cut.
			buffer.append(val.toString()).append(separator);
		}

		// A null separator is appended as "null", and String.valueOf also gives "null", so the
		// four characters cut match what was appended.
		String joinedStr = buffer.toString();
		// drop the trailing separator
		return joinedStr.substring(0, joinedStr.length()-String.valueOf(separator).length());
	}

	public static boolean isEmpty(Collection<?> collection){
		return collection == null || collection.size() ==0;
	}
}
