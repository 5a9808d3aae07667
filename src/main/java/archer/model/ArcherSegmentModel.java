/*
 * Holds a segmented control as a view group that binds actions and gives its children default
 * button-style properties.
 */
package archer.model;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

public class ArcherSegmentModel extends ArcherViewGroupModel{
    /*segment类型*/
    public String type;

    @Override
    public void setDefaultValue() {
        super.setDefaultValue();
        this.type = "0";
        this.bindAction = "1";
        try {
            // Used as defaultChildProperty; a parse failure is ignored and leaves the field null.
            this.defaultChildProperty = NBSJSONObjectInstrumentation.init("{\"fontSize\":\"16\",\"disableBg\":\"dce4ff\",\"highlightBg\":\"dce4ff\",\"normalBg\":\"5c6bc2\",\"disableFontColor\":\"5c6bc2\",\"highlightFontColor\":\"5c6bc2\",\"bindAction\":\"1\"}");
        } catch (JSONException e) {
        }
    }
}
