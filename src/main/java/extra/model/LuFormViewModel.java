package extra.model;

import archer.model.ArcherViewGroupModel;

/**
 * Model of LuFormView: type "0" draws the form's lines around and between its rows.
 */
public class LuFormViewModel extends ArcherViewGroupModel {

    public String type;

    @Override
    public void setDefaultValue() {
        super.setDefaultValue();
        this.type = "0";
    }
}
