package com.pingan.anydoor.common.model;

/**
 * The switch server's answer: a code ("0" on success) and a body telling whether the panel is open.
 */
public class AnyDoorSwitch {

    public String code;

    public Body body;

    public String getCode() {
        return code;
    }

    public Body getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "AnyDoorSwitch{code=" + code + ", isOpen=" + (body == null ? null : body.isOpen) + "}";
    }

    public static class Body {

        public String isOpen;

        public String getIsOpen() {
            return isOpen;
        }
    }
}
