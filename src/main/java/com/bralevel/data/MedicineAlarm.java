/*
 * Plain holder for one reminder slot. The String setters map null to "", so their getters never
 * return null, and enable stays false until it is set.
 */
package com.bralevel.data;

/**
 * One reminder slot: id 1 morning, 2 noon, 3 evening. notificationId holds the scheduled ids joined by ";".
 */
public class MedicineAlarm {

	private int id;
	// HH:mm
	private String alarmTime = "";
	/**
	 * The slots seeded by DataBaseHelper start with "" here and in medicineId.
	 */
	private String notificationId = "";
	private String medicineId = "";
	private boolean enable;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime != null ? alarmTime : "";
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId != null ? notificationId : "";
	}

	public String getMedicineId() {
		return medicineId;
	}

	public void setMedicineId(String medicineId) {
		this.medicineId = medicineId != null ? medicineId : "";
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
