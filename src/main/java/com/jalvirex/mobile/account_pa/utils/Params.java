package com.jalvirex.mobile.account_pa.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named request values of an upload: strings, or files to send as parts. */
public class Params
{
  private final Map<String, Object> values = new LinkedHashMap<String, Object>();

  public void put(String key, Object value)
  {
    values.put(key, value);
  }

  public Object getObject(String key)
  {
    return values.get(key);
  }

  public String getString(String key)
  {
    Object value = values.get(key);
    return value == null ? null : value.toString();
  }

  public Iterator<String> keys()
  {
    return values.keySet().iterator();
  }
}
