/*
 * Base for dialogs pinned to the bottom edge at full width and content height, with a transparent
 * window background, closable by the back key or an outside touch.
 */
package com.garrira.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.component.R;

public abstract class BottomDialog extends Dialog {

  public BottomDialog(Context context) {
    super(context, R.style.MyDialog);
    LayoutInflater inflater = LayoutInflater.from(context);
    // createContentView runs inside this constructor, before any subclass constructor body, so
    // implementations must not rely on fields their own constructor assigns.
    View contentView = createContentView(inflater);
    setContentView(contentView);
    setCancelable(true);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    setCanceledOnTouchOutside(true);
    getWindow().setGravity(Gravity.BOTTOM);
  }

  protected abstract View createContentView(LayoutInflater inflater);
}
