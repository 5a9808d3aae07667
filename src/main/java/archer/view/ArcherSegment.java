/*
 * Styles a row of ArcherButton children as a segmented control and tracks which segment is chosen.
 * initView runs the parent setup and then applies the look chosen by model.type: type 0 gives
 * every button a bordered background and rounds the outer corners of the first and last, type 1
 * adds a bottom line to each button and thin vertical dividers between them, and type 2 adds
 * nothing. When a button reports a click through archerBtnClicked, each child's selected or
 * enabled state is updated by comparing tags, the bottom lines are recolored for type 1, and the
 * delegate is given the new tag. The delegate is attached only when model.bindAction is "1".
 */
package archer.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import archer.model.ArcherSegmentModel;
import archer.protocal.ArcherActionInterface;

import jv.util.JVUtility;
import jv.util.SizeUtility;

import org.json.JSONObject;

public class ArcherSegment extends ArcherViewGroup<ArcherSegmentModel> implements ArcherActionInterface, ArcherButton.ArcherButtonInterface {
    /**
     * Tag used to find a button's bottom line again, so __bottomLineToggle creates the line once
     * and afterwards only recolors it.
     */
    private String BTN_BOTTOM_LINE_TAG = "10000";

    @Override
    public Class modelClass() {
        return ArcherSegmentModel.class;
    }

    public interface ArcherSegmentDelegate {
        void segmentChange(String tag, Object segmentBtn);
    }

    public ArcherSegmentDelegate archerSegmentDelegate;

    public ArcherSegment(Context context) {
        super(context);
    }

    public ArcherSegment(Context context, JSONObject jsonObject) {
        super(context);
        this.initParam(jsonObject);
    }

    public ArcherSegment(Context context, String attrs) {
        this(context, JVUtility.STRING_TO_JSON_OBJECT(attrs));
    }

    @Override
    public void initView() {
        super.initView();

        // model.type is a string; a value that is not a number makes parseInt throw
        // NumberFormatException.
        this.initBasicStyle(Integer.parseInt(model.type));
    }

    /**
     * Called for any type other than 0, 1 or 2; empty here, so subclasses can supply their own
     * look.
     */
    protected void subViewBasicStyle() {

    }

    public void initBasicStyle(int type) {
        switch (type) {
            case 0:
                // Styling runs only with at least two buttons; with one or none, nothing is
                // changed.
                if (this.subViewArray != null && this.subViewArray.size() > 1) {
                    ArcherButton btn;
                    for (int i = 0; i < this.subViewArray.size(); i++) {
                        btn = (ArcherButton) this.subViewArray.get(i);
                        // Corner type 0 rounds the left corners of the first button, 1 rounds the
                        // right corners of the last, and -1 keeps middle buttons square; e.g. with
                        // 3 buttons the types are 0, -1, 1.
                        int cornerType = -1;
                        if (i == 0) {
                            cornerType = 0;
                        } else if (i == this.subViewArray.size() - 1) {
                            cornerType = 1;
                        }

                        this.createBorderCorners(btn, cornerType);
                    }
                }
                break;
            case 1:
                if (this.subViewArray != null && this.subViewArray.size() > 1) {
                    ArcherButton btn;
                    for (int i = 0; i < this.subViewArray.size(); i++) {
                        btn = (ArcherButton) this.subViewArray.get(i);
                        //初始化底部标题线
                        this.__bottomLineToggle(btn);

                        // Every button but the last gets a divider after it, placed at this
                        // button's width times (i + 1); with three 100px buttons the dividers sit
                        // at 100px and 200px, which lines up only while all buttons share one
                        // width.
                        if (i != this.subViewArray.size() - 1) {
                            View partitionLine = new View(btn.getContext());
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    SizeUtility.dip2px(this.getContext(), 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.leftMargin = btn.getLayoutParams().width * (i + 1);

                            partitionLine.setLayoutParams(lp);
                            partitionLine.setBackgroundColor(JVUtility.color("999999"));
                            this.addView(partitionLine);
                        }
                    }
                }
                break;
            case 2:
                break;
            default:
                this.subViewBasicStyle();
                break;
        }
    }

    @Override
    public void addArcherTarget(Object target) {
        // Both the bindAction flag and the interface check must pass; otherwise the delegate field
        // stays as it was and clicks are not reported.
        if (this.model.bindAction.equals("1") && ArcherSegmentDelegate.class.isAssignableFrom(target.getClass())) {
            this.archerSegmentDelegate = (ArcherSegmentDelegate) target;
        }
    }

    @Override
    public void archerBtnClicked(View sender) {
        ArcherButton btn = (ArcherButton) sender;

        String selectBtnTag = btn.model.tag;
        // Child states are updated before the delegate call, so the delegate already sees the new
        // selection.
        this.__changeChildViewStatus(selectBtnTag);

        if (archerSegmentDelegate != null) {
            archerSegmentDelegate.segmentChange(selectBtnTag, this);
        }
    }

    private void __changeChildViewStatus(String tag) {
        for (int i = 0; i < this.subViewArray.size(); i++) {
            ArcherButton btn = (ArcherButton) this.subViewArray.get(i);

            // Type 2 marks only the matching button selected; other types disable the chosen
            // button and enable the rest, and type 1 then recolors each bottom line from the new
            // enabled state.
            if (this.model.type.equals("2")) {
                btn.selected(btn.model.tag.equals(tag));
            } else {
                btn.enabled(!btn.model.tag.equals(tag));

                if (this.model.type.equals("1")) {
                    this.__bottomLineToggle(btn);
                }
            }
        }
    }

    //创建titleLine
    private void __bottomLineToggle(ArcherButton archerBtn) {
        // The 1dp line is pushed down by the button height minus 1dp so it sits on the bottom
        // edge, and it is colored with fontColor while the button is enabled and disableFontColor
        // otherwise.
        View titleLine = archerBtn.findViewWithTag(BTN_BOTTOM_LINE_TAG);
        if (titleLine == null) {
            titleLine = new View(archerBtn.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    SizeUtility.dip2px(this.getContext(), 1));
            lp.topMargin = archerBtn.getLayoutParams().height - SizeUtility.dip2px(this.getContext(), 1);
            titleLine.setLayoutParams(lp);
            titleLine.setTag(BTN_BOTTOM_LINE_TAG);
            archerBtn.addView(titleLine);
        }
        titleLine.setBackgroundColor(archerBtn.isEnabled() ? JVUtility.color(archerBtn.model.fontColor) : JVUtility
                .color(archerBtn.model.disableFontColor));
    }

    /**
     * 根据位置创建带边框和圆角的背景
     * @param btn
     * @param type
     */
    private void createBorderCorners(ArcherButton btn, int type){
        // Only the plain enabled state gets the normal color; pressed, focused, selected and
        // disabled all use the disable color. StateListDrawable takes the first entry that
        // matches, so the plain enabled entry must stay last.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, // pressed
                new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, // focused
                new int[] { android.R.attr.state_enabled, android.R.attr.state_selected }, // selected
                new int[] { -android.R.attr.state_enabled }, // disabled
                new int[] { android.R.attr.state_enabled } // enabled
        };

        int normalColor = JVUtility.color(btn.model.normalBg);
        int disableColor = JVUtility.color(btn.model.disableBg);
        int radius = SizeUtility.dip2px(this.getContext(), 4);
        int strokeWidth = SizeUtility.dip2px(this.getContext(), 0.5f);
        // ARGB literal used as the border color of every segment.
        int strokeColor = 0xffdce4ff;

        GradientDrawable drNormal = createBorderDrawable(type, normalColor, radius, strokeWidth, strokeColor);
        GradientDrawable drDisable = createBorderDrawable(type, disableColor, radius, strokeWidth, strokeColor);
        StateListDrawable drBg = new StateListDrawable();
        drBg.addState(states[0], drDisable);
        drBg.addState(states[1], drDisable);
        drBg.addState(states[2], drDisable);
        drBg.addState(states[3], drDisable);
        drBg.addState(states[4], drNormal);

        // setBackground exists only from API 16 on; older versions fall back to
        // setBackgroundDrawable.
        if (JVUtility.isAPI16()) {
            btn.setBackground(drBg);
        } else {
            btn.setBackgroundDrawable(drBg);
        }

        // Each styled button grows by the stroke width in pixels; a stroke that converts to 0
        // pixels leaves the width unchanged.
        if (strokeWidth > 0){
            btn.getLayoutParams().width += strokeWidth;
        }
    }

    /**
     * 返回GradientDrawable
     * @param type
     * @param clr
     * @param radius
     * @param strokeWidth
     * @param strokeColor
     * @return
     */
    private GradientDrawable createBorderDrawable(int type, int clr, int radius, int strokeWidth, int strokeColor){
        // The same color at both ends makes the gradient a solid fill.
        GradientDrawable dr = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { clr, clr });

        // setCornerRadii takes x/y radius pairs clockwise from top-left, so radius in slots 0-1
        // and 6-7 rounds only the left side; any type other than 0, 1 or 2, including -1 for
        // middle buttons, keeps square corners.
        if (type == 0) {
            //左上、左下变成圆角
            dr.setCornerRadii(new float[] { radius, radius, 0, 0, 0, 0,
                    radius, radius });
        } else if (type == 1) {
            //右上、右下变成圆角
            dr.setCornerRadii(new float[] { 0, 0, radius, radius, radius,
                    radius, 0, 0 });
        } else if (type == 2) {
            //四角都变成圆角
            dr.setCornerRadii(new float[] { radius, radius, radius, radius, radius,
                    radius , radius, radius});
        }

        dr.setStroke(strokeWidth, strokeColor);

        return dr;
    }
}
