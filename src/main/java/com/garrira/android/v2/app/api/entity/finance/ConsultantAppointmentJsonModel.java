/*
 * Reply model for a consultant appointment screen: the agent's name and avatar link, the consult
 * types on offer, a schedule title, the current reservation type and detail, and a phone number
 * with a flag for showing it. Fields are private with getters only, so they are filled by
 * reflection when the reply is parsed and are read-only to the rest of the app.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ConsultantAppointmentJsonModel extends JsonModel {

    private String agentName;
    private String headUrl;
    private String consultTypeTips;
    /**
     * Left null when the reply has no such key, so check it before iterating.
     */
    private List<ConsultTypesBean> consultTypes;
    private String reservationScheduleTitle;
    private ReservationTypeBean reservationType;
    private ReservationDetailBean reservationDetail;
    private String exMobileNo;
    /**
     * A primitive, so a missing key reads as false.
     */
    private boolean mobileNoVisible;

    public String getAgentName() {
        return agentName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getConsultTypeTips() {
        return consultTypeTips;
    }

    public List<ConsultTypesBean> getConsultTypes() {
        return consultTypes;
    }

    public String getReservationScheduleTitle() {
        return reservationScheduleTitle;
    }

    public ReservationTypeBean getReservationType() {
        return reservationType;
    }

    public ReservationDetailBean getReservationDetail() {
        return reservationDetail;
    }

    public String getExMobileNo() {
        return exMobileNo;
    }

    public boolean isMobileNoVisible() {
        return mobileNoVisible;
    }

    /**
     * Same key and value shape as ConsultTypesBean, but kept as a separate type.
     */
    public static class ReservationTypeBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public static class ConsultTypesBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * All four detail fields are plain strings and stay null when absent.
     */
    public static class ReservationDetailBean {
        private String agentId;
        private String advisoryType;
        private String reservationType;
        private String remark;

        public String getAgentId() {
            return agentId;
        }

        public String getAdvisoryType() {
            return advisoryType;
        }

        public String getReservationType() {
            return reservationType;
        }

        public String getRemark() {
            return remark;
        }
    }
}
