/*
 * A LinearLayout whose own touch handling is switched by a flag: when the flag is off it swallows
 * every touch event without running the normal click handling, and when it is on the layout
 * behaves like a plain LinearLayout. The flag comes from a styled attribute and can be changed at
 * runtime.
 */
package com.garrira.android.v2.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.garrira.android.component.R;

public class ClickableLinearLayout extends LinearLayout {

  private boolean deliveryAction;

  public ClickableLinearLayout(Context context) {
    super(context);
    applyAttributes(context, null);
  }

  public ClickableLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(context, attrs);
  }

  public ClickableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyAttributes(context, attrs);
  }

  private void applyAttributes(Context context, AttributeSet attrs) {
    if (null != attrs) {
      final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickableLinearLayout);
      // Defaults to false, so a layout declared without the attribute swallows touches.
      deliveryAction = typedArray.getBoolean(R.styleable.ClickableLinearLayout_clickable_ll_delivery_action, false);
      typedArray.recycle();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (deliveryAction) {
      return super.onTouchEvent(event);
    }
    // Returning true claims the whole gesture even though no click is performed.
    return true;
  }

  public void setNeedDeliveryAction(boolean action){
    this.deliveryAction=action;
  }
}
