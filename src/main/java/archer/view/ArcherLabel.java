/*
 * Configures a single-line text label from JSON. initModel builds the model from modelClass, and
 * initView applies frame, background, tag, title, color, size, alignment and an optional icon
 * font. A list of status titles replaces the plain title, and toggleStatus cycles through it with
 * optional per-status colors. Selection switches the text to the selected font color and back.
 */
package archer.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import archer.model.ArcherLabelModel;

import jv.util.JVUtility;
import jv.util.ViewUtility;

import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class ArcherLabel<T extends ArcherLabelModel> extends TextView {
  // Left margin, top margin, width and height of the applied frame; stays all zero when no
  // four-element frame is given.
  public int[] frame = {0, 0, 0, 0};
  public T model;
  private int curStatus;
  private int maxStatus;

  public ArcherLabel(Context ctx) {
    super(ctx);
  }

  public ArcherLabel(Context context, String jsonString) {
    this(context, JVUtility.STRING_TO_JSON_OBJECT(jsonString));
  }

  public ArcherLabel(Context ctx, JSONObject json) {
    super(ctx);
    initParam(json);
  }

  public void initParam(JSONObject json) {
    initModel(json);
    initView();
  }

  @SuppressWarnings("unchecked")
  public void initModel(JSONObject json) {
    try {
      model = (T) modelClass().newInstance();
      // A null JSON leaves the model's default field values in place.
      if (null != json) {
        model.modelFromJsonObject(json);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Class modelClass() {
    return ArcherLabelModel.class;
  }

  public void initView() {
    // frame
    if (model.frameRect != null && model.frameRect.length == 4) {
      // frame mirrors the resulting params, so callers can read position and size without the
      // layout params.
      RelativeLayout.LayoutParams para = ViewUtility.getRelativeLayoutParams(model.frameRect);
      setLayoutParams(para);
      frame = new int[] { para.leftMargin, para.topMargin, para.width,
          para.height };
    }

    // background
    if (null != model.backgroundColor) {
      setBackgroundColor(JVUtility.color(model.backgroundColor));
    } else {
      // Falls back to a fixed color string when no background color is given.
      setBackgroundColor(JVUtility.color("00000000"));
    }

    // tag
    if (model.tag != null) {
      setTag(model.tag);
    }
    //状态控制
    if (null != model.statusTitles && model.statusTitles.length() > 0) {
        // The first status title replaces model.title, so a status list takes precedence over a
        // plain title.
        maxStatus = model.statusTitles.length();
        curStatus = 0;
        model.title = (String) model.statusTitles.opt(curStatus);
    }
    
    setText(model.title);
    setTextColor(JVUtility.color(model.fontColor));
    setTextSize(Float.parseFloat(model.fontSize));
    // textAlignInt is passed straight to setGravity, so it must hold Gravity flags.
    setGravity(model.textAlignInt);
    setSingleLine(true);
    setEllipsize(TextUtils.TruncateAt.END);
    if(model.fontStyle.equals("1")){
    	Typeface iconFont = Typeface.createFromAsset(getContext().getResources().getAssets(), "iconfont/iconfont-framework.ttf");
    	setTypeface(iconFont);
    }
  }
  
  public void toggleStatus() {
    // Wraps to 0 after the last title; with two titles the index alternates 0, 1, 0.
    if (curStatus == maxStatus - 1) {
      curStatus = 0;
    } else {
      curStatus++;
    }
    setText(model.statusTitles.optString(curStatus));
    if (null != model.statusColors && curStatus < model.statusColors.length()) {
      String color = model.statusColors.optString(curStatus);
      if (null != color) {
        setTextColor(JVUtility.color(color));
      }
    }
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    // Selecting shows selectedFontColor when it is set; deselecting, or selecting without one,
    // restores fontColor, replacing any status color set by toggleStatus.
    if (selected && model.selectedFontColor != null) {
      setTextColor(JVUtility.color(model.selectedFontColor));
    } else {
      setTextColor(JVUtility.color(model.fontColor));
    }
  }
}
