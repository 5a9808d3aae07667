package extra.model;

import archer.model.ArcherButtonModel;

/**
 * Model of LuCountDownButton: after a click the button shows disableTitle (a format with one %s
 * for the seconds left) for maxTimes seconds, then its title again. isAutoStart "1" starts the
 * count when the button is built.
 */
public class LuCountDownButtonModel extends ArcherButtonModel {

    public String disableTitle;
    public String isAutoStart;
    public String maxTimes;

    /** maxTimes as a number. */
    public int maxTimesInt;

    @Override
    public void setDefaultValue() {
        super.setDefaultValue();
        this.disableTitle = "%s";
        this.isAutoStart = "0";
        this.maxTimes = "60";
    }

    @Override
    protected void modelDidCreateFromJsonObject() {
        super.modelDidCreateFromJsonObject();
        maxTimesInt = Integer.parseInt(maxTimes);
    }
}
