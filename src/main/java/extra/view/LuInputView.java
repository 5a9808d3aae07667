/*
 * One form row, built from a LuInputViewModel, that pairs a title label with a text field. For
 * type 0 or 1, initBasicStyle builds JSON descriptions of both children from the model and has
 * ArcherEngine parse them, passing this view as the last two arguments; type 1 uses
 * LuPasswordTextField for the field. Other types call the empty subViewBasicStyle hook.
 * getInputView returns the field for types 0 and 1 and null otherwise.
 */
package extra.view;

import android.content.Context;

import archer.engine.ArcherEngine;
import archer.view.ArcherTextField;
import archer.view.ArcherView;

import extra.model.LuInputViewModel;

import jv.util.JVUtility;

import org.json.JSONObject;

public class LuInputView extends ArcherView<LuInputViewModel> {

    public LuInputView(Context context, String jsonString) {
        super(context, jsonString);
    }

    public LuInputView(Context context) {
        super(context);
    }

    public LuInputView(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public Class modelClass() {
        return LuInputViewModel.class;
    }

    public void initView() {
        super.initView();
        initBasicStyle(Integer.parseInt(model.type));
    }

    public void initBasicStyle(int type){
        switch (type){
            case 1://密码
            case 0:{
                String titleFrameString = "15,0," + model.leftWidth + ",100%";
                // The float addition happens before string concatenation, so leftWidth "80" yields
                // "115.0,0,...". The label spans 15 to 95, so the field starts 20 past its right
                // edge.
                String textFrameString = Float.parseFloat(model.leftWidth) + 35 + ",0," + model.inputWidth + ",100%";

                // Model values are spliced into the JSON unescaped, so they must not contain
                // double quotes or backslashes.
                JSONObject titleLabel = JVUtility.STRING_TO_JSON_OBJECT("{\"class\":\"archer.view.ArcherLabel\",\"frameString\": \"" + titleFrameString + "\",\"backgroundColor\":\"fff\",\"textAlign\":\"0\",\"fontColor\":\"" + model.fontColor + "\",\"fontSize\":\""+ model.fontSize +"\",\"title\":\""+ model.leftTitle +"\"}");
                JSONObject inputFiled = JVUtility.STRING_TO_JSON_OBJECT("{\"class\":\"" + (type == 1 ? "extra.view.LuPasswordTextField" : "archer.view.ArcherTextField") + "\",\"backgroundColor\":\"fff\",\"frameString\":\"" + textFrameString + "\",\"fontSize\":\""+ model.fontSize + "\",\"enable\":\"1\",\"text\":\"\",\"placeholder\":\"" + model.placeholder + "\",\"placeholderColor\":\"" + model.placeholderColor + "\",\"fontColor\":\"" + model.fontColor + "\",\"clearMode\":\"1\",\"keyboardType\":\"" + model.keyboardType + "\"}");

                // The field is parsed before the label because getInputView expects it at child 0.
                ArcherEngine.sharedInstance().parseArcherJsonObject(getContext(), inputFiled, this, this);
                ArcherEngine.sharedInstance().parseArcherJsonObject(getContext(), titleLabel, this, this);

                break;
            }

            default:{
                subViewBasicStyle();
                break;
            }
        }
    }

    public ArcherTextField getInputView(){
        ArcherTextField result = null;
        switch (Integer.parseInt(model.type)){
            case 0:
            case 1:
                result = (ArcherTextField) getChildAt(0);
                break;
        }
        return result;
    }


    public void subViewBasicStyle(){}
}
