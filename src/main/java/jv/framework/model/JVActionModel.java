package jv.framework.model;

/**
 * A native action bound to a button: actionId "0" goes back; "-1", the default, hands the click
 * to the page's JS.
 */
public class JVActionModel extends JVModel {
    public String actionId;

    @Override
    public void setDefaultValue() {
        actionId = "-1";
    }
}
