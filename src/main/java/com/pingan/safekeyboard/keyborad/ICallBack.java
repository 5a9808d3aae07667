/*
 * Contract for receiving one key string, passed as a String.
 */
package com.pingan.safekeyboard.keyborad;

public interface ICallBack {
    public void postChar(String key);
}
