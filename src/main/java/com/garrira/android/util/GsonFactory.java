/*
 * Each call builds a new Gson from one shared GsonBuilder with default settings.
 */
package com.garrira.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory
{
	private static GsonBuilder gsonBuilder = new GsonBuilder();
	
	public static Gson createGson()
	{
		return gsonBuilder.create();
	}
}
