/*
 * Carries the content of one share action as public fields and builds it from a JSON object. For
 * title and site, genShare reads one key each. For text, image URL and link, it prefers one key
 * and falls back to others. genShareInfoWithWechatTip builds the same object and then forces the
 * WeChat tip flag on. genShare reads literal keys, not the SHARE_ constants.
 */
package cn.sharesdk.customize;

import java.io.Serializable;

import org.json.JSONObject;

public class Share implements Serializable {
    /**
     * An explicit serialVersionUID means serialized instances do not depend on the
     * compiler-computed default.
     */
    private static final long serialVersionUID = -3809693957974012950L;


    public static final String SHARE_TYPE = "shareType";

    /**
     * 平台名称
     */
    public static final String SHARE_PLATFORM = "platform";

    /**
     * 标题
     */
    public static final String SHARE_TITLE = "title";

    /**
     * titleUrl是标题的网络链接
     */
    public static final String SHARE_TITLE_URL = "titleUrl";

    /**
     * text是分享文本
     */
    public static final String SHARE_TEXT = "text";

    /**
     * 评论
     */
    public static final String SHARE_COMMENT = "comment";

    /**
     * 本地文件路径
     */
    public static final String SHARE_FILE_PATH = "filePath";

    /**
     * imagePath是本地的图片路径
     */
    public static final String SHARE_IMAGE_PATH = "imagePath";

    /**
     * 分享链接
     */
    public static final String SHARE_URL = "url";

    /**
     * Address 是你要分享位置的地址字面描述
     */
    public static final String SHARE_ADDRESS = "address";

    /**
     * imageUrl 是从网络上获取的图片url
     */
    public static final String SHARE_IMAGE_URL = "imageUrl";

    /**
     * 你的应用的名称
     */
    public static final String SHARE_SITE = "site";

    /**
     * 你的应用的网址
     */
    public static final String SHARE_SITE_URL = "siteUrl";

    public String subjectId;

    public String gaLabel;

    public String gaAction;

    public String gaCategory;

    public String snsChannel;

    public String title;

    public String text;

    public String site;

    public String url;

    public String imageUrl;

    public String imagePath;

    public String filePath;

    public String address;

    public String comment;

    public String titleUrl;

    public String siteUrl;

    public boolean isWechatNeedTip = false;


    public String wechatAlertText;

    public static Share genShareInfoWithWechatTip(JSONObject jsonData) {
        if (jsonData == null) {
            return null;
        }

        Share share = genShare(jsonData);
        // This overrides whatever returnAppAlert produced in genShare, so the flag is true even
        // when that key is absent.
        share.isWechatNeedTip = true;
        return share;
    }
    
    public static Share genShare(JSONObject jsonData) {
        if (jsonData == null) {
            return null;
        }

        Share share = new Share();

        share.title = jsonData.optString("title");
        share.site = jsonData.optString("site");
        // has() picks the key, so a present but empty "text" wins over "content"; with neither
        // key, text is "".
        share.text = jsonData.has("text") ? jsonData.optString("text") : jsonData.optString("content");
        // The order is imageUrl, then thumbUrl, then image; for example, {thumbUrl: a, image: b}
        // gives a.
        share.imageUrl = jsonData.has("imageUrl") ? jsonData.optString("imageUrl") : (jsonData.has("thumbUrl") ? jsonData.optString("thumbUrl") : jsonData.optString("image"));
        share.url = jsonData.has("url") ? jsonData.optString("url") : jsonData.optString("link");

        // The tip is enabled only when the value reads as "1"; a missing key gives "" and
        // therefore false.
        share.isWechatNeedTip = "1".equals(jsonData.optString("returnAppAlert"));
        share.wechatAlertText = jsonData.optString("returnAppWords");

        return share;
    }

}
