/*
 * Holds a label's text and styling as strings. After JSON values are applied,
 * modelDidCreateFromJsonObject turns textAlign into a Gravity value. With font style "1", it also
 * passes four-character titles and status titles through JVUtility.iconFontTransfer.
 */
package archer.model;

import android.view.Gravity;

import jv.util.JVUtility;

import org.json.JSONArray;

public class ArcherLabelModel extends ArcherViewModel{
    public String fontSize;//字体大小
    public String fontColor;//正常字体颜色
    public String fontStyle;
	public String selectedFontColor; //选中状态的字体颜色
    public String textAlign;
    public int textAlignInt;
    public String title;
	/*支持不同的状态下显示不同的内容*/
	public JSONArray statusTitles;
	public JSONArray statusColors;

    @Override
    public void setDefaultValue() {
        super.setDefaultValue();
        this.title = "";
        this.fontSize = "14";
        this.fontColor = "ffffff";
        this.textAlign = "1";
        this.fontStyle = "0";
    }

    @Override
    protected void modelDidCreateFromJsonObject() {
        super.modelDidCreateFromJsonObject();

        // "0" maps to left, "1" to centre and "2" to right, with the left and right options also
        // centred vertically. Any other value leaves textAlignInt at 0, which is
        // Gravity.NO_GRAVITY.
        if(textAlign.equals("1"))
        {
            textAlignInt = Gravity.CENTER;
        }
        else if(textAlign.equals("0"))
        {
            textAlignInt = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        else if(textAlign.equals("2"))
        {
            textAlignInt = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        // Only strings of exactly four characters are transferred; shorter or longer titles are
        // kept as they are.
        if(fontStyle.equals("1")) //1使用字体
        {
            if(title.length() == 4) //如果是一个字体
            {
                title = JVUtility.iconFontTransfer(title);
            }

            if(statusTitles != null && statusTitles.length() > 0)
            {
                JSONArray temp = new JSONArray();
                for (int i = 0;i < statusTitles.length(); i++){
                    // Every statusTitles element must be a String, or the cast throws. The rebuilt
                    // array replaces the original.
                    String obj = (String)statusTitles.opt(i);
                    if(obj.length() == 4) //如果是一个字体
                    {
                        temp.put(JVUtility.iconFontTransfer(obj));
                    }
                    else
                    {
                        temp.put(obj);
                    }
                }
                statusTitles = temp;
            }
        }
    }
}
