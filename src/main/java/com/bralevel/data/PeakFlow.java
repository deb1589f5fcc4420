package com.bralevel.data;

/**
 * A day's peak flow value; the value is kept as text.
 */
public class PeakFlow {

	private int id;
	// dd.MM.yyyy
	private String date = "";
	private String peakFlowValue = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date != null ? date : "";
	}

	public String getPeakFlowValue() {
		return peakFlowValue;
	}

	public void setPeakFlowValue(String peakFlowValue) {
		this.peakFlowValue = peakFlowValue != null ? peakFlowValue : "";
	}
}
