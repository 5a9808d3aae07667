/*
 * Plain bean for one entry of the "data" list, holding eleven nullable strings that
 * TuchaoInfo$$JsonObjectMapper fills through the setters and reads back through the getters. The
 * setters store values as given with no checks, so any text, null included, is accepted. Because
 * it is Serializable and every field is a plain non-transient String, Java object serialization
 * covers all eleven fields.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.garnonia.hyperion.core.hfjson.annotation.HFJsonField;
import com.garnonia.hyperion.core.hfjson.annotation.HFJsonObject;

import java.io.Serializable;

/**
 * Misstion: 轮播图实体bean 吐槽条实体
 *
 */
@HFJsonObject(fieldDetectionPolicy = HFJsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class TuchaoInfo implements Serializable {
    /**
     * Two fixed codes, "1" and "2"; nothing in this class compares type against them, so type
     * holds whatever string the JSON supplied.
     */
    public static class TucaoType{
        public static final String  TUCAO_TYPE_HUODONG = "1";
        public static final String  TUCAO_TYPE_TUCAO = "2";
    }
    @HFJsonField
    /*接入点ID*/
    private String appId;
    @HFJsonField
    /*接入点名字*/
    private String appName;
    @HFJsonField
    /*浮标ID*/
    private String buoyId;
    @HFJsonField
    /*浮标名字*/
    private String buoyName;
    /**
     * Kept as text, because parsing copies the JSON value as a string and checks no date format.
     */
    @HFJsonField
    /*创建时间*/
    private String createDate;
    @HFJsonField
    /*icon图标*/
    private String iconImg;
    @HFJsonField
    /*插件id*/
    private String pluginId;
    @HFJsonField
    /*插件名字*/
    private String pluginName;
    @HFJsonField
    /*插件路径*/
    private String pluginPath;
    @HFJsonField
    /*吐槽条id*/
    private String spitslotId;
    /**
     * Read as a string, so a numeric JSON value such as 2 is stored as "2" and still equals a
     * TucaoType code.
     */
    @HFJsonField
    /*广告类型*/
    private String type;


    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getBuoyId() {
        return buoyId;
    }

    public String getBuoyName() {
        return buoyName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getIconImg() {
        return iconImg;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public String getSpitslotId() {
        return spitslotId;
    }

    public String getType() {
        return type;
    }


    /**
     * The mapper calls each setter once per matching key, so a key missing from the JSON leaves
     * its field null.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBuoyId(String buoyId) {
        this.buoyId = buoyId;
    }

    public void setBuoyName(String buoyName) {
        this.buoyName = buoyName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    public void setSpitslotId(String spitslotId) {
        this.spitslotId = spitslotId;
    }

    public void setType(String type) {
        this.type = type;
    }


}
