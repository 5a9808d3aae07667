/*
 * Extends the JSON-built button with a cycle of status titles and an optional icon label to the
 * left or right of the text. initView seeds the first status title before the base layout runs.
 * initMyStyle then moves the inner text view, together with the icon, into a wrapper layout. Each
 * accepted click either selects the box or advances the status, and the icon label's status and
 * selection follow the box's.
 */
package archer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import archer.model.ArcherCheckBoxModel;

import jv.util.JVUtility;
import jv.util.SizeUtility;
import jv.util.ViewUtility;

import org.json.JSONObject;

/**
 * icon: 0-无icon, 1-左icon，2-右icon
 * 
 */
public class ArcherCheckBox extends ArcherButton<ArcherCheckBoxModel> {

  /**
   * Icon label built in initMyStyle; it stays null when iconType is 0, which the status and
   * selection methods check.
   */
  private ArcherLabel mIconLabel;
  /**
   * Number of status titles and the current index into them; both stay 0 when no titles are given.
   */
  private int maxStatus;
  private int curStatus;

  public ArcherCheckBox(Context ctx) {
    super(ctx);
  }

  public ArcherCheckBox(Context context, String jsonString) {
    super(context, jsonString);
  }

  public ArcherCheckBox(Context ctx, JSONObject json) {
    super(ctx, json);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class modelClass() {
    return ArcherCheckBoxModel.class;
  }

  @Override
  public void initView() {
    // Setting the title before super.initView makes the base layout display the first status
    // title.
    if (null != model.statusTitles && model.statusTitles.length() > 0) {
      maxStatus = model.statusTitles.length();
      curStatus = 0;
      model.title = (String) model.statusTitles.opt(curStatus);
    }
    super.initView();
    initMyStyle();
    // Repeated after initMyStyle because the base layout applied selection before the icon label
    // existed, so only this call reaches the icon.
    if (model.selected.equals("1")) {
      selected(true);
    }
  }

  public void initMyStyle() {
    // iconType 0 adds nothing; 1 and 2 place icon and text side by side in a wrapper that wraps
    // its width and fills the height, with the gap taken from model.margin in dip.
    int iconType = Integer.parseInt(model.iconType);
    switch (iconType) {
      case 0:
        break;
      case 1:
      case 2:
        ArcherLabel iconLabel = new ArcherLabel(getContext(),model.archerLabelModelDic);
        iconLabel.getLayoutParams().height = LayoutParams.MATCH_PARENT; 
        RelativeLayout wrap=new RelativeLayout(getContext());
        wrap.setLayoutParams(new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
        // The text view must leave this button before it can be added to the wrapper, because a
        // view can have only one parent.
        ViewUtility.removeFromSuperview(btnContent);

        // Fixed id so the text view can be placed to the right of the icon.
        iconLabel.setId(43408);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btnContent.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 43408);
        iconLabel.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        iconLabel.setSingleLine(true);
        iconLabel.setGravity(Gravity.CENTER);
        addView(wrap);
        if (iconType == 1) {
          wrap.addView(iconLabel);
          wrap.addView(btnContent);
          layoutParams.leftMargin = SizeUtility.dip2px(getContext(),Integer.parseInt(model.margin));
        } else {
          // Anchor 0 clears the RIGHT_OF rule set above, because here the text comes first and the
          // icon is placed to its right.
          layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
          // Keeps an existing id and assigns a fixed one only when none is set, so the icon has an
          // anchor.
          if (btnContent.getId() == View.NO_ID) {
            btnContent.setId(43409);
          }
          wrap.addView(btnContent);
          wrap.addView(iconLabel);
          ((RelativeLayout.LayoutParams) iconLabel.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, btnContent.getId());
          layoutParams.rightMargin = SizeUtility.dip2px(getContext(),Integer.parseInt(model.margin));
        }
        mIconLabel = iconLabel;
        // Centers the wrapper inside the button.
        setGravity(Gravity.CENTER);
        break;
      default:
    }
  }

  @Override
  public void subArcherButtonDidClicked() {
    super.subArcherButtonDidClicked();

    // 状态按钮:点击自行切换,状态按钮不支持处理自身选中状态
    if (model.clickType.equals("1") && !isSelected()) {
      selected(true);
    } else {
      // 切换状态
      toggleStatus();
    }
  }

  public void toggleStatus() {
    // Cycles through the indices and wraps at the end: with three titles the index goes 0, 1, 2,
    // 0.
    if (curStatus == maxStatus - 1) {
      curStatus = 0;
    } else {
      curStatus++;
    }
    setText(model.statusTitles.optString(curStatus));
    // A status color is applied only when the color list has an entry for that index; otherwise
    // the previous text color stays.
    if (null != model.statusColors && curStatus < model.statusColors.length()) {
      String color = model.statusColors.optString(curStatus);
      if (null != color) {
        setTextColor(JVUtility.color(color));
      }
    }
    // Advances the icon label in step, so its own status list stays aligned with this one.
    if (null != mIconLabel) {
      mIconLabel.toggleStatus();
    }
  }

  @Override
  public void selected(boolean boo) {
    super.selected(boo);
    if (null != mIconLabel) {
      mIconLabel.setSelected(boo);
    }
  }

  public int getCurrentStatus() {
    return curStatus;
  }

}
