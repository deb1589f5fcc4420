package com.bralevel.data;

/**
 * Current weather of the shown place: temperature in °C, wind speed, icon drawable name.
 */
public class WeatherDetail {

	private double temp;
	private double windSpeed;
	private String iconName = "";

	public double getTemp() {
		return temp;
	}

	public void setTemp(double temp) {
		this.temp = temp;
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName != null ? iconName : "";
	}
}
