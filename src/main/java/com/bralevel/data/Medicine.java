/*
 * Plain holder for one medicine of the plan. Every String field starts as "" and each String
 * setter turns null into "", so the String getters never return null. The int fields default to 0
 * until they are set.
 */
package com.bralevel.data;

/**
 * A medicine of the plan. timeZone holds one flag per slot (morning, noon, evening), e.g. "101".
 */
public class Medicine {

	private int id;
	private String name = "";
	private int dosageCount;
	private String timeZone = "";
	private String note = "";
	private String medicineType = "";
	/**
	 * Image names are kept as plain strings; this class neither loads nor checks them.
	 */
	private String gallaryImgName = "";
	private String medicineImgName = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name != null ? name : "";
	}

	public int getDosageCount() {
		return dosageCount;
	}

	/**
	 * Any int is accepted, because no range check is made on the dosage here.
	 */
	public void setDosageCount(int dosageCount) {
		this.dosageCount = dosageCount;
	}

	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * A null value becomes "", a string with no flag for any slot.
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone != null ? timeZone : "";
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note != null ? note : "";
	}

	public String getMedicineType() {
		return medicineType;
	}

	public void setMedicineType(String medicineType) {
		this.medicineType = medicineType != null ? medicineType : "";
	}

	public String getGallaryImgName() {
		return gallaryImgName;
	}

	public void setGallaryImgName(String gallaryImgName) {
		this.gallaryImgName = gallaryImgName != null ? gallaryImgName : "";
	}

	public String getMedicineImgName() {
		return medicineImgName;
	}

	public void setMedicineImgName(String medicineImgName) {
		this.medicineImgName = medicineImgName != null ? medicineImgName : "";
	}
}
