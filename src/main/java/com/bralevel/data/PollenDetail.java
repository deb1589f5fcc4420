/*
 * Plain holder for one plant's description, as seeded into the PollenDetail table. Every field is
 * a String that starts as "", and each setter replaces null with "", so no getter returns null.
 */
package com.bralevel.data;

/**
 * Description of one plant. months holds 1-based month numbers joined by "#", e.g. "2#3#4".
 */
public class PollenDetail {

	private String plantName = "";
	private String plantInfo = "";
	private String heyDay = "";
	/**
	 * In the seeded rows this list is kept apart from heyDay, which is free text: Hasel has
	 * "1#2#3" here and "Februar bis März" there.
	 */
	private String months = "";
	private String allergenicpotency = "";
	/**
	 * May be empty, as it is for Esche in the seeded rows.
	 */
	private String crossReaction = "";
	private String imgName = "";

	public String getPlantName() {
		return plantName;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName != null ? plantName : "";
	}

	public String getPlantInfo() {
		return plantInfo;
	}

	public void setPlantInfo(String plantInfo) {
		this.plantInfo = plantInfo != null ? plantInfo : "";
	}

	public String getHeyDay() {
		return heyDay;
	}

	public void setHeyDay(String heyDay) {
		this.heyDay = heyDay != null ? heyDay : "";
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months != null ? months : "";
	}

	public String getAllergenicpotency() {
		return allergenicpotency;
	}

	public void setAllergenicpotency(String allergenicpotency) {
		this.allergenicpotency = allergenicpotency != null ? allergenicpotency : "";
	}

	public String getCrossReaction() {
		return crossReaction;
	}

	public void setCrossReaction(String crossReaction) {
		this.crossReaction = crossReaction != null ? crossReaction : "";
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName != null ? imgName : "";
	}
}
