package jv.framework.model;

/**
 * Model of a page controller, read from the controller's JSON.
 */
public class JVViewControllerModel extends JVModel {
    public String alias;
}
