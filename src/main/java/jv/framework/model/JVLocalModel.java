package jv.framework.model;

/**
 * A page's request to save or read one local value: the value read is passed to the JS function
 * named by callback.
 */
public class JVLocalModel extends JVModel {
    public String localDataKey;
    public String localDataValue;
    public String callback;
}
