package com.bralevel.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One diary day: its peak flow and its events, either may be missing.
 * Sorting puts the newest date first.
 */
public class DiaryRecord implements Comparable<DiaryRecord> {

	// dd.MM.yyyy
	private String date = "";
	private PeakFlow peakFlow;
	private TemplateResult templateResult;
	// A new record has neither peak flow nor events.
	private boolean isEmpty = true;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date != null ? date : "";
	}

	public PeakFlow getPeakFlow() {
		return peakFlow;
	}

	public void setPeakFlow(PeakFlow peakFlow) {
		this.peakFlow = peakFlow;
	}

	public TemplateResult getTemplateResult() {
		return templateResult;
	}

	public void setTemplateResult(TemplateResult templateResult) {
		this.templateResult = templateResult;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public void setIsEmpty(boolean value) {
		isEmpty = value;
	}

	@Override
	public int compareTo(DiaryRecord another) {
		Date thisDate = parseDate(date);
		Date anotherDate = parseDate(another.getDate());
		// dates that do not parse go last
		if (thisDate == null || anotherDate == null) {
			if (thisDate != null) return -1;
			if (anotherDate != null) return 1;
			return date.compareTo(another.getDate());
		}
		// newest first
		return anotherDate.compareTo(thisDate);
	}

	private static Date parseDate(String dateStr) {
		try {
			return new SimpleDateFormat("dd.MM.yyyy").parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}
}
