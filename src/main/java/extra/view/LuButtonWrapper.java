/*
 * A view group, built from a LuButtonWrapperModel, that holds buttons side by side and draws
 * hairlines for its style. After the base initView, initMyStyle reads model.type: type 0 adds a
 * line along the top and a vertical divider between each pair of adjacent buttons, and other types
 * add nothing. Button clicks arrive through archerBtnClicked and are forwarded, together with this
 * wrapper, to the single delegate registered via addArcherTarget.
 */
package extra.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import archer.protocal.ArcherActionInterface;
import archer.view.ArcherButton;
import archer.view.ArcherViewGroup;

import extra.model.LuButtonWrapperModel;
import extra.style.LuStyle;

import jv.util.JVUtility;
import jv.util.SizeUtility;

import org.json.JSONObject;

public class LuButtonWrapper extends ArcherViewGroup<LuButtonWrapperModel>
        implements  ArcherActionInterface , ArcherButton.ArcherButtonInterface{

    public LuButtonWrapper(Context context) {
        super(context);
    }
    public LuButtonWrapper(Context context, String jsonString) {
        super(context, jsonString);
    }

    public LuButtonWrapper(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    public Class modelClass() {
        return LuButtonWrapperModel.class;
    }

    public void initView() {
        super.initView();
        // model.type must be an integer string, or parseInt throws.
        initMyStyle(Integer.parseInt(model.type));
    }

    public void initMyStyle(int type){
        switch (type){
            case 0:{
                String lineColor = LuStyle.LuStyle_FORM_LINE_COLOR;
                // This is the line thickness, not a view width: 0.5dp converted to pixels.
                float viewWidth = SizeUtility.dip2px(getContext(), 0.5f);
                // frameRect[2] is the wrapper's width and must parse as a float.
                float wrapWidth = Float.parseFloat(model.frameRect[2]);
                // 第一条线
                float[] lineFrame1 = new float[]{0 , 0 , wrapWidth , viewWidth };
                addView(createSplitLineView(lineFrame1 , lineColor));
                // 按钮之间的分隔线
                if(subViewArray != null && subViewArray.size() > 0){
                    for (int i = 0; i < subViewArray.size(); i++) {
                        // Every subview must be an ArcherButton, or this cast fails.
                        ArcherButton subView = (ArcherButton) subViewArray.get(i);
                        float vWidth = subView.getLayoutParams().width;
                        float vHeight = subView.getLayoutParams().height;
                        float margin = SizeUtility.dip2px(getContext(), 5);
                        if(i != subViewArray.size() - 1){
                            // Dividers assume equal-width buttons, with the divider after button i
                            // at its width times (i + 1). For example, three 120px buttons give
                            // dividers at x 120 and 240, and none after the last.
                            float x = vWidth * (i + 1);
                            // The divider is inset by the margin at top and bottom, so with a 44px
                            // height and a 10px margin the line starts at y 10 and runs for 24px.
                            float[] lineFrame2 = new float[]{x , margin , viewWidth  , vHeight - margin * 2 };
                            addView(createSplitLineView(lineFrame2 , lineColor));
                        }
                    }
                }
            }
        }
    }

    private View createSplitLineView(float[] frameRect , String lineColor) {
        RelativeLayout.LayoutParams params = super.getArcherLayoutParams(frameRect);
        View view = new View(getContext());
        view.setLayoutParams(params);
        view.setBackgroundColor(JVUtility.color(lineColor));
        return view;
    }

    public interface LuButtonWrapperDelegate{
        void luBottomButtonClicked(Object button , Object buttonWrapper);
    }

    public LuButtonWrapperDelegate luButtonWrapperDelegate;

    @Override
    public void addArcherTarget(Object target) {
        //目前只支持一个
        if (LuButtonWrapperDelegate.class.isAssignableFrom(target.getClass())) {
            luButtonWrapperDelegate = (LuButtonWrapperDelegate) target;
        }
    }

    @Override
    public void archerBtnClicked(View view) {
        if(luButtonWrapperDelegate != null){
            luButtonWrapperDelegate.luBottomButtonClicked(view , this);
        }
    }
}
