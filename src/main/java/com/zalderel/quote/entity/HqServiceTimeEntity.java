/*
 * Plain pair of date and time strings. Both stay null until set.
 */
package com.zalderel.quote.entity;

public class HqServiceTimeEntity {

    private String DATE;
    private String TIME;
	public String getDATE() {
		return DATE;
	}
	public void setDATE(String dATE) {
		DATE = dATE;
	}
	public String getTIME() {
		return TIME;
	}
	public void setTIME(String tIME) {
		TIME = tIME;
	}
    
}
