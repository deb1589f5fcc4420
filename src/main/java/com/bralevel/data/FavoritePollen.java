package com.bralevel.data;

/**
 * A stored place (PLZ and name) of the pollen search; one of them may be the home place.
 */
public class FavoritePollen {

	private int ID;
	private String pinCode = "";
	private String location = "";
	private AppConstant.PinCodeType pinCodeType = AppConstant.PinCodeType.RandomPinCodeType;
	// true for an entry that is only shown, not stored in the table
	public boolean isTemporaryRecord;

	public int getID() {
		return ID;
	}

	public void setID(int value) {
		ID = value;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode != null ? pinCode : "";
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location != null ? location : "";
	}

	public AppConstant.PinCodeType getPinCodeType() {
		return pinCodeType;
	}

	public void setPinCodeType(AppConstant.PinCodeType pinCodeType) {
		this.pinCodeType = pinCodeType;
	}
}
