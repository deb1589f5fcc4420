package com.bralevel.graph;

/**
 * One axis label and the value it stands at: the record index on the x axis, the peak flow on
 * the y axis.
 */
public class AxisPoint {

	private String label;
	private float value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
