/*
 * Holds a list of notices, each with an id, title, content, picture URL, redirect URL and redirect
 * title. The sample id is the string "3", and the sample has no picUrl or redirectTitle keys.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class HomeNoticeDataModel extends JsonModel {
    /**
     * configList : [{"id":"3","title":"预约标的上新通知","content":"预约标的已就位，安全又舒适，想造就来！","redirectUrl":"luhapp://product?type=demo&productId=demo"}]
     */

    public List<HomeNoticeEntity> configList;

    public static class HomeNoticeEntity {
        public String id;
        public String title;
        public String content;
        public String picUrl;
        public String redirectUrl;
        public String redirectTitle;
    }
}
