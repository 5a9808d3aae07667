/*
 * Exposes two native methods, each taking a key and a string, from the KDDes native library.
 */
package com.fennovik.util.des;

public class KDDes
{

	public native  String enCrypt(String key, String src);
	public native  String deCrypt(String key, String enSrc);
	
	static {		
	    System.loadLibrary("KDDes");
	}

}
