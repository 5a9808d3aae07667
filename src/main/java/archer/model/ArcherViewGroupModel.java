/*
 * Adds a group type, a child view array and default child properties to the base view model.
 */
package archer.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArcherViewGroupModel extends ArcherViewModel{
    /**
     * 默认子view默认属性
     */
    public JSONObject defaultChildProperty;
    public JSONArray childViews;
    public String groupType;

    @Override
    public void setDefaultValue() {
        super.setDefaultValue(); //默认字段设置
        groupType = "0";
    }
}
