package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ReserveCloudDataJsonDataModel extends JsonModel {

    public String requestId;  	// 请求号
    /**
     * Every value is a String even where the note says float or int; Float.parseFloat(null) throws
     * NullPointerException and Integer.parseInt(null) throws NumberFormatException, so check for
     * null first.
     */
    public String adviceAppointmentInterestRate;	// 基于历史行为结合大数据分析后给出的智能匹配利率	float
    public String adviceAppointmentInterestRateAlarm;	// 预约利率告警: 顶，底, normal
    public String adviceAppointmentInterestRateLower;	// 智能匹配利率_下限	float
    public String adviceAppointmentInterestRateQuick;	// 智能匹配利率_快选	float
    public String adviceAppointmentInterestRateUpper;	// 智能匹配利率_上限	float
    public String adviceAppointmentInvestPeriodLower;	// int 智能匹配周期下限
    public String resultCode;		// 结果码
    public String resultMessage;	// 结果描述
    public String advicePeriodDisplay;	// 建议投资期限展示_下限/上限  string
    public String adviceAppointmentInvestPeriodUpper;	// 智能匹配周期上限 int
    public String adviceAppointmentInvestPeriodUnit;	// 智能匹配期限单位 string
    public String predictWaitingTime;	// 预计等待周期 int
    public String predictWaitingTimeUnit;	// 预计等待周期单位
    public String predictWaitingTimeDisplay;	// 预计等待时间展示文案
    public String predictInterestRateQuantile;	// 预计利率分位点 int
}
