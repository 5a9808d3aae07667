package com.pingan.anydoor.module.crop;

/** Extra crop parameters: actionType 1 camera, 2 album, else ask. */
public class Exparam implements java.io.Serializable {

    public int actionType;

    public int getActionType() {
        return actionType;
    }
}
