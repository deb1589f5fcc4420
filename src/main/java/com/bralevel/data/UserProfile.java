/*
 * Plain holder for the user's profile. Height, birth date and best peak flow are kept as text
 * rather than numbers, and every String setter turns null into "".
 */
package com.bralevel.data;

/**
 * The user's profile; the gender flag is a public field.
 */
public class UserProfile {

	private int id;
	private String name = "";
	/**
	 * Public, with no setter; it defaults to false.
	 */
	public boolean isMale;
	// centimetres
	private String height = "";
	// dd.MM.yyyy
	private String birthDate = "";
	private String pinCode = "";
	private String address = "";
	/**
	 * Kept as text, so a profile where it was never set holds "" rather than 0.
	 */
	private String bestPeakFlow = "";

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

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height != null ? height : "";
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate != null ? birthDate : "";
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode != null ? pinCode : "";
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address != null ? address : "";
	}

	public String getBestPeakFlow() {
		return bestPeakFlow;
	}

	public void setBestPeakFlow(String bestPeakFlow) {
		this.bestPeakFlow = bestPeakFlow != null ? bestPeakFlow : "";
	}
}
