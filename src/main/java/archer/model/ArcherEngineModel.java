/*
 * Holds an action flag (default "0"), a parent tag and a JSON array of UI descriptions.
 */
package archer.model;

import jv.framework.model.JVModel;

import org.json.JSONArray;

public class ArcherEngineModel extends JVModel {
    public String archerAction;
    public String parentTag;
    public JSONArray archerUI;

    @Override
    public void setDefaultValue() {
        archerAction = "0";
    }
}
