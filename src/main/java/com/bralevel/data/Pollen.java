package com.bralevel.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pollen forecast of one place. pollenHashMap: day index to the levels of all plants (plant order
 * of the feed); plantWiseHashMap: plant name to its levels per day.
 */
public class Pollen {

	private String pinCode = "";
	private String locationName = "";
	private AppConstant.PinCodeType pinCodeType = AppConstant.PinCodeType.RandomPinCodeType;
	private HashMap<Integer, ArrayList<String>> pollenHashMap = new HashMap<Integer, ArrayList<String>>();
	private HashMap<String, ArrayList<String>> plantWiseHashMap = new HashMap<String, ArrayList<String>>();

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode != null ? pinCode : "";
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName != null ? locationName : "";
	}

	public AppConstant.PinCodeType getPinCodeType() {
		return pinCodeType;
	}

	public void setPinCodeType(AppConstant.PinCodeType pinCodeType) {
		this.pinCodeType = pinCodeType;
	}

	public HashMap<Integer, ArrayList<String>> getPollenHashMap() {
		return pollenHashMap;
	}

	public HashMap<String, ArrayList<String>> getPlantWiseHashMap() {
		return plantWiseHashMap;
	}
}
