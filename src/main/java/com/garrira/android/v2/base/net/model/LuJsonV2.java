/*
 * Response envelope: code defaults to "-1", plus subcode, message and a typed result.
 */
package com.garrira.android.v2.base.net.model;

public class LuJsonV2<T extends JsonModel> {
    public String code = "-1";

    public String subcode = "";

    public String message = "";

    public T result;

}
