/*
 * A password text field that adds a right-hand toggle button for showing or hiding the entered
 * text. initView runs the base setup, then toggleButton narrows the edit text to free 36dp on the
 * right, creates the toggle from a JSON description through ArcherEngine and starts in hidden
 * mode. Clicks on the toggle go to toggleSelected, which flips its selected state, swaps its glyph
 * and switches the input type. Other button clicks go to the base class.
 */
package extra.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;

import archer.engine.ArcherEngine;
import archer.view.ArcherButton;
import archer.view.ArcherTextField;

import extra.model.LuPasswordTextFieldModel;

import jv.util.JVUtility;
import jv.util.SizeUtility;

import org.json.JSONObject;

public class LuPasswordTextField extends ArcherTextField {

    public LuPasswordTextField(Context context) {
        super(context);
    }

    public LuPasswordTextField(Context context, String jsonString) {
        super(context, jsonString);
    }

    public LuPasswordTextField(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public Class modelClass() {
        return LuPasswordTextFieldModel.class;
    }

    @Override
    public void initView() {
        super.initView();
        toggleButton();
    }

    private void toggleButton(){
        // The null check keeps a repeated initView from adding a second toggle.
        if( mToggleButton == null){
            //压缩位置
            ((RelativeLayout.LayoutParams) mEditText.getLayoutParams()).rightMargin += SizeUtility.dip2px(getContext(), 36);
            // A clear button, when present, also moves left by 36dp so it is not covered by the
            // toggle.
            if(mClearButton != null){
                ((RelativeLayout.LayoutParams) mClearButton.getLayoutParams()).leftMargin -= SizeUtility.dip2px(getContext(), 36);
            }

            // The frame places the toggle in the rightmost 36 units at full height; its title is
            // an icon-font glyph.
            String toggleJsonString = "{\"class\":\"archer.view.ArcherButton\",\"frameString\":\"100%-36,0,36,100%\",\"fontColor\":\"9dacb6\",\"selectedFontColor\":\"fc7946\",\"fontSize\":\"20\",\"fontStyle\":\"1\",\"title\":\""+ String.valueOf('\ue602') +"\"}";
            mToggleButton = (ArcherButton) ArcherEngine.sharedInstance().parseArcherJsonObject(getContext(), JVUtility.STRING_TO_JSON_OBJECT(toggleJsonString), this, this);
            // Passing false selects the hidden input types.
            toggleKeyboard(false);
        }
    }

    public ArcherButton mToggleButton;

    @Override
    public void archerBtnClicked(View btn) {
        if(btn == mToggleButton){
            toggleSelected();
        }else {
            super.archerBtnClicked(btn);
        }
    }

    public void toggleSelected() {
        boolean toAlphaInput = !mToggleButton.isSelected();

        mToggleButton.selected(toAlphaInput);
        mToggleButton.setText(toAlphaInput ? String.valueOf('\ue601') : String.valueOf('\ue602'));

        toggleKeyboard(toAlphaInput);
        // Keeps the caret at the end of the text after the input type changes.
        mEditText.setSelection(mEditText.length());
    }

    /**
     * true selects the visible-password variations and false the hidden ones; keyboardTypeInt 2
     * picks the number class instead of the text class.
     */
    public void toggleKeyboard(boolean isPassword) {

        if (isPassword){
            if (model.keyboardTypeInt == 2) {
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }else {
            if (model.keyboardTypeInt == 2) {
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            } else {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }
}
