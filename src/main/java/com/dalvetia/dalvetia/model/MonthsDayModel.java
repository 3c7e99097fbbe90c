/*
 * Describes one day cell of a month: the day number, the text fields face, detail, kci and ksi,
 * and whether the day falls in the current month, with getters, setters and a toString that prints
 * every field.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and changing fields
 * stops older serialized copies from loading.
 */
public class MonthsDayModel implements Serializable {

	private int day;
	private String face;
	private String detail;
	private String kci;
	private String ksi;
	private boolean currentMonth = false;
	
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getKci() {
		return kci;
	}
	public void setKci(String kci) {
		this.kci = kci;
	}
	public String getKsi() {
		return ksi;
	}
	public void setKsi(String ksi) {
		this.ksi = ksi;
	}
	public boolean isCurrentMonth() {
		return currentMonth;
	}
	public void setCurrentMonth(boolean currentMonth) {
		this.currentMonth = currentMonth;
	}
	@Override
	public String toString() {
		return "MonthsDayModel [day=" + day + ", face=" + face + ", detail="
				+ detail + ", kci=" + kci + ", ksi=" + ksi + ", currentMonth="
				+ currentMonth + "]";
	}
	
}
