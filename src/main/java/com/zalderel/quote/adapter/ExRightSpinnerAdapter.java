/*
 * Spinner adapter over a fixed string array that shows the closed spinner with one custom layout
 * and the dropdown rows with another. Both view methods reuse convertView when one is given and
 * write the string at the position into the TextView with id android.R.id.text1, which each custom
 * layout must therefore contain. The simple_spinner_item layout passed to the superclass is not
 * used for display, because both view methods are overridden.
 */
package com.zalderel.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalderel.quote.R;

public class ExRightSpinnerAdapter extends ArrayAdapter<String> {
  private Context context;
  /**
   * Kept beside the superclass's copy because both view methods index it directly; position must
   * be within its length.
   */
  private String[] items;
  
  public ExRightSpinnerAdapter(Context context, String[] items) {
    super(context, android.R.layout.simple_spinner_item, items);
    this.context = context;
    this.items = items;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
      // A recycled dropdown row is reused as it is, and only its text is rewritten below.
      if (convertView == null) {
          //Inflate your view
          convertView = LayoutInflater.from(context)
                  .inflate(R.layout.kwl_quote_market_detail_kline_day_ex_right_item, parent, false);
      }

      //Get your data item
      String fruitItem = items[position];

      TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
      tv.setText(fruitItem);
      return convertView;

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      // The closed spinner view uses the separate spview layout, but its text comes from the same
      // items array.
      if (convertView == null) {
          //Inflate your view
          convertView = LayoutInflater.from(context)
                  .inflate(R.layout.kwl_quote_market_detail_kline_day_ex_right_spview, parent, false);
      }

      //get your data item
      String fruitItem = items[position];

      TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
      tv.setText(fruitItem);
      
      return convertView;
  }
}
