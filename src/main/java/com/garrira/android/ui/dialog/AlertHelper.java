/*
 * Builds, shows and tracks the dialogs described by AlertBuilder, so that an alert waits while
 * another is showing on the same context. show first asks tryQueue whether a dialog is already
 * showing there. If one is, the builder is pushed onto pendingAlerts; otherwise a ProgressDialog,
 * AlertDialog or bare Dialog is built, configured and recorded in activeDialogs. The dismiss
 * listener reports action 8, unregisters the dialog, shows the most recently queued builder whose
 * context is still alive, then resets the finished builder. Button clicks reach the builder's
 * listener through notifyAction with codes 1, 2 and 4 for the first, second and third button.
 */
package com.garrira.android.ui.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.pingan.safekeyboard.keyborad.KeyBoardEditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Show alert dialog.
 */
@SuppressWarnings("unchecked")
public final class AlertHelper {

  private static String logTag = "rexy_alert";

  /**
   * Maps each builder to its shown dialog. Entries are added during configuration and removed on
   * dismiss, or when findDialog meets a dialog that is no longer showing.
   */
  private static HashMap<AlertBuilder, Dialog> activeDialogs = new HashMap<AlertBuilder, Dialog>(2);

  /**
   * Alerts that arrived while another was showing on their context. Being a stack, it shows the
   * latest first: queuing A then B shows B when the current alert closes, and A after B.
   */
  private static Stack<AlertBuilder> pendingAlerts = new Stack<AlertBuilder>();

  /**
   * Names the button that closed the alert from the accumulated action bits, checking first, then
   * third, then second. For example, flags 9 (first button plus dismiss) gives the first label,
   * and flags 8 alone gives TOUCH.
   */
  private static CharSequence describeTrigger(AlertBuilder builder) {
    int f = builder.getFlags();
    CharSequence button;
    if ((f & 1) == 1) {
      button = builder.getFirstButton();
    } else if ((f & 4) == 4) {
      button = builder.getThirdButton();
    } else if ((f & 2) == 2) {
      button = builder.getSecondButton();
    } else {
      button = "TOUCH";
    }
    return button;
  }

  /**
   * A null dialog means the builder's dialog was dismissed: the entry is removed and the next
   * pending alert is shown. A non-null dialog is recorded and, if a duration is set, dismissed
   * after that many milliseconds unless it already closed.
   */
  private static void registerDialog(AlertBuilder builder, final Dialog dialog) {
    StringBuilder log = new StringBuilder(32);
    if (dialog == null) {
      activeDialogs.remove(builder);
      log.append("dimiss by ")
        .append(describeTrigger(builder))
        .append(',')
        .append(builder);
      
      final AlertBuilder next = pendingAlerts.size() > 0 ? pendingAlerts.pop() : null;
      if (next != null) {
        // Queued builders whose context has died are popped and dropped. The loop stops at the
        // first live one, which show may queue again if its context still has a dialog showing.
        AlertBuilder cursor = next;
        do {
          if (cursor.isContextAlive()) {
            show(cursor);
            break;
          }
          cursor = pendingAlerts.size() > 0 ? pendingAlerts.pop() : null;
        } while (cursor != null);
      }
    } else {
      activeDialogs.put(builder, dialog);
      log.append("show from ").append(builder);
      if (builder.getDuration() > 0) {
        // Bound to the main looper so the delayed dismiss runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
          @Override
          public boolean handleMessage(Message msg) {
            Object o = msg.obj;
            if (o instanceof Dialog) {
              Dialog d = (Dialog) o;
              if (d.isShowing()) {
                d.dismiss();
              }
            }
            return true;
          }
        });
        handler.sendMessageDelayed(
          handler.obtainMessage(1, dialog), 
          builder.getDuration()
        );
      }
    }

    Logger.log(logTag, log.toString());
  }

  /**
   * With a null builder, returns the first showing dialog whose builder context is alive, removing
   * each entry passed that fails either test. With a builder, returns its own entry; failing that,
   * and only if its context is alive, returns any showing dialog on the same context object,
   * pruning entries that are not showing. A builder with no entry and a dead context yields null.
   */
  static Dialog findDialog(AlertBuilder builder) {
    if (activeDialogs.size() > 0) {
      final Iterator<Map.Entry<AlertBuilder, Dialog>> it = activeDialogs.entrySet().iterator();
      if (builder == null) {
        while (it.hasNext()) {
          Map.Entry<AlertBuilder, Dialog> entry = it.next();
          if (entry.getKey().isContextAlive() && entry.getValue().isShowing()) {
            return entry.getValue();
          }
          it.remove();
        }
        return null;
      }
      Dialog dialog = activeDialogs.get(builder);
      if (dialog == null && builder.isContextAlive()) {
        Context context = builder.getContext();
        while (it.hasNext()) {
          Map.Entry<AlertBuilder, Dialog> entry = it.next();
          if (entry.getKey().getContext() == context && entry.getValue().isShowing()) {
            dialog = entry.getValue();
            break;
          }
          if (!entry.getValue().isShowing()) {
            it.remove(); // recycle invalid
          }
        }
      }
      return dialog;
    }
    return null;
  }

  /**
   * Returns true only for a non-null builder with a live context when nothing is showing on that
   * context. If something is showing, the builder is pushed onto pendingAlerts. The lookup uses a
   * fresh builder for the same context so that findDialog searches by context.
   */
  private static boolean tryQueue(AlertBuilder builder) {
    boolean ok = true;

    if (builder == null) {
      ok = false;
    } else if (AlertHelper.findDialog(AlertHelper.newBuilder(builder.getContext())) != null) {
      pendingAlerts.push(builder);
      ok = false;
    }

    // The short-circuit keeps isContextAlive from being called on a null builder.
    return ok && builder.isContextAlive();
  }

  /**
   * Only shows a toast, and nothing at all for empty text.
   */
  public static void show(String message) {
    showToast(message);
  }

  public static void showToast(String message) {

    if (StringUtils.isNotEmpty(message)) {
      Toasts.showText(message);
    }

  }

  /**
   * new builder with activity.
   */
  public static AlertBuilder newBuilder(Activity activity) {
    return newBuilder((Context) activity);
  }

  /**
   * new builder with fragment.
   */
  public static AlertBuilder newBuilder(Fragment fragment) {
    // A null fragment, or one whose getActivity returns null, passes a null context to the
    // builder.
    return newBuilder(fragment == null ? (Context) null : fragment.getActivity());
  }

  /**
   * new builder with context.
   */
  public static <T> AlertBuilder newBuilder(Context context) {
    return new AlertBuilder<T>(context);
  }

  public static AlertBuilder create(Context context) {
    return newBuilder(context);
  }

  public static AlertBuilder from(Context context) {
    return newBuilder(context);
  }

  public static AlertBuilder newBuilderWithButtons(final Activity activity, String title, String message,
                                                   final CharSequence... buttons) {

    return newBuilderWithButtons((Context) activity, title, message, buttons);
  }

  /**
   * Empty labels are replaced in the caller's own array. With one button the label gets a fixed
   * default; with two, each empty one gets a fixed label chosen by its position; with three or
   * more, empty labels stay empty. Two labels then land in the first and third slots through
   * setButtons.
   */
  public static <T> AlertBuilder newBuilderWithButtons(Context context, String title, String message,
                                                       final CharSequence... buttons) {

    final int len = buttons == null ? 0 : buttons.length;

    for (int i = 0; i < len; i++) {

      if (StringUtils.isEmpty(buttons[i])) {
        if (len == 1) {
          buttons[i] = "知道了";
        } else if (len == 2) {
          if (i == 0) {
            buttons[i] = "取消";
          } else {
            buttons[i] = "确定";
          }
        }
      }

    }

    return new AlertBuilder<T>(context)
      .setTitle(title)
      .setMessage(message)
      .setButtons(buttons);
  }

  /**
   * findDialog may return another builder's dialog on the same context, so this can close an alert
   * created elsewhere. Dismissing fires the dismiss listener, which unregisters and resets. When
   * nothing is showing, the entry is just removed.
   */
  public static <T> void dismiss(AlertBuilder<T> builder) {
    // Find a dialog as much as possible to be dismissed.
    Dialog dialog = AlertHelper.findDialog(builder);
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    } else if (builder != null) {
      AlertHelper.activeDialogs.remove(builder);
    }
  }

  static boolean isIcsOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  /**
   * A custom view takes precedence over the layout id; a layout is inflated and wired by
   * bindCustomLayout only when no view was given. The AlertDialog.Builder path is used when either
   * flag check permits a title or buttons, or when there is no view, so a plain message becomes
   * AlertDialog text. Otherwise a bare Dialog holds the view with no title or buttons.
   */
  static <T> Dialog createDialog(final AlertBuilder<T> builder) {

    int id = 0;
    View view = builder.getCustomView();
    if (view == null) {
      id = builder.getLayoutId();
    }

    if (id != 0) {
      view = LayoutInflater.from(builder.getContext()).inflate(id, null);
      bindCustomLayout(view, builder, id);
    }

    final boolean hasTitle = !builder.hasTitle();
    final boolean hasButtons = !builder.isButtonsHidden();

    Dialog dialog;

    if (hasTitle || hasButtons || view == null) {
      final AlertDialog.Builder db = new AlertDialog.Builder(builder.getContext(), builder.getTheme());
      if (hasTitle) {
        if (StringUtils.isNotEmpty(builder.getTitle())) {
          db.setTitle(builder.getTitle());
        }
        if (builder.getIconId() != 0) {
          db.setIcon(builder.getIconId());
        }
      }

      if (view == null) {
        db.setMessage(builder.getMessage());
      } else {
        db.setView(view);
      }

      // With no listener, li is null; the buttons still close the dialog, but the builder's flags
      // never record which one was pressed.
      if (hasButtons && builder.hasButtons()) {
        final DialogInterface.OnClickListener li;
        if (builder.getListener() == null) {
          li = null;
        } else {
          // Maps the platform button back to the builder's slot so each action code always means
          // the same label. From ICS onward, positive is first (1) and negative is third (4);
          // before ICS the two are swapped. Neutral is always second (2).
          li = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
              int action;
              if (which == DialogInterface.BUTTON_POSITIVE) {
                action = isIcsOrLater() ? 1 : 4;
              } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                action = 2;
              } else {
                action = isIcsOrLater() ? 4 : 1;
              }

              builder.notifyAction(action, false); // Never reset builder here.
            }
          };
        }

        // First and third labels swap sides by API level to match the click mapping above.
        if (StringUtils.isNotEmpty(builder.getFirstButton())) {
          if (isIcsOrLater()) {
            db.setPositiveButton(builder.getFirstButton(), li);
          } else {
            db.setNegativeButton(builder.getFirstButton(), li);
          }
        }
        if (StringUtils.isNotEmpty(builder.getSecondButton())) {
          db.setNeutralButton(builder.getSecondButton(), li);
        }
        if (StringUtils.isNotEmpty(builder.getThirdButton())) {
          if (isIcsOrLater()) {
            db.setNegativeButton(builder.getThirdButton(), li);
          } else {
            db.setPositiveButton(builder.getThirdButton(), li);
          }
        }
      }

      dialog = db.create();
    } else {
      dialog = new Dialog(builder.getContext(), builder.getTheme());
      dialog.setContentView(view);
    }

    return dialog;
  }

  /**
   * Applies the background and only positive sizes (0 keeps the window's own), the two cancel
   * flags and the dismiss listener. It then registers the dialog before the caller shows it.
   */
  static <T> Dialog configureDialog(final Dialog dialog, final AlertBuilder<T> builder) {
    if (builder.getBackground() != null) {
      dialog.getWindow().setBackgroundDrawable(builder.getBackground());
    }
    int width = builder.getWidth();
    int height = builder.getHeight();
    if (width > 0 || height > 0) {
      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      if (width > 0) {
        params.width = width;
      }
      if (height > 0) {
        params.height = height;
      }
      dialog.getWindow().setAttributes(params);
    }

    dialog.setCancelable(builder.isCancelable());
    dialog.setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside());

    // Order matters. The listener sees action 8 while title, buttons and data are intact.
    // registerDialog then logs the trigger from the flags and button labels and may show a queued
    // alert. reset comes last because it clears those fields and the context.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface d) {
        if (builder != null) {
          builder.notifyAction(8, false);
        }
        AlertHelper.registerDialog(builder, null);
        builder.reset(); // The dialog dismissed.
      }
    });

    AlertHelper.registerDialog(builder, dialog); // Mark for show.
    
    return dialog;
  }

  /**
   * Returns null when tryQueue queued or rejected the builder. resolveType runs here, so a builder
   * still at type 0 becomes a spinner when it has no buttons or custom content.
   */
  static <T> Dialog show(AlertBuilder<T> builder) {
    Dialog dialog = null;
    if (tryQueue(builder)) {
      Context context = builder.getContext();
      CharSequence msg = builder.getMessage();
      builder.resolveType();
      if (builder.isProgress()) {
        dialog = new ProgressDialog(context);
        if (StringUtils.isNotEmpty(msg)) {
          ((ProgressDialog) dialog).setMessage(msg);
        }
      } else {
        dialog = createDialog(builder);
      }
      configureDialog(dialog, builder).show();
    }
    return dialog;
  }

  /**
   * Wires the views of the three known popup layouts to the builder; any other layout is inflated
   * but left unwired.
   */
  static void bindCustomLayout(View view, final AlertBuilder builder, int layoutRes) {
    if (R.layout.view_popupwindow_tip == layoutRes) {

      TextView title = (TextView) view.findViewById(R.id.tv_popup_title);
      if (StringUtils.isEmpty(builder.getTitle())) {
        title.setVisibility(View.GONE);
        // Without a title, the root gets 15 px of top padding in place of the hidden title view.
        view.setPadding(0, 15, 0, 0);
      } else {
        title.setText(builder.getTitle());
      }

      TextView tv = (TextView) view.findViewById(R.id.tv_popup_content);
      tv.setText(builder.getMessage());

      if (builder.getAutoDismiss()) {
        tv.setGravity(Gravity.CENTER);
      } else {
        ViewUtils.adjustGravityByLines(tv);
      }
      if (builder.getLinkEnabled()) {
        tv.setMovementMethod(LinkMovementMethod.getInstance());
      }
      
      // The only button shows the middle label when one is set, otherwise the layout's own text,
      // and it reports action 2 and then dismisses.
      tv = (TextView) view.findViewById(R.id.btn_ok);
      if (StringUtils.isNotEmpty(builder.getSecondButton())) {
        tv.setText(builder.getSecondButton());
      }
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);
          builder.notifyAction(2, true);
          NBSEventTraceEngine.onClickEventExit();
        }
      });
    } else if (R.layout.view_popupwindow_input == layoutRes) {

      // Reached only when the caller sets this layout with setLayoutId; the entered text comes
      // back through data rather than an action code.
      TextView tv = (TextView) view.findViewById(R.id.tv_popup_hint);
      tv.setText(builder.getMessage());

      final EditText editText = (EditText) view.findViewById(R.id.tv_popup_edit);
      final KeyBoardEditText safeEditText = (KeyBoardEditText) view.findViewById(R.id.tv_popup_safe_edit);
      safeEditText.setTextSize(15);

      // secureInput decides which of the two fields is visible; the click handlers below read
      // whichever one is visible.
      if (builder.secureInput) {
        editText.setVisibility(View.GONE);
        safeEditText.setVisibility(View.VISIBLE);
      } else {
        editText.setVisibility(View.VISIBLE);
        safeEditText.setVisibility(View.GONE);
      }

      // Hides the soft keyboard first and then dismisses, so the listener sees only action 8 and
      // data is unchanged.
      view.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);
          if (editText != null && editText.getVisibility() == View.VISIBLE) {
            InputMethodUtil.hideSoftInput(editText);
          }
          builder.dismiss();
          NBSEventTraceEngine.onClickEventExit();
        }
      });

      // Text from the secure field, when visible, replaces the plain field's text. Empty text or
      // more than 40 characters shows a toast and keeps the dialog open. Otherwise the text is
      // stored with setData before dismissing, so the action 8 callback can read it through
      // getData.
      view.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);
          String password = null;
          if (editText != null && editText.getVisibility() == View.VISIBLE) {
            InputMethodUtil.hideSoftInput(editText);
            password = editText.getText().toString();
          }
          if (safeEditText != null && safeEditText.getVisibility() == View.VISIBLE) {
            password = safeEditText.getPwd();
          }
          if (StringUtils.isEmpty(password)) {
            Toasts.showText("密码不能为空");
            NBSEventTraceEngine.onClickEventExit();
            return;
          }
          if (password.length() > 40) {
            Toasts.showText("密码太长");
            NBSEventTraceEngine.onClickEventExit();
            return;
          }

          builder.setData(password);
          builder.dismiss();
          NBSEventTraceEngine.onClickEventExit();
        }
      });

      if (editText != null && editText.getVisibility() == View.VISIBLE) {
        InputMethodUtil.showSoftInput(editText);
      }

      // Secure mode adds 30 dp of side padding and a semi-transparent black backdrop, and opens
      // the secure keyboard 100 ms after posting. The keyboard listener slides anim_view up 100 dp
      // when called with false and back to 0 when called with true, each over 100 ms.
      if (safeEditText != null && safeEditText.getVisibility() == View.VISIBLE) {

        final int maxTranslateY = DensityUtil.dpToPx(100.0F);
        int p = DensityUtil.dpToPx(30.0F);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.root_view);
        parent.setPadding(p, 0, p, 0);
        parent.setBackgroundColor(0x88000000);

        final LinearLayout translateView = (LinearLayout) view.findViewById(R.id.anim_view);
        final ObjectAnimator animatorTranslateUp = ObjectAnimator.ofFloat(translateView, "translationY", new float[]{0, -maxTranslateY});
        final ObjectAnimator animatorTranslateDown = ObjectAnimator.ofFloat(
            translateView, "translationY", new float[]{-maxTranslateY, 0});
        animatorTranslateUp.setDuration(100);
        animatorTranslateDown.setDuration(100);

        safeEditText.postDelayed(new Runnable() {
          @Override
          public void run() {
            safeEditText.showKeyBoardView();
            safeEditText.requestFocus();
          }
        }, 100);

        safeEditText.setOnHideKeyBoardsListener(new KeyBoardEditText.OnHideKeyBoardsListener() {
          @Override
          public void onHideKeyBoards(boolean isDown) {
            if (isDown) {
              animatorTranslateDown.start();
            } else {
              animatorTranslateUp.start();
            }
          }
        });
      }

    } else if (R.layout.view_popupwindow2 == layoutRes) {
      // Two-button layout that show() picks for first and third labels. Left reports 1 and right
      // reports 4, and both dismiss.
      TextView title = (TextView) view.findViewById(R.id.tv_popup_title);
      TextView content = (TextView) view.findViewById(R.id.tv_popup_hint);
      // Set to LEFT first, then replaced below by center or line-count gravity.
      content.setGravity(Gravity.LEFT);
      if (StringUtils.isEmpty(builder.getTitle())) {
        title.setVisibility(View.GONE);
        view.setPadding(0, 15, 0, 0);
      } else {
        title.setText(builder.getTitle());
        title.setVisibility(View.VISIBLE);
      }

      content.setText(builder.getMessage());

      if (builder.getAutoDismiss()) {
        content.setGravity(Gravity.CENTER);
      } else {
        ViewUtils.adjustGravityByLines(content);
      }

      TextView tvLeft = (TextView) view.findViewById(R.id.btn_left);
      TextView tvRight = (TextView) view.findViewById(R.id.btn_right);
      tvLeft.setText(builder.getFirstButton());
      tvRight.setText(builder.getThirdButton());

      tvLeft.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);
          builder.notifyAction(1, true);
          NBSEventTraceEngine.onClickEventExit();
        }
      });
      tvRight.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);
          builder.notifyAction(4, true);
          NBSEventTraceEngine.onClickEventExit();
        }
      });
    }
  }

  /**
   * Check whether alert is showing.
   * @param context of dialog showing on it. 
   */
  public static boolean isAlertShowing(Context context) {
    // The lookup goes by context, so any showing alert on that context counts.
    final Dialog dialog = AlertHelper.findDialog(AlertHelper.newBuilder(context));
    return dialog != null && dialog.isShowing();
  }

  public static boolean isShowing2(Context context) {
    return isAlertShowing(context);
  }

  public interface AlertActionListener {

    /**
     * Handle the dialog action.
     * 
     * @param builder builder of Alert.
     * @param action 1, 2 or 4 for the first, second or third button, 8 when dismissed.
     */
    void onAlertAction(AlertBuilder builder, int action);
  }
}
