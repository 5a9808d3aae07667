/*
 * Holds a multi-column picker: the column data, the keys used to read each column, column widths,
 * the initial selections and toolbar and callback settings.
 */
package archer.model;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class ArcherPickerModel extends ArcherViewModel{
    public JSONArray widthPercent;
    public JSONArray selectedArray;
    public String toolBarStyle;
    public JSONArray keyArray;

    public String isMask;
    public String callback;

    public String cancelCallback;
    /**
     * 整个选择器数据数组
     */
    public JSONArray contentArray;



    @Override
    public void setDefaultValue() {

        super.setDefaultValue();

        this.isMask = "0";
        try {
            // Defaults describe three columns, each read through the "name" and "child" keys.
            // Their widths 0.33 + 0.33 + 0.34 add up to 1.0, and each column starts at index 0. If
            // parsing failed, these arrays would stay null.
            keyArray = NBSJSONArrayInstrumentation.init("[{\"nameKey\":\"name\",\"childKey\":\"child\"},{\"nameKey\":\"name\",\"childKey\":\"child\"},{\"nameKey\":\"name\",\"childKey\":\"child\"}]");
            widthPercent = NBSJSONArrayInstrumentation.init("[\"0.33\",\"0.33\",\"0.34\"]");
            selectedArray = NBSJSONArrayInstrumentation.init("[\"0\",\"0\",\"0\"]");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        this.bindAction = "1";
        this.toolBarStyle = "0";

    }
}
