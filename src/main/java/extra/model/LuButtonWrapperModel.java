package extra.model;

import archer.model.ArcherViewGroupModel;

/**
 * Model of LuButtonWrapper: type "0" draws a line above the buttons and between them.
 */
public class LuButtonWrapperModel extends ArcherViewGroupModel {

    public String type;

    @Override
    public void setDefaultValue() {
        super.setDefaultValue();
        this.type = "0";
    }
}
