/*
 * One page of consultant appointment records, with the counters a list needs to load the next
 * page. Fields are read-only and filled when the reply is parsed.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ConsultantAppointmentRecordListModel extends JsonModel {

    /**
     * Counters are ints, so absent keys read as 0. With currentPage 0 and totalPage 0, a check
     * like currentPage < totalPage stops paging.
     */
    private int currentPage;
    private int nextPage;
    private int totalPage;
    /**
     * Null when the reply has no reservations key.
     */
    private List<ReservationsBean> reservations;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNextPage() {
        return nextPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<ReservationsBean> getReservations() {
        return reservations;
    }

    public static class ReservationsBean {
        private String id;
        private String status;
        private String statusDesc;
        private String agentName;
        private String headUrl;
        private String timeDisplay;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public String getAgentName() {
            return agentName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public String getTimeDisplay() {
            return timeDisplay;
        }
    }
}
