package com.jalvirex.mobile.account_pa.image;

import android.app.Activity;

/** Holds the base64 text of the last image UploadImage prepared. */
public class ImageUploadAlbumActivity extends Activity
{
  public static String base64Str = "";
}
