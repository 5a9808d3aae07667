/*
 * Holds one injection record: a class with its route type, subtype, name, flag and messages, set
 * once in the constructor and read through getters, plus a text form for logging.
 */
package com.garrira.inject;

import java.util.Arrays;

public class InjectInfo {
    private int flag;
    private Class injectClass;
    private String clsName;
    private RouteType type;
    private String subType;
    private String name;
    private String[] msg;

    /**
     * Passing no messages stores an empty array, not null, so toString then prints msg=[].
     */
    public InjectInfo(Class injectClass, RouteType type, String subType, String name, int flag, String... msg) {
        this.injectClass = injectClass;
        this.type = type;
        this.subType = subType;
        this.name = name;
        this.flag = flag;
        this.msg = msg;
    }

    public Class getInjectClass() {
        return injectClass;
    }

    public String getName() {
        return name;
    }

    public RouteType getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    /**
     * The stored array itself is returned, so changes made by a caller show up in this object.
     */
    public String[] getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Null fields and a zero flag are left out while type always appears; flag 0 with messages
        // {"a"} gives InjectInfo{ cls=...,type=...,msg=[a], ending at the last comma.
        StringBuilder sb = new StringBuilder(32);
        sb.append("InjectInfo{ ");
        if (injectClass != null) {
            sb.append("cls=").append(injectClass).append(',');
        }

        if (clsName != null) {
            sb.append("clsName=").append(clsName).append(',');
        }

        sb.append("type=").append(type).append(',');

        if (subType != null) {
            sb.append("subType=").append(subType).append(',');
        }

        if (flag != 0) {
            sb.append("flag=").append(flag).append(',');
        }

        if (msg != null) {
            sb.append("msg=").append(Arrays.toString(msg)).append(',');
        }
        return sb.toString();
    }
}
