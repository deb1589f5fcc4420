package com.bralevel.data;

/**
 * A diary event. Stock events are not editable; the user's own are.
 */
public class Template implements Comparable<Template> {

	private int id;
	private String templateName = "";
	public boolean isEditable;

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

	// Sorted by name
	@Override
	public int compareTo(Template another) {
		return templateName.compareToIgnoreCase(another.getTemplateName());
	}
}
