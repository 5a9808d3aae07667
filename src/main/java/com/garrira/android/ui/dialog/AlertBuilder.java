/*
 * Collects the text, buttons, custom content, size, theme and cancel behaviour of one alert
 * through chained setters, then hands itself to AlertHelper, which builds, shows and tracks the
 * dialog. AlertHelper reads the package-private getters and the featureFlags values: 1 and 2 drive
 * cancelling, 4 marks custom content, 64 asks show() to pick a default layout and width, and 8
 * makes that setup run once. Button clicks and dismissal come back through notifyAction, which
 * calls the listener, accumulates the action in flags and can dismiss. After dismissal AlertHelper
 * calls reset, which sets the builder's context to null.
 */
package com.garrira.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.BitFlags;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;

/**
 * Builder of alert.
 *
 * @param <T> type of holding attached data.
 */
public final class AlertBuilder<T> {

  /**
   * Stored after GarriraUtils.findActivityContext; reset sets it to null, which makes
   * isContextAlive return false for a dismissed builder.
   */
  Context context;

  /**
   * OR of every action code passed to notifyAction: 1, 2 and 4 for the first, second and third
   * button, and 8 for dismissal. AlertHelper reads it to log which button closed the alert.
   */
  int flags = 0; // flag of this Builder.

  int theme = 0; // theme of this Builder.

  /**
   * Stays 0 until resolveType picks 1 (progress spinner) or 2 (regular dialog).
   */
  int type = 0; // type of alert to show.

  /**
   * In milliseconds; when above zero, AlertHelper schedules an automatic dismiss after this delay.
   */
  int duration = 0; // duration of this alert to run.

  CharSequence firstButton; // Text of first button.

  CharSequence secondButton; // Text of second button
  CharSequence thirdButton; // Text of third button

  CharSequence title; // Text of title box.

  CharSequence message; // text of content.

  /**
   * Holds 1 (cancel on outside touch), 2 (cancelable), 4 (custom content set), 8 (show setup done)
   * and 64 (auto-fit), plus the values tested by hasTitle and isButtonsHidden.
   */
  BitFlags featureFlags = BitFlags.obtain(115); // Feature flags of this alert.
  int iconId = 0; // Resource id of icon near title.

  View customView;
  int layoutId = 0;

  /**
   * Read directly by AlertHelper's input layout to show the secure keyboard field instead of the
   * plain one.
   */
  boolean secureInput = false;

  Drawable background;

  int width = 0;
  int height = 0;

  AlertHelper.AlertActionListener listener;

  T data; // Holder for caller.

  String tag;

  boolean linkEnabled = false;

  /**
   * Only changes how the popup layouts align the message: true centers it, false leaves the choice
   * to ViewUtils.adjustGravityByLines.
   */
  boolean autoDismiss;

  /**
   * Package-private; instances come from AlertHelper.newBuilder and its variants.
   */
  AlertBuilder(Context context) {
    this.context = GarriraUtils.findActivityContext(context);
  }

  public AlertBuilder<T> setData(T data) {
    this.data = data;
    return this;
  }

  public AlertBuilder<T> setListener(AlertHelper.AlertActionListener listener) {
    this.listener = listener;
    return this;
  }

  public AlertBuilder<T> setActionListener(AlertHelper.AlertActionListener listener) {
    return setListener(listener);
  }

  public AlertBuilder<T> setOnAlertActionListener(AlertHelper.AlertActionListener listener) {
    return setListener(listener);
  }

  public AlertBuilder<T> setLinkEnabled(boolean enabled) {
    this.linkEnabled = enabled;
    return this;
  }

  /**
   * Adds or removes flag 1, which configureDialog passes to Dialog.setCanceledOnTouchOutside.
   */
  public AlertBuilder<T> setCanceledOnTouchOutside(boolean cancel) {
    if (cancel) {
      this.featureFlags.add(1);
    } else {
      this.featureFlags.remove(1);
    }
    return this;
  }

  public AlertBuilder<T> setTheme(int theme) {
    this.theme = theme;
    return this;
  }

  /**
   * Flag 2, passed to Dialog.setCancelable.
   */
  public AlertBuilder<T> setCancelable(boolean cancel) {
    if (cancel) {
      this.featureFlags.add(2);
    } else {
      this.featureFlags.remove(2);
    }
    return this;
  }

  public AlertBuilder<T> setWidth(int width) {
    this.width = width;
    return this;
  }

  /**
   * A single label goes into the middle slot, which AlertDialog shows as the neutral button and
   * the tip layout shows on its only button.
   */
  public AlertBuilder<T> setButtons(CharSequence button) {
    return setButtons(null, button, null);
  }

  public AlertBuilder<T> setButton(CharSequence button) {
    return setButtons(button);
  }

  public AlertBuilder<T> setConfirmText(CharSequence button) {
    return setButtons(button);
  }

  public AlertBuilder<T> setButtonText(CharSequence button) {
    return setButtons(button);
  }

  public AlertBuilder<T> setPositiveText(CharSequence button) {
    return setButtons(button);
  }

  public AlertBuilder<T> setPositiveButton(CharSequence button) {
    return setButtons(button);
  }

  /**
   * Two labels fill the first and third slots and leave the middle empty. For example,
   * setButtons("No", "Yes") gives first=No and third=Yes, the pair that show() turns into the
   * two-button popup when auto-fit is on.
   */
  public AlertBuilder<T> setButtons(CharSequence button1, CharSequence button2) {
    return setButtons(button1, null, button2);
  }

  public AlertBuilder<T> setButtons(CharSequence firstButton, CharSequence secondButton,
      CharSequence thirdButton) {
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    return this;
  }

  /**
   * Dispatches by count to the fixed overloads, so one label lands in the middle slot and two land
   * in the outer slots. Labels after the third are ignored, and a null or empty array leaves the
   * buttons unchanged.
   */
  public AlertBuilder<T> setButtons(final CharSequence... buttons) {
    if (buttons == null || buttons.length < 1) {
      return this;
    } else if (buttons.length == 1) {
      return setButtons(buttons[0]);
    } else if (buttons.length == 2) {
      return setButtons(buttons[0], buttons[1]);
    }
    return setButtons(buttons[0], buttons[1], buttons[2]);
  }

  public AlertBuilder<T> setTitle(CharSequence title) {
    // Clears any icon set earlier, since the icon id is passed as 0.
    return setTitleWithIcon(title, 0);
  }

  public AlertBuilder<T> setTitleWithIcon(CharSequence title, int iconId) {
    this.title = title;
    this.iconId = iconId;
    return this;
  }

  public AlertBuilder<T> setMessage(CharSequence msg) {
    this.message = msg;
    return this;
  }

  public AlertBuilder<T> setTag(String tag) {
    this.tag = tag;
    return this;
  }

  /**
   * Flag 4 is set when either a layout id or a custom view exists, and it is cleared only when
   * both are gone, so clearing one does not drop the other.
   */
  public AlertBuilder<T> setLayoutId(int layoutId) {
    this.layoutId = layoutId;
    if (this.layoutId == 0) {
      if (customView == null) {
        featureFlags.remove(4);
      }
    } else {
      featureFlags.add(4);
    }
    
    return this;
  }

  /**
   * autoFitScreen only ever adds flag 64; passing false later does not remove it.
   */
  public AlertBuilder<T> setCustomView(View view, boolean autoFitScreen) {
    this.customView = view;
    if (customView == null) {
      if (this.layoutId == 0) {
        featureFlags.remove(4);
      }
    } else {
      featureFlags.add(4);
    }
    if (autoFitScreen) {
      featureFlags.add(64);
    }
    return this;
  }

  public AlertBuilder<T> setView(View view, boolean autoFitScreen) {
    return setCustomView(view, autoFitScreen);
  }

  public AlertBuilder<T> setBackground(Drawable background) {
    this.background = background;
    return this;
  }

  public AlertBuilder<T> setSecureInput(boolean enabled) {
    this.secureInput = enabled;
    return this;
  }
  
  public AlertBuilder<T> setAutoDismiss(boolean dismiss) {
    this.autoDismiss = dismiss;
    return this;
  }
  
  public boolean getAutoDismiss() {
    return this.autoDismiss;
  }

  /**
   * Called by AlertHelper after dismissal. Only the fields below are cleared, so message,
   * listener, data, tag, layout id, theme, size, background and featureFlags stay as they were.
   * The null context makes isContextAlive return false.
   */
  void reset() {
    this.context = null;
    this.flags = 0;
    this.type = 0;

    this.firstButton = null;
    this.secondButton = null;
    this.thirdButton = null;

    this.title = null;
    this.iconId = 0;
    this.duration = 0;

    this.customView = null;
    this.secureInput = false;
  }

  /**
   * Decides only while type is still 0. An alert with no button text, no custom view and no layout
   * id becomes a progress dialog (1); anything else becomes a regular dialog (2). For example,
   * setMessage("Loading") alone yields a spinner with that message.
   */
  void resolveType() {
    if (this.type == 0) {
      if (!this.hasButtons() && customView == null && layoutId == 0) {
        this.type = 1;
      } else {
        this.type = 2;
      }
    }
  }

  boolean isProgress() {
    return this.type == 1;
  }

  boolean isCancelable() {
    return featureFlags.contains(2);
  }

  boolean isCanceledOnTouchOutside() {
    return featureFlags.contains(1);
  }

  /**
   * A slot counts only when its text is non-empty, so an empty string acts like null.
   */
  boolean hasButtons() {
    return StringUtils.isNotEmpty(secondButton) || StringUtils.isNotEmpty(firstButton) ||
          StringUtils.isNotEmpty(thirdButton);
  }

  boolean hasTitle() {
    return this.featureFlags.contains(20);
  }

  boolean isButtonsHidden() {
    return this.featureFlags.contains(36);
  }

  int getTheme() {
    return this.theme;
  }

  View getCustomView() {
    return this.customView;
  }

  int getLayoutId() {
    return layoutId;
  }

  int getWidth() {
    return this.width;
  }

  int getHeight() {
    return this.height;
  }

  Drawable getBackground() {
    return this.background;
  }
  
  AlertHelper.AlertActionListener getListener() {
    return this.listener;
  }
  
  public CharSequence getTitle() {
    return this.title;
  }

  public int getIconId() {
    return this.iconId;
  }

  public CharSequence getMessage() {
    return this.message;
  }

  public CharSequence getFirstButton() {
    return this.firstButton;
  }

  public CharSequence getSecondButton() {
    return this.secondButton;
  }

  public CharSequence getThirdButton() {
    return this.thirdButton;
  }

  public boolean getLinkEnabled() {
    return this.linkEnabled;
  }

  /**
   * Tell the listener hosting this builder that an alert action was received, and dismiss
   * the alert when {@code autoDismiss} is set.
   */
  public boolean notifyAction(int action, boolean autoDismiss) {
    // The listener runs before the action is OR-ed into flags, so getFlags does not yet include
    // this action during the callback.
    boolean notified = listener != null;
    if (notified) {
      listener.onAlertAction(AlertBuilder.this, action);
    }

    this.flags = (this.flags | action);

    // Dismissing goes through AlertHelper, whose dismiss listener calls notifyAction again with 8
    // and then resets this builder.
    if (autoDismiss) {
      this.dismiss();
    }

    return notified;
  }

  public T getData() {
    return this.data;
  }

  /**
   * Get the context hosting the current alert.
   * @see #isContextAlive()
   */
  public Context getContext() {
    return context;
  }

  /**
   * Test whether the context of this alert is present and, for an activity, not
   * {@link Activity#isFinishing()}.
   */
  public boolean isContextAlive() {
    return context instanceof Activity ? !((Activity) context).isFinishing() : context != null;
  }

  /**
   * Flag 8 makes the auto-fit defaults run only on the first call; later calls go straight to
   * AlertHelper.show.
   */
  public Dialog show() {
    if (!featureFlags.contains(8)) {
      featureFlags.add(8);
    
      if (featureFlags.contains(64)) {
        int layoutRes = 0, width = 0;
        
        // First and third labels with an empty middle pick the two-button layout at 90% of screen
        // width (1080 px becomes 972). A middle label picks the tip layout when first or third is
        // empty. With all three labels set, layoutRes stays 0.
        if (StringUtils.isNotEmpty(firstButton) && StringUtils.isNotEmpty(thirdButton)) {
          if (StringUtils.isEmpty(secondButton)) {
            layoutRes = R.layout.view_popupwindow2;
            width = (int) (0.9d * AppStateCache.getInstance().getScreenWidth());
          }
        } else if (StringUtils.isNotEmpty(secondButton)) {
          layoutRes = R.layout.view_popupwindow_tip;
        }
        
        // Applied when a layout was picked or a custom view exists: the dialog style, a
        // transparent background, and no cancelling by the back key or an outside touch. A width
        // already set by the caller is kept.
        if (layoutRes != 0 || this.customView != null) {

          // set default theme.
          this.setTheme(R.style.MyDialog)
            .setBackground(new ColorDrawable(android.graphics.Color.TRANSPARENT))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false);
          
          if (layoutRes != 0) {
            this.setLayoutId(layoutRes);
          }
          if (width > 0 && this.getWidth() == 0) {
            this.setWidth(width);
          }
        }
      }
      
    }
    // Returns null when AlertHelper queues the alert or its context is not alive.
    return AlertHelper.show(this);
  }

  public Dialog showDialog() {
    return show();
  }

  public void dismiss() {
    AlertHelper.dismiss(this);
  }
  
  
  @Override
  public String toString() {
    // Trailing commas are overwritten: the last label's comma becomes ']' and the final comma
    // becomes '}'. For example, title Hi with one button OK gives Alert{title=Hi,button=[OK]}.
    StringBuilder sb = new StringBuilder();
    sb.append("Alert{");
    if (StringUtils.isNotEmpty(this.title)) {
      sb.append("title=").append(this.title).append(",");
    }
    if (StringUtils.isNotEmpty(this.message)) {
      sb.append("message=").append(this.message).append(",");
    }
    if (this.hasButtons()) {
      sb.append("button=[");
      if (StringUtils.isNotEmpty(this.firstButton)) {
        sb.append(this.firstButton).append(",");
      }
      if (StringUtils.isNotEmpty(this.secondButton)) {
        sb.append(this.secondButton).append(",");
      }
      if (StringUtils.isNotEmpty(this.thirdButton)) {
        sb.append(this.thirdButton).append(",");
      }
      sb.setCharAt(sb.length() - 1, ']');
      sb.append(',');
    }
    sb.setCharAt(sb.length() - 1, '}');
    return sb.toString();
  }

  int getFlags() {
    return flags;
  }
  
  int getDuration() {
    return duration;
  }
}
