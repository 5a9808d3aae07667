/*
 * Holds one page of the consultant list: paging numbers as Strings, a record-list label and link,
 * a top tip, the reservation button text and link, the consultant entries and a notice. Each entry
 * is a ConsultantDetailModel. All fields are private behind plain getters and setters that store
 * and return values without checks or copies.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ConsultantListModelV2 extends JsonModel {

    /**
     * Paging values are Strings, so next-page checks must parse or compare text, and a missing
     * value is null, not zero.
     */
    private String totalCount;
    private String totalPage;
    private String prePage;
    private String nextPage;
    private String currentPage;
    /**
     * recordListLabel and recordListSchema pair a text with a link for the records entry.
     */
    private String recordListLabel;
    private String recordListSchema;
    private String topTip;
    private String reservationText;  //预约按钮的文案，目前仅在我的预约页面使用
    private String reservationSchema; //预约一个理财经理的按钮跳转的schema
    /**
     * getData returns this same list object, so changes a caller makes to it show up in the model.
     */
    private List<ConsultantDetailModel> data;

    public String getTopTip() {
        return topTip;
    }

    public void setTopTip(String topTip) {
        this.topTip = topTip;
    }

    public String getReservationText() {
        return reservationText;
    }

    public void setReservationText(String reservationText) {
        this.reservationText = reservationText;
    }

    public String getReservationSchema() {
        return reservationSchema;
    }

    public void setReservationSchema(String reservationSchema) {
        this.reservationSchema = reservationSchema;
    }

    /**
     * notice is declared below its accessors; field order does not affect parsing or access.
     */
    public NoticeBean getNotice() {
        return notice;
    }

    public void setNotice(NoticeBean notice) {
        this.notice = notice;
    }

    private NoticeBean notice;

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getPrePage() {
        return prePage;
    }

    public void setPrePage(String prePage) {
        this.prePage = prePage;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getRecordListLabel() {
        return recordListLabel;
    }

    public void setRecordListLabel(String recordListLabel) {
        this.recordListLabel = recordListLabel;
    }

    public String getRecordListSchema() {
        return recordListSchema;
    }

    public void setRecordListSchema(String recordListSchema) {
        this.recordListSchema = recordListSchema;
    }

    public List<ConsultantDetailModel> getData() {
        return data;
    }

    /**
     * setData keeps the given list as it is, so later changes to that list are seen through
     * getData.
     */
    public void setData(List<ConsultantDetailModel> data) {
        this.data = data;
    }

    /**
     * Holds one consultant's fields: an int id, extension, head image, name, description, queue
     * and group. Its id is an int, while ConsultantDetailModel's id is a String.
     */
    public static class DataBean {

        /**
         * A missing id key leaves 0, since an int cannot be null.
         */
        private int id;
        private String agentUm;
        private String headUrl;
        private String agentName;
        private String agentDescription;
        private String targetQueue;
        private String huntGroup;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAgentUm() {
            return agentUm;
        }

        public void setAgentUm(String agentUm) {
            this.agentUm = agentUm;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getAgentName() {
            return agentName;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        public String getAgentDescription() {
            return agentDescription;
        }

        public void setAgentDescription(String agentDescription) {
            this.agentDescription = agentDescription;
        }

        public String getTargetQueue() {
            return targetQueue;
        }

        public void setTargetQueue(String targetQueue) {
            this.targetQueue = targetQueue;
        }

        public String getHuntGroup() {
            return huntGroup;
        }

        public void setHuntGroup(String huntGroup) {
            this.huntGroup = huntGroup;
        }
    }

    /**
     * Carries the notice text and the paused code, whose three values are listed beside it.
     */
    public static class NoticeBean {

        private String content;
        /**
         * paused is a String code, so "0", "1" and "2" are compared as text.
         */
        private String paused; //0:预约打满 1：正常预约 2：所有队列停止预约

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPaused() {
            return paused;
        }

        public void setPaused(String paused) {
            this.paused = paused;
        }
    }
}
