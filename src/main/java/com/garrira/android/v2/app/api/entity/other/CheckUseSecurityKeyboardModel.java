/*
 * Holds two switch strings, securityKeyboardSwitch and securityKeyboardSceneSwitch. Both are "Y"
 * in the sample, so callers test them as text.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * 是否开启安全键盘场景开关配置
 */

public class CheckUseSecurityKeyboardModel extends JsonModel {/**
     * securityKeyboardSwitch : Y
     * securityKeyboardSceneSwitch : Y
     */

    public String securityKeyboardSwitch;
    public String securityKeyboardSceneSwitch;

}
