package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Holds a booked appointment's confirmation: title, agent name, time text, tips and two schema
 * links. Unlike most models here, fields are private behind getters and setters that only store
 * and return values. A field-reflection parser such as Gson fills private fields directly and
 * bypasses the setters. timeDisaply and consulantListSchema keep these spellings, so the JSON keys
 * must match them.
 */
public class ConsultantAppointmentSuccessJsonDataModel extends JsonModel {

    private String title;
    private String agentName;
    private String timeDisaply;
    private String tips;
    private String consulantListSchema;
    private String reservationRecordSchema;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getTimeDisaply() {
        return timeDisaply;
    }

    public void setTimeDisaply(String timeDisaply) {
        this.timeDisaply = timeDisaply;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getConsulantListSchema() {
        return consulantListSchema;
    }

    public void setConsulantListSchema(String consulantListSchema) {
        this.consulantListSchema = consulantListSchema;
    }

    public String getReservationRecordSchema() {
        return reservationRecordSchema;
    }

    public void setReservationRecordSchema(String reservationRecordSchema) {
        this.reservationRecordSchema = reservationRecordSchema;
    }
}
