/*
 * Holds a from-time and to-time pair as plain strings, set and read through accessors with no
 * parsing or checks.
 */
package com.jh.mvp.common.entity;

public class CountGetDTO {
	public void setFromTime(String time){FromTime=time;}
	public void setToTime(String time){ToTime=time;}
	
    public String getFromTime(){return FromTime;}
    public String getToTime(){return ToTime;}
	private String FromTime;
	private String ToTime;
}
