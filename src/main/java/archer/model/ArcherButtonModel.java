/*
 * Holds a button's appearance and behaviour as string fields. It starts from the base view
 * defaults, switches action binding on and sets its own text, colour and click defaults.
 * modelDidCreateFromJsonObject then fills any null highlight, selected or disabled font colour or
 * background from the normal font colour or background.
 */
package archer.model;

import jv.framework.model.JVActionModel;

import org.json.JSONObject;

public class ArcherButtonModel extends ArcherViewModel{

    public JVActionModel jvActionModel;
    public String selectedBg; //选中状态的背景
    public String normalBg;
    public String fontSize;//字体大小
    public String fontColor;//正常字体颜色
    public String fontStyle;
    public String selectedFontColor; //选中状态的字体颜色
    public String title;//button显示文字
    public String enable;//是否可以点击
    public String selected;//在创建时候是否为被选中状态
    public String disableBorderColor;//不可用时候的边线颜色值
    public String disableBg;//不可用时候的背景颜色值
    public String disableFontColor;//不可用时候的字体颜色值
    public String highlightFontColor;//高亮的字体颜色质
    public String highlightBg;
    public String style; //按钮的风格
    public String clickLimitSeconds; //点击之后一段时间不能重复点击
    public JSONObject userInfo;

    @Override
    public void setDefaultValue() {
        // Base defaults run first, so the bindAction "1" set below replaces the base "0".
        super.setDefaultValue();
        this.title = "确定";
        this.fontSize = "14";
        this.fontColor = "ffffff";
        this.fontStyle = "0";
        this.normalBg = "00000000";
        this.enable = "1";
        this.selected = "0";
        this.bindAction = "1";
        this.userInfo = new JSONObject();
        this.style = "0";
        // ArcherCheckBoxModel overrides this to "0".
        this.clickLimitSeconds = "600";
        this.jvActionModel = new JVActionModel();
    }

    @Override
    protected void modelDidCreateFromJsonObject() {
        // Only null fields are filled. Example: with fontColor "ffffff" and only selectedFontColor
        // given, the highlight and disabled font colours both become "ffffff". disableBorderColor
        // has no fallback.
        super.modelDidCreateFromJsonObject();

        if(highlightFontColor == null)
        {
            highlightFontColor = fontColor;
        }
        if(selectedFontColor == null)
        {
            selectedFontColor = fontColor;
        }
        if(disableFontColor == null)
        {
            disableFontColor = fontColor;
        }
        if(highlightBg == null)
        {
            highlightBg = normalBg;
        }
        if(selectedBg == null)
        {
            selectedBg = normalBg;
        }
        if(disableBg == null)
        {
            disableBg = normalBg;
        }
    }
}
