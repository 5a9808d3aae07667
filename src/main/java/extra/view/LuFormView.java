/*
 * A form container, built from a LuFormViewModel, that stacks LuInputView rows and draws hairline
 * separators. After the base initView, initBasicStyle reads model.type. Type 0 adds full-width
 * lines at the top and bottom edges plus a left-inset line at the bottom of each row except the
 * last; any other type calls the empty subViewBasicStyle hook for subclasses. arrayInputView
 * collects each row's input field in subview order.
 */
package extra.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import archer.view.ArcherTextField;
import archer.view.ArcherView;
import archer.view.ArcherViewGroup;

import extra.model.LuFormViewModel;
import extra.style.LuStyle;

import java.util.ArrayList;

import jv.util.JVUtility;
import jv.util.SizeUtility;

import org.json.JSONObject;

public class LuFormView extends ArcherViewGroup<LuFormViewModel> {

    public LuFormView(Context context, String jsonString) {
        super(context, jsonString);
    }

    public LuFormView(Context context) {
        super(context);
    }

    public LuFormView(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public Class modelClass() {
        return LuFormViewModel.class;
    }

    public void initView() {
        super.initView();
        initBasicStyle(Integer.parseInt(model.type));
    }

    public void initBasicStyle(int type){
        switch (type){
            case 0:{
                String lineColor = LuStyle.LuStyle_FORM_LINE_COLOR;
                // Line thickness: 0.5dp in pixels.
                float viewWidth = SizeUtility.dip2px(getContext(), 0.5f);
                // frameRect[2] and frameRect[3] are the form's width and height and must parse as
                // floats.
                float wrapWidth = Float.parseFloat(model.frameRect[2]);
                float wrapHeight = Float.parseFloat(model.frameRect[3]);
                float margin = SizeUtility.dip2px(getContext(), LuStyle.Form.LINE_MARGIN_LEFT);

                // 首尾线
                float[] lineFrame = new float[]{0 , 0 , wrapWidth , viewWidth};
                addView(createSplitLineView(lineFrame,lineColor));
                // Placed one thickness above the bottom so the line stays inside the form.
                float[] endLineFrame = new float[]{0 , wrapHeight - viewWidth ,wrapWidth, viewWidth};
                addView(createSplitLineView(endLineFrame,lineColor));

                // 中间
                if(subViewArray != null && subViewArray.size() > 0){
                    for (int i = 0; i < subViewArray.size(); i++) {
                        ArcherView subView = (ArcherView) subViewArray.get(i);
                        if(i != subViewArray.size() - 1){
                            // Starts margin pixels from the left and ends at the right edge.
                            float[] frameRect = new float[]{ margin , 0 , wrapWidth - margin , viewWidth };
                            // Row y plus row height minus thickness puts the line just inside the
                            // row's bottom edge; for example, a row at y 44 with height 44 and 1px
                            // thickness gives y 87.
                            frameRect[1] = Float.parseFloat(subView.model.frameRect[1]) + Float.parseFloat(subView.model.frameRect[3]) - viewWidth;
                            addView(createSplitLineView(frameRect,lineColor));
                        }
                    }
                }

                break;
            }
            default:{
                subViewBasicStyle();
                break;
            }
        }
    }

    /**
     * 生成线
     */
    private View createSplitLineView(float[] frameRect , String lineColor) {
        RelativeLayout.LayoutParams params = super.getArcherLayoutParams(frameRect);
        View view = new View(getContext());
        view.setLayoutParams(params);
        view.setBackgroundColor(JVUtility.color(lineColor));
        return view;
    }

    public void subViewBasicStyle(){}

    public ArrayList arrayInputView(){
        ArrayList<ArcherTextField> result = new ArrayList<ArcherTextField>();
        for (int i = 0; i < subViewArray.size(); i++) {
            // Every subview must be a LuInputView; rows whose type is not 0 or 1 add null.
            ArcherTextField field = ((LuInputView)subViewArray.get(i)).getInputView();
            result.add(field);
        }
        return result;
    }
}
