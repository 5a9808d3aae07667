/*
 * Builds a clickable button from a JSON description. The constructor parses the JSON into a model
 * whose class subclasses choose through modelClass. initView then sizes the frame and adds a
 * centered inner TextView, and subViewLayout applies per-state text colors, backgrounds, optional
 * borders, font, enabled, selected and alpha. Enabled and selected state is kept on both the
 * container and the inner text view, and the getters read the inner one. Clicks reach a delegate
 * only after addArcherTarget has bound one, and a minimum interval between accepted clicks filters
 * repeats.
 */
package archer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import archer.model.ArcherButtonModel;
import archer.protocal.ArcherActionInterface;
import archer.protocal.ArcherUIInterface;
import archer.viewgroup.ArcherRelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import jv.util.JVUtility;
import jv.util.SizeUtility;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class ArcherButton<T extends ArcherButtonModel> extends
    ArcherRelativeLayout implements android.view.View.OnClickListener,
    ArcherActionInterface, ArcherUIInterface {

  /**
   * Parsed configuration; null until initModel succeeds, and read by the layout and click methods
   * after it.
   */
  public T model;
  
  //最后点击时间
  private long lastClickTime;
  /**
   * Inner view that shows the title and carries the text color states; it is created in initView,
   * so methods that touch it need initView to have run.
   */
  protected TextView btnContent;

  /**
   * Creates a button with no model or inner view; initParam has to be called before the other
   * methods are used.
   */
  public ArcherButton(Context ctx) {
    super(ctx);
  }

  public ArcherButton(Context context, String jsonString) {
    this(context, JVUtility.STRING_TO_JSON_OBJECT(jsonString));
  }

  public ArcherButton(Context ctx, JSONObject json) {
    super(ctx);
    initParam(json);
  }

  /**
   * Order matters: initView reads the model that initModel fills.
   */
  public void initParam(JSONObject json) {
    initModel(json);
    initView();
  }

  @SuppressWarnings("unchecked")
  public void initModel(JSONObject json) {
    try {
      // The concrete model type comes from modelClass, so a subclass gets its own model fields by
      // overriding that method.
      model = (T) modelClass().newInstance();
      model.modelFromJsonObject(json);
    } catch (Exception e) {

    }
  }

  @SuppressWarnings("unchecked")
  public Class modelClass() {
    return ArcherButtonModel.class;
  }

  /**
   * 初始化view
   */
  public void initView() {
    // frame
    if (model.frameRect != null && model.frameRect.length == 4) {
      // Only a four-element frame is applied; otherwise the layout params stay as they were.
      this.setLayoutParams(getArcherLayoutParams(model.frameRect));
    }

    // tag
    if (model.tag != null) {
      this.setTag(model.tag);
    }

    btnContent = new TextView(getContext());
    int w;
    // The inner text view wraps content on an axis only when this button's own params wrap on that
    // axis; with no params or any other size it fills the button.
    if (getLayoutParams() != null
        && getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
      w = LayoutParams.WRAP_CONTENT;
    } else {
      w = LayoutParams.MATCH_PARENT;
    }
    int h;
    if (getLayoutParams() != null
        && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
      h = LayoutParams.WRAP_CONTENT;
    } else {
      h = LayoutParams.MATCH_PARENT;
    }
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
    btnContent.setLayoutParams(param);
    btnContent.setGravity(Gravity.CENTER);
    addView(btnContent);
    subViewLayout();
  }

  protected void subViewLayout() {
    // ColorStateList and StateListDrawable both take the first entry that matches, so the pressed,
    // focused and selected sets must come before the bare enabled fallback. For example, an
    // enabled, selected, unpressed view skips entries 0 and 1 and gets the selected color from
    // entry 2, while a disabled view matches only entry 3.
    int[][] stateSets = new int[][] {
        new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
        new int[] {android.R.attr.state_enabled, android.R.attr.state_focused},
        new int[] {android.R.attr.state_enabled, android.R.attr.state_selected},
        new int[] {-android.R.attr.state_enabled},
        new int[] {android.R.attr.state_enabled}};
    int disableTxtColor = JVUtility.color(model.disableFontColor);
    int highLightTxtColor = JVUtility.color(model.highlightFontColor);
    int normalTxtColor = JVUtility.color(model.fontColor);
    int selectedTxtColor = JVUtility.color(model.selectedFontColor);
    // Colors line up index by index with stateSets, so pressed and focused both use the highlight
    // color.
    int[] colors = {
        highLightTxtColor, highLightTxtColor, selectedTxtColor,
        disableTxtColor, normalTxtColor};
    ColorStateList csl = new ColorStateList(stateSets, colors);

    int normalBg = JVUtility.color(model.normalBg);
    int highLightBg = JVUtility.color(model.highlightBg);
    int disableBg = JVUtility.color(model.disableBg);
    int selectedBg = JVUtility.color(model.selectedBg);
    StateListDrawable sld = new StateListDrawable();

    // With a border width each state gets a bordered, rounded drawable; without one, a flat color
    // fill.
    if (model.borderWidth != null) {
      // When no border color is given, the border takes that state's background color.
      int normalBorder = JVUtility.color(null == model.borderColor
          ? model.normalBg
          : model.borderColor);
      int disableBorder = JVUtility.color(null == model.disableBorderColor
          ? model.disableBg
          : model.disableBorderColor);
      sld.addState(stateSets[0], __radius(highLightBg, normalBorder));
      sld.addState(stateSets[1], __radius(highLightBg, normalBorder));
      sld.addState(stateSets[2], __radius(selectedBg, normalBorder));
      sld.addState(stateSets[3], __radius(disableBg, disableBorder));
      sld.addState(stateSets[4], __radius(normalBg, normalBorder));
    } else {
      sld.addState(stateSets[0], new ColorDrawable(highLightBg));
      sld.addState(stateSets[1], new ColorDrawable(highLightBg));
      sld.addState(stateSets[2], new ColorDrawable(selectedBg));
      sld.addState(stateSets[3], new ColorDrawable(disableBg));
      sld.addState(stateSets[4], new ColorDrawable(normalBg));
    }

    // fontStyle "1" swaps in the icon font bundled in the app assets.
    if(model.fontStyle.equals("1")){
    	Typeface iconFont = Typeface.createFromAsset(getContext().getResources().getAssets(), "iconfont/iconfont-framework.ttf");
    	btnContent.setTypeface(iconFont);
    }

    btnContent.setText(model.title);
    btnContent.setTextSize(Float.parseFloat(model.fontSize));
    btnContent.setTextColor(csl);

    // setBackground exists from API 16; older versions use the earlier setter.
    if (JVUtility.isAPI16()) {
      setBackground(sld);
    } else {
      setBackgroundDrawable(sld);
    }
    // Applied last so the flags and alpha act on the fully built views.
    enabled(model.enable.equals("1"));
    selected(model.selected.equals("1"));
    archerAlpha(model.alpha);
  }

  public void archerAlpha(String alpha) {
    model.alpha = alpha;
    // The stored alpha is updated on every version, but the view's alpha is set only from API 11,
    // where setAlpha exists.
    if (JVUtility.isAPI11()) {
      btnContent.setAlpha(Float.parseFloat(model.alpha));
    }
  }

  /** ArcherUIInterface 响应 */
  @Override
  public void archerEnable(String enable) {
    enabled(enable.equals("1"));
  }

  /**
   * Keeps the container and the inner text view in the same enabled state, so the background and
   * text color lists switch together.
   */
  public void enabled(boolean boo) {
    this.setEnabled(boo);
    btnContent.setEnabled(boo);
  }

  @Override
  public boolean isEnabled() {
    return btnContent.isEnabled();
  }

  public void selected(boolean boo) {
    this.setSelected(boo);
    btnContent.setSelected(boo);
  }

  @Override
  public boolean isSelected() {
    return btnContent.isSelected();
  }

  public void setText(CharSequence text) {
    btnContent.setText(text);
  }

  public String getText() {
    return String.valueOf(btnContent.getText());
  }

  public void setTextColor(int color) {
    btnContent.setTextColor(color);
  }

  /** 背景色、边框色、圆角 */
  private GradientDrawable __radius(int bg, int border) {
    // Radius is 0 when borderRadius is absent; radius and border width are in dip in the model and
    // are converted to pixels here.
    return JVUtility.createBgWithBorderRadius(
        2, bg,
        model.borderRadius == null ? 0
            : SizeUtility.dip2px(getContext(), Float.parseFloat(model.borderRadius)),
        SizeUtility.dip2px(getContext(), Float.parseFloat(model.borderWidth)), border);
  }

  /**
   * Receiver of click callbacks, set through addArcherTarget.
   */
  public static interface ArcherButtonInterface {
    void archerBtnClicked(View btn);
  }
  
  public ArcherButtonInterface buttonDelegate;
  @Override
  public void onClick(View v) {
    // The tracing enter and exit calls bracket the whole handler, including the path where the
    // click is ignored.
    NBSEventTraceEngine.onClickEventEnter(v, this);
    if (null != buttonDelegate) {
      // Clicks with no bound delegate, or too soon after the last accepted click, do nothing; the
      // subclass hook runs first, so the delegate sees any state the hook changed.
      if (!isFastDoubleClick(Integer.parseInt(model.clickLimitSeconds))) {
        subArcherButtonDidClicked();
        buttonDelegate.archerBtnClicked(this);  	  
      }
    }
    NBSEventTraceEngine.onClickEventExit();
  }
  
  /**
  * 防多击
  * @param limit 多击时间限制
  */
  private boolean isFastDoubleClick(int limit) {
    // Returns true when the time since the last accepted click is positive and below limit
    // milliseconds. Only accepted clicks update lastClickTime, so rejected ones don't extend the
    // window. For example, with limit 500, clicks at 1000 and then 1300 give d = 300 and the
    // second is rejected; a click at 1600 gives d = 600 and is accepted.
    long time = System.currentTimeMillis();
    long d = time - lastClickTime;
    if (0 < d && d < limit) {
      return true;
    }
    lastClickTime = time;
    return false;
  }

  /**
   * Hook for subclasses, called on each accepted click before the delegate; empty here.
   */
  public void subArcherButtonDidClicked() {
  }

  @Override
  public void addArcherTarget(Object _target) {
    // Binds only when the model's bindAction is "1" and the target implements
    // ArcherButtonInterface; otherwise no click listener is registered and taps never reach
    // onClick.
    if(model.bindAction.equals("1") && ArcherButtonInterface.class.isAssignableFrom(_target.getClass())){
    	buttonDelegate = (ArcherButtonInterface) _target;
    	setOnClickListener(this);
    }
  }
  
  public TextView getBtnContent() {
    return btnContent;
  }

}
