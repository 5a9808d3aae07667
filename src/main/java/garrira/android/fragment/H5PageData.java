/*
 * Carries, in serializable form, what opens an H5 page: the url, html or data to load, how the
 * data is requested, and how the title bar, buttons, loading and refresh behave. Nearly every
 * field is a String, so flags and numbers alike are held as text, and only rightButtonResource
 * holds a number.
 */
package garrira.android.fragment;

import java.io.Serializable;

/**
 * What an H5 page is opened with, passed as the argument "LAST_PAGE_DATA": its url or html, how
 * its data is requested, and how its title bar and buttons show. Flags are "1" for on.
 */
public class H5PageData implements Serializable {
    /**
     * A fixed serial version lets Java serialization still read a stored instance after fields are
     * added, because it matches classes by this number.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No field has a default, so any value the opener leaves out reads as null, and an unset
     * rightButtonResource reads as 0.
     */
    public String backButtonFlag;
    public String backMode;
    public String backText;
    public String backTitle;
    public String bigTab;
    public String bottomTabVisible;
    public String cacheFlag;
    public String canClip;
    public String closeButtonFlag;
    public String data;
    public String dataUrl;
    public String enablePullRefresh;
    public String extraArg;
    public String extraData;
    public String extraTag;
    public String filterChanged;
    public String filterIdFlag;
    public String group;
    public String historyPullingStatus;
    public String htmlContent;
    public String isDataUrlChange;
    public String isLoadingMask;
    public String isShowLoading;
    public String jsonData;
    public String lastPageData;
    public String loadHtmlString;
    public String loadType;
    public String mappRequestCode;
    public String mappVersion;
    public String nativeData;
    public String method;
    public String navTitle;
    public String navTitleDesc;
    public String needHardInfo;
    public String needLogin;
    public String pageCode;
    public String pageFlag;
    public String pageId;
    public String pageMode;
    public String pageName;
    public String pageType;
    public String params;
    public String popCallbackJs;
    public String postData;
    public String primaryFlag;
    public String refreshFlag;
    public String refreshPullingStatus;
    public String refreshType;
    public String rightButtonFlag;
    public String screenName;
    public String secondaryFlag;
    public String shareContentFlag;
    public String shareImageFlag;
    public String shareUrlFlag;
    public String showBottomBar;
    public String showCloseButton;
    public String showHeader;
    public String showLeftIcon;
    public String showNaviBar;
    public String showRightIcon;
    public String showShareButton;
    public String showTitle;
    public String showTitleBar;
    public String source;
    public String subTitle;
    public String tag;
    public String title;
    public String titleBarFlag;
    public String titleBarMode;
    public String titleBarVisible;
    public String titleStyleWhite;
    public String trackScreenName;
    public String url;
    public String webUrl;
    /** Drawable id of the title bar's right button. */
    public int rightButtonResource;
}
