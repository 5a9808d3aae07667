package com.jalvirex.mobile.account_pa.utils;

public class StringHelper
{
  /** True for null, "" and text of blanks only. */
  public static boolean isEmpty(String s)
  {
    return s == null || s.trim().length() == 0;
  }
}
