package com.pingan.anydoor.common.eventbus;

/**
 * An event posted on the panel's EventBus: a type number, one payload and, for some types, a second
 * String or int value.
 */
public class BusEvent {

    private final int type;

    private final Object param;

    private String strParam;

    private int intParam;

    public BusEvent(int type, Object param) {
        this.type = type;
        this.param = param;
    }

    public BusEvent(int type, Object param, String strParam) {
        this(type, param);
        this.strParam = strParam;
    }

    public BusEvent(int type, Object param, int intParam) {
        this(type, param);
        this.intParam = intParam;
    }

    public int getType() {
        return type;
    }

    public Object getParam() {
        return param;
    }

    public String getStrParam() {
        return strParam;
    }

    public int getIntParam() {
        return intParam;
    }
}
