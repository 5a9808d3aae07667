/*
 * Holds a consultation schedule in three nested levels. The outer model carries a day count, its
 * display text and a list of dates. Each date carries its own flags, a count and a list of time
 * slots, and each slot carries an id, a time and its own consultable flag. All state sits in
 * private fields reached through plain getters and setters that do no checks and derive no values,
 * so nothing ties consultableDayNum to the length of consultDates. Each setter stores the list
 * reference it is given, and each getter returns that same reference, so a caller that edits a
 * returned list edits the model.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ConsultantSelectTimeJsonModel extends JsonModel {

    /**
     * Plain int, so an unset day count reads as 0 and cannot be told apart from a real zero.
     */
    private int consultableDayNum;
    private String consultableDayDisplay;

    /**
     * Null until something assigns it, so check for null before iterating.
     */
    private List<ConsultDatesBean> consultDates;

    public int getConsultableDayNum() {
        return consultableDayNum;
    }

    public void setConsultableDayNum(int consultableDayNum) {
        this.consultableDayNum = consultableDayNum;
    }

    public String getConsultableDayDisplay() {
        return consultableDayDisplay;
    }

    public void setConsultableDayDisplay(String consultableDayDisplay) {
        this.consultableDayDisplay = consultableDayDisplay;
    }

    public List<ConsultDatesBean> getConsultDates() {
        return consultDates;
    }

    public void setConsultDates(List<ConsultDatesBean> consultDates) {
        this.consultDates = consultDates;
    }

    public static class ConsultDatesBean {
        private String date;
        private String dateDisplay;
        private String dateDesc;
        /**
         * This day-level flag is independent of the slot flags below it. No code here derives one
         * from the other, so a day can read true while every slot reads false.
         */
        private boolean consultable;
        /**
         * The count is held as text, so it has to be parsed before any arithmetic or numeric
         * comparison.
         */
        private String consultCount;

        private List<ConsultTimesBean> consultTimes;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDateDisplay() {
            return dateDisplay;
        }

        public void setDateDisplay(String dateDisplay) {
            this.dateDisplay = dateDisplay;
        }

        public String getDateDesc() {
            return dateDesc;
        }

        public void setDateDesc(String dateDesc) {
            this.dateDesc = dateDesc;
        }

        public boolean isConsultable() {
            return consultable;
        }

        public void setConsultable(boolean consultable) {
            this.consultable = consultable;
        }

        public String getConsultCount() {
            return consultCount;
        }

        public void setConsultCount(String consultCount) {
            this.consultCount = consultCount;
        }

        public List<ConsultTimesBean> getConsultTimes() {
            return consultTimes;
        }

        public void setConsultTimes(List<ConsultTimesBean> consultTimes) {
            this.consultTimes = consultTimes;
        }

        public static class ConsultTimesBean {
            private String id;
            private String time;
            private boolean consultable;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public boolean isConsultable() {
                return consultable;
            }

            public void setConsultable(boolean consultable) {
                this.consultable = consultable;
            }
        }
    }
}
