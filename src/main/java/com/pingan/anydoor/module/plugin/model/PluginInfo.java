/*
 * Holds one plugin's settings, nearly all as strings, and builds the view that displays it. The
 * HFJsonObject annotation with NONPRIVATE_FIELDS marks the public fields for JSON mapping, and the
 * mapper reads and writes them through the getters and setters. Plugins nest: pluginSet and
 * subPluginInfos hold further PluginInfo objects. colSpan sets the layout width through
 * isCategoryContent, which both createPluginItem and getCategoryCount use, and createPluginItem
 * picks a view class from isOperationMagnet and shape.
 */
package com.pingan.anydoor.module.plugin.model;

import android.content.Context;
import android.widget.FrameLayout;

import com.garnonia.hyperion.core.hfjson.annotation.HFJsonObject;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.nativeui.plugin.PluginDefaultItem;
import com.pingan.anydoor.nativeui.plugin.PluginDynamicItem;
import com.pingan.anydoor.nativeui.plugin.PluginItem;
import com.pingan.anydoor.nativeui.plugin.PluginSimpleItem;
import com.pingan.anydoor.nativeui.plugin.RoundCornerPluginItem;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 插件模型（接口返回）
 */

@HFJsonObject(fieldDetectionPolicy = HFJsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PluginInfo implements Serializable, Cloneable {

    public String alias;//插件别名
    public String autoDownload;  //是否预下载
    /**
     * Null when the JSON value was missing or not an array; JSON null entries are dropped while
     * parsing.
     */
    public List<String> bgImgs;//背景图
    public String company;//归属公司
    public String detail;//插件快捷描述
    public String detailColor;//插件快捷描述颜色
    public String displayScenarios;//插件显示场景
    public String downloadTime;
    public String h5BaseUrl;//H5的基础(root)路径
    public String h5Cacheable;//H5是否可缓存
    public String h5Time; //	H5为离线模式参数更新时间
    public String hasMessage;//是否拥有消息
    public String icon;//插件图标黑白
    public String iconColor;//插件图标彩色
    public String iconEndTime;//图标终止生效时间
    public String iconImg;//二维码插件图标或图片路径
    public String iconStartTime;//图标开始生效时间
    public String iconTimeSpan; //动态图标内部切换的时间间隔
    public String iconType;//标识图标来源
    public String iconVersion; //图标版本
    public String isHide;//是否进行隐藏
    public String isJumpingApp;//是否直接跳转app
    public String isNewPlugin;//插件是否未使用
    /**
     * Only the exact string "Y" selects the dynamic item in createPluginItem; "y", null or any
     * other value does not.
     */
    public String isOperationMagnet;//是否开启磁贴
    public String isPromptInstallation;//是否提示安装
    public String jumpAppPackageAndroid; //Andriod package名称
    public String jumpAppVersionAndroid; //Andriod版本信息
    public String jumpingLink;//插件所跳转的链接
    public String loc;//插件位置
    public String md5Sign;//插件MD5签名
    public String messageUrl;//插件消息链接
    public String modle;//插件机型
    public String name;//插件名称
    public String navigationVersion;//插件引擎大版本
    public String needLogin;//进入插件前是否需要登陆
    /**
     * Set to null, not an empty list, when the JSON value is not an array; elements are full
     * PluginInfo objects, so groups can nest to any depth.
     */
    public List<PluginInfo> pluginSet;//磁贴组内插件
    public String pluginUid;//插件id
    public String pluginVersion;//插件版本
    public String shape;//插件图标形状
    public List<PluginInfo> subPluginInfos;//矩形块子插件
    public String title;//插件标题
    public String titleColor;//插件标题颜色
    public String type;//插件类型
    public String updatedDate;//服务器最近更新时间
    public String url;//插件原生code或zip包链接
    public String userSystem;//用户更新使用的系统

    public String url4BadNetWork;//网络差时的备用地址

    public String category;//插件所属类目
    /**
     * Only the exact string "2" widens the item; any other value, null included, gives a normal
     * single-width item.
     */
    public String colSpan; //是否为类目内容列表，colspan=2时，为内容列表

    public String version;//插件接口版本
    /**
     * Primitive, so it reads 0 until set, and the mapper writes it even when unset.
     */
    public int screenLoc;//插件存在的组

    /**
     * The mapper reads and writes this field directly, not through isCenter() or setCenter.
     */
    public boolean isCenter;


    /**
     * Shallow copy via Object.clone: strings are shared, and bgImgs, pluginSet and subPluginInfos
     * point to the same List objects as the original, so changing a list through the clone changes
     * the original too. The class implements Cloneable, so super.clone does not throw here and the
     * catch only logs.
     */
    @Override
    public PluginInfo clone() {
        PluginInfo myClone = null;
        try {
            myClone = (PluginInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            HFLogger.e(PluginInfo.class.getSimpleName(), e);
        }
        return myClone;
    }


    /**
     * Picks the view class, sizes the view, binds this object and attaches the shared click
     * listener. size is the square cell edge used for the layout params, radius goes to the view's
     * constructor, and isDynamicIcon lets the caller turn off the dynamic item even for magnet
     * plugins.
     */
    public PluginItem createPluginItem(Context context, int size, float radius, boolean isDynamicIcon) {
        PluginItem pluginItem;
        // The dynamic check runs first, so a magnet plugin with shape "Circular" still gets
        // PluginDynamicItem when isDynamicIcon is true, and falls through to the shape tests when
        // it is false. Shape matching is exact and case-sensitive, and a null or unknown shape
        // gets PluginDefaultItem.
        if (isDynamicIcon && "Y".equals(this.getIsOperationMagnet())) {// 动态icon
            pluginItem = new PluginDynamicItem(context, radius);
        } else if ("Circular".equals(shape)) {// 圆形插件
            pluginItem = new PluginSimpleItem(context, radius);
        } else if ("RoundedCorner".equals(shape)) {
            pluginItem = new RoundCornerPluginItem(context, radius);
        } else {
            pluginItem = new PluginDefaultItem(context, radius);

        }

        // Gap between cells from the ScreenScale singleton; it is used only in the widened case.
        int subSize = ScreenScale.getInstance().getDefaultPluginGap();

        // 类目内容占两格宽度加一个间距，高度不变
        int width = size;
        // Example: size 100 and a gap of 10 give width 210, spanning two cells plus the gap
        // between them so the item lines up with the grid; the height stays 100.
        if (isCategoryContent()) {
            width = subSize + size * 2;
        }

        pluginItem.setLayoutParams(new FrameLayout.LayoutParams(width, size));
        // The view is given this object itself, not a copy, so later changes to its fields are
        // visible through the view.
        pluginItem.setPluginInfo(this);

        // pluginUid becomes the content description, so the item can be found by plugin id, for
        // example by accessibility services.
        pluginItem.setContentDescription(this.pluginUid);
        // Each item gets the listener held by the PluginManager2 singleton at creation time;
        // replacing that field later does not reach items already built.
        pluginItem.setOnClickListener(PluginManager2.getInstance().itemClickListener);

        return pluginItem;
    }


    public String getAlias() {
        return alias;
    }

    public String getAutoDownload() {
        return autoDownload;
    }

    public List<String> getBgImgs() {
        return bgImgs;
    }

    public String getCategory() {
        return category;
    }

    /**
     * 如果是类目内容，那么数量为2，否则（非colSpan情况）为1
     */
    public int getCategoryCount() {
        // Counts the grid cells the item takes, following the same colSpan rule as the width in
        // createPluginItem, since both read isCategoryContent.
        return isCategoryContent() ? 2 : 1;
    }

    public String getColSpan() {
        return colSpan;
    }

    public String getCompany() {
        return company;
    }

    public String getDetail() {
        return detail;
    }

    public String getDetailColor() {
        return detailColor;
    }

    public String getDisplayScenarios() {
        return displayScenarios;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public String getH5BaseUrl() {
        return h5BaseUrl;
    }

    public String getH5Cacheable() {
        return h5Cacheable;
    }

    public String getH5Time() {
        return h5Time;
    }

    public String getHasMessage() {
        return hasMessage;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconColor() {
        return iconColor;
    }

    public String getIconEndTime() {
        return iconEndTime;
    }

    public String getIconImg() {
        return iconImg;
    }

    public String getIconStartTime() {
        return iconStartTime;
    }

    public String getIconTimeSpan() {
        return iconTimeSpan;
    }

    public String getIconType() {
        return iconType;
    }

    public String getIconVersion() {
        return iconVersion;
    }

    public String getIsHide() {
        return isHide;
    }

    public String getIsJumpingApp() {
        return isJumpingApp;
    }

    public String getIsNewPlugin() {
        return isNewPlugin;
    }


    public String getIsOperationMagnet() {
        return isOperationMagnet;
    }

    public String getIsPromptInstallation() {
        return isPromptInstallation;
    }

    public String getJumpAppPackageAndroid() {
        return jumpAppPackageAndroid;
    }

    public String getJumpAppVersionAndroid() {
        return jumpAppVersionAndroid;
    }

    public String getJumpingLink() {
        return jumpingLink;
    }

    public String getLoc() {
        return loc;
    }

    public String getMd5Sign() {
        return md5Sign;
    }

    /**
     * Returns the same hasMessage field as getHasMessage, which is the getter the mapper calls.
     */
    public String getMessage() {
        return hasMessage;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public String getModle() {
        return modle;
    }

    public String getName() {
        return name;
    }

    public String getNavigationVersion() {
        return navigationVersion;
    }

    public String getNeedLogin() {
        return needLogin;
    }

    public List<PluginInfo> getPluginSet() {
        return pluginSet;
    }

    public String getPluginUid() {
        return pluginUid;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public int getScreenLoc() {
        return screenLoc;
    }

    public String getShape() {
        return shape;
    }

    public List<PluginInfo> getSubPluginInfos() {
        return subPluginInfos;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the same field as getUrl4BadNetwork, which is the getter the mapper calls.
     */
    public String getUrl4BadNetWork() {
        return url4BadNetWork;
    }

    public String getUrl4BadNetwork() {
        return url4BadNetWork;
    }

    public String getUserSystem() {
        return userSystem;
    }

    public String getVersion() {
        return version;
    }

    /**
     * True only when colSpan is exactly "2"; calling equals on the literal keeps a null colSpan
     * from throwing.
     */
    public boolean isCategoryContent() {
        String colSpan = getColSpan();
        return "2".equals(colSpan);//2列，所以合并一列宽
    }

    public boolean isCenter() {
        return isCenter;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAutoDownload(String autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setBgImgs(List<String> bgImgs) {
        this.bgImgs = bgImgs;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCenter(boolean isCenter) {
        this.isCenter = isCenter;
    }

    public void setColSpan(String colSpan) {
        this.colSpan = colSpan;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDetailColor(String detailColor) {
        this.detailColor = detailColor;
    }

    public void setDisplayScenarios(String displayScenarios) {
        this.displayScenarios = displayScenarios;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setH5BaseUrl(String h5BaseUrl) {
        this.h5BaseUrl = h5BaseUrl;
    }

    public void setH5Cacheable(String h5Cacheable) {
        this.h5Cacheable = h5Cacheable;
    }

    public void setH5Time(String h5Time) {
        this.h5Time = h5Time;
    }

    public void setHasMessage(String hasMessage) {
        this.hasMessage = hasMessage;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public void setIconEndTime(String iconEndTime) {
        this.iconEndTime = iconEndTime;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setIconStartTime(String iconStartTime) {
        this.iconStartTime = iconStartTime;
    }

    public void setIconTimeSpan(String iconTimeSpan) {
        this.iconTimeSpan = iconTimeSpan;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void setIconVersion(String iconVersion) {
        this.iconVersion = iconVersion;
    }

    public void setIsHide(String isHide) {
        this.isHide = isHide;
    }

    public void setIsJumpingApp(String isJumpingApp) {
        this.isJumpingApp = isJumpingApp;
    }

    public void setIsNewPlugin(String isNewPlugin) {
        this.isNewPlugin = isNewPlugin;
    }

    /**
     * Same effect as setIsNewPlugin: both write isNewPlugin.
     */
    public void setIsNewPlugins(String isNewPlugin) {
        this.isNewPlugin = isNewPlugin;
    }


    public void setIsOperationMagnet(String isOperationMagnet) {
        this.isOperationMagnet = isOperationMagnet;
    }

    public void setIsPromptInstallation(String isPromptInstallation) {
        this.isPromptInstallation = isPromptInstallation;
    }

    public void setJumpAppPackageAndroid(String jumpAppPackageAndroid) {
        this.jumpAppPackageAndroid = jumpAppPackageAndroid;
    }

    public void setJumpAppVersionAndroid(String jumpAppVersionAndroid) {
        this.jumpAppVersionAndroid = jumpAppVersionAndroid;
    }

    public void setJumpingLink(String jumpingLink) {
        this.jumpingLink = jumpingLink;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setMd5Sign(String md5Sign) {
        this.md5Sign = md5Sign;
    }

    /**
     * Writes hasMessage, the same as setHasMessage.
     */
    public void setMessage(String hasMessage) {
        this.hasMessage = hasMessage;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public void setModle(String modle) {
        this.modle = modle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationVersion(String navigationVersion) {
        this.navigationVersion = navigationVersion;
    }

    public void setNeedLogin(String needLogin) {
        this.needLogin = needLogin;
    }

    /**
     * Stores the caller's list itself without copying, so later changes by the caller show through
     * this object and its clones.
     */
    public void setPluginSet(List<PluginInfo> pluginSet) {
        this.pluginSet = pluginSet;
    }

    public void setPluginUid(String pluginUid) {
        this.pluginUid = pluginUid;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public void setScreenLoc(int screenLoc) {
        this.screenLoc = screenLoc;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setSubPluginInfos(List<PluginInfo> subPluginInfos) {
        this.subPluginInfos = subPluginInfos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Both spellings write url4BadNetWork; parseField calls setUrl4BadNetwork.
     */
    public void setUrl4BadNetWork(String url4BadNetWork) {
        this.url4BadNetWork = url4BadNetWork;
    }

    public void setUrl4BadNetwork(String url4BadNetWork) {
        this.url4BadNetWork = url4BadNetWork;
    }

    public void setUserSystem(String userSystem) {
        this.userSystem = userSystem;
    }

    public void setVersion(String version) {
        this.version = version;
    }


}
