/*
 * Holds share-content rules from a JSON response, keyed by share channel. getResult overrides the
 * BaseEntity hook and passes the "resultList" array, together with the recommends map, to
 * fillData. fillData turns each JSON object into a Recommend and stores it under its shareChannel
 * string. The TAG_ constants are the keys read from each entry; the other string constants are
 * exposed for callers.
 */
package cn.sharesdk.customize;

import com.garrira.android.entity.BaseEntity;
import com.garrira.android.util.helper.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：分享内容规则
 */
public class RecommendRule extends BaseEntity {


    /**
     * 邮件邀请
     */
    public static final String INVITE_CHANNEL_EMAIL = "MB001";
    /**
     * 新浪微博邀请
     */
    public static final String INVITE_CHANNEL_SINA_WEIBO = "MB002";
    /**
     * 微信邀请
     */
    public static final String INVITE_CHANNEL_WECHAT = "MB003";
    /**
     * 微信朋友圈
     */
    public static final String INVITE_CHANNEL_WECHAT_MOMENTS = "MB004";

    /**
     * 短信邀请
     */
    public static final String INVITE_CHANNEL_MOBILE = "MB005";
    /**
     * QQ空间邀请
     */
    public static final String INVITE_CHANNEL_QZONE = "MB006";
    /**
     * QQ好友邀请
     */
    public static final String INVITE_CHANNEL_QQ = "MB007";

    /**
     * 二维码
     */
    public static final String INVITE_CHANNEL_EWM = "MB008";

    public static final String MOBILE_SUMMARY = "C009";



    public static final String SHARE_CHANNEL_QQ = "MBS005";
    public static final String SHARE_CHANNEL_SINA_WEIBO = "MBS002";
    public static final String SHARE_CHANNEL_WECHAT = "MBS003";
    public static final String SHARE_CHANNEL_WECHAT_MOMENTS = "MBS004";
    public static final String SHARE_CHANNEL_QZONE = "MBS001";


    private static final String TAG_SUMMARY = "summary";
    private static final String TAG_TITLE = "title";
    private static final String TAG_MKT_URL = "mktUrl";
    private static final String TAG_SHARE_CHANNEL = "shareChannel";
    private static final String TAG_IMAGE_URL = "imageURL";

    /**
     * Recommend is an inner, non-static class, so each instance belongs to an enclosing
     * RecommendRule; fillData creates them from that instance.
     */
    public class Recommend {
        public String title;
        public String summary;
        public String mktUrl;
        public String imageURL;
    }

    /**
     * A later entry with the same shareChannel replaces an earlier one, and entries with an empty
     * channel are never stored.
     */
    public Map<String, Recommend> recommends = new HashMap<String, Recommend>();

    /**
     * 遍历jsonArray中的对象，生成Recommend放到map中
     * key为对应的shareChannel
     * @param recommendRules
     * @throws Exception
     */
    private void fillData(JSONArray recommendRules,
                          Map<String, Recommend> map) throws Exception {
        if (recommendRules == null || map == null) {
            return;
        }

        int count = recommendRules.length();
        for (int i = 0; i < count; i++) {
            try {
                Object o = recommendRules.get(i);
                // Elements that are not JSON objects, such as strings, numbers or JSONObject.NULL,
                // fail the instanceof test and are skipped.
                if (o == null || !(o instanceof JSONObject)) {
                    continue;
                }

                JSONObject jo = (JSONObject) o;

                Recommend recommend = new Recommend();

                // optString gives an empty string for a missing key, so an absent field yields ""
                // rather than null.
                recommend.mktUrl = jo.optString(TAG_MKT_URL);
                recommend.title = jo.optString(TAG_TITLE);
                recommend.summary = jo.optString(TAG_SUMMARY);
                recommend.imageURL = jo.optString(TAG_IMAGE_URL);

                String shareChannel = jo.optString(TAG_SHARE_CHANNEL);
                if (StringUtils.isNotEmpty(shareChannel)) {
                    map.put(shareChannel, recommend);
                }
            } catch (JSONException e) {
                // A failing element is only logged, and the loop goes on with the next index.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void getResult(JSONObject json) {
        if (json == null) {
            return ;
        }
        try {
            // optJSONArray returns null when the key is absent or not an array, and fillData then
            // returns without touching recommends.
            JSONArray resultList = json.optJSONArray("resultList");

            fillData(resultList, recommends);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
