/*
 * Holds one current-conditions reading decoded from an ObjectInputStream, and pairs most values
 * with a flag that records whether the stream actually carried that field. deserialize reads nine
 * optional fields in a fixed order, each guarded by nextFieldPresent, between startReadingObject
 * and doneReadingObject. Callers should check the matching is...Available flag before trusting a
 * numeric getter, because an absent field leaves the default 0 or 0.0. Wind direction has no flag
 * and stays null when absent.
 */
package com.welvavex.outdoors.gpsapp.weather;

import com.welvavex.mobile.util.ObjectInputStream;

import java.io.IOException;

public class CurrentWeather {
	/**
	 * All availability flags start false and are set true only inside deserialize, never by the
	 * setters.
	 */
	private boolean barometricPressureAvailable = false;
	private boolean temperatureAvailable = false;
	private boolean condIdAvailable = false;
	private boolean dewPointAvailable = false;
	private boolean heatIdxAvailable = false;
	private boolean humidityAvailable = false;
	private boolean windChillAvailable = false;
	private boolean windSpeedAvailable = false;
	
	private double barometricPressure;
	private int conditionId;
	private double dewPoint;
	private double heatIndex;
	private double humidity;
	private double temperature;
	private double windChill;
	private String windDirection;
	private double windSpeed;
	
	/**
	 * Reads fields in the order temperature, wind direction, wind speed, humidity, condition id,
	 * wind chill, dew point, heat index, barometric pressure; this must match the sender's order,
	 * since moving one read shifts every later field onto the wrong value.
	 */
	public void deserialize(ObjectInputStream dis) throws IOException {
		dis.startReadingObject();
		if(dis.nextFieldPresent()){
			setTemperature(dis.readDouble());
			temperatureAvailable = true;}
		// Wind direction has no availability flag, so an absent field is seen only as a null
		// getWindDirection().
		if(dis.nextFieldPresent()){
			setWindDirection(dis.readUTF());}
		if(dis.nextFieldPresent()){
			setWindSpeed(dis.readDouble());
			windSpeedAvailable = true;}
		if(dis.nextFieldPresent()){
			setHumidity(dis.readDouble());
			humidityAvailable = true;}
		if(dis.nextFieldPresent()){
			setConditionID(dis.readInt());
			condIdAvailable = true;}
		if(dis.nextFieldPresent()){
			setWindChill(dis.readDouble());
			windChillAvailable = true;}
		if(dis.nextFieldPresent()){
			setDewPoint(dis.readDouble());
			dewPointAvailable = true;}
		if(dis.nextFieldPresent()){
			setHeatIndex(dis.readDouble());
			heatIdxAvailable = true;}
		if(dis.nextFieldPresent()){
			setBarometricPressure(dis.readDouble());
			barometricPressureAvailable = true;}

		// Closes the bracket opened by startReadingObject once all nine optional fields have been
		// checked.
		dis.doneReadingObject();
		}

	public double getBarometricPressure() {
		return barometricPressure;
	}

	public int getConditionID() {
		return conditionId;
	}

	public double getDewPoint() {
		return dewPoint;
	}

	public double getHeatIndex() {
		return heatIndex;
	}

	public double getHumidity() {
		return humidity;
	}

	public double getTemperature() {
		return temperature;
	}

	public double getWindChill() {
		return windChill;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public boolean isBarometricPressureAvailable() {
		return barometricPressureAvailable;
	}

	public boolean isConditionIdAvailable() {
		return condIdAvailable;
	}

	public boolean isDewPointAvailable() {
		return dewPointAvailable;
	}

	public boolean isHeatIndexAvailable() {
		return heatIdxAvailable;
	}

	public boolean isHumidityAvailable() {
		return humidityAvailable;
	}

	public boolean isTemperatureAvailable() {
		return temperatureAvailable;
	}

	public boolean isWindChillAvailable() {
		return windChillAvailable;
	}

	public boolean isWindSpeedAvaible() {
		return windSpeedAvailable;
	}

	/**
	 * Setters only store the value; a value set here still reports unavailable unless deserialize
	 * also saw that field.
	 */
	public void setBarometricPressure(double barometricPressure) {
		this.barometricPressure = barometricPressure;
	}

	public void setConditionID(int conditionId) {
		this.conditionId = conditionId;
	}

	public void setDewPoint(double dewPoint) {
		this.dewPoint = dewPoint;
	}

	public void setHeatIndex(double heatIndex) {
		this.heatIndex = heatIndex;
	}

	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public void setWindChill(double windChill) {
		this.windChill = windChill;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}
	

}
