/*
 * Extends the button model with checkbox fields. After the button fallbacks run, it blanks the
 * title for icon type "0". With font style "1", it passes four-character titles and status titles
 * through JVUtility.iconFontTransfer.
 */
package archer.model;

import jv.util.JVUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArcherCheckBoxModel extends ArcherButtonModel{
    public String iconType;
    public String clickType;
    public JSONArray statusTitles;
    public JSONArray statusColors;
    public String margin;
    public String isSelected;
    public String alignCenter;
    public JSONObject archerLabelModelDic;

    @Override
    public void setDefaultValue() {
        // Keeps the button defaults but sets clickLimitSeconds to "0" instead of the button's
        // "600".
        super.setDefaultValue();

        this.iconType = "0"; //用与渲染的类型
        this.isSelected = "0";    //是否被选中
        this.clickType = "0"; //用与用户点击的类型
        this.clickLimitSeconds = "0";
        this.margin = "5";
    }

    @Override
    protected void modelDidCreateFromJsonObject() {
        super.modelDidCreateFromJsonObject();

        // The blank title runs first, so the length check below never matches for icon type "0".
        if (iconType.equals("0")) {
            title = "";
        }

        if (fontStyle.equals("1")) {
            //1 使用字体
            if (title.length() == 4) {
                title = JVUtility.iconFontTransfer(title);
            }
            if (statusTitles != null && statusTitles.length() > 0) {
                JSONArray temp = new JSONArray();
                for (int i = 0; i < statusTitles.length(); i++) {
                    // Each statusTitles element must be a String, or the cast throws; a new array
                    // replaces the old one.
                    String obj = (String)statusTitles.opt(i);
                    if (obj.length() == 4) {
                        temp.put(JVUtility.iconFontTransfer(obj));
                    } else {
                        temp.put(obj);
                    }
                }
                statusTitles = temp;
            }
        }
    }
}
