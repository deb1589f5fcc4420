/*
 * Plain holder for one chosen diary event and its day. The setters turn null into "", so
 * templateName and date are never null.
 */
package com.bralevel.data;

/**
 * The events (templates) chosen for a day.
 */
public class TemplateResult {

	private int id;
	private String templateName = "";
	// dd.MM.yyyy
	private String date = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName != null ? templateName : "";
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date != null ? date : "";
	}
}
