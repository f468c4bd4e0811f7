/*
 * Models one day's forecast and decodes a byte stream of type-tagged objects into a list of them.
 * deserializeWeatherForecast peeks at each type marker: -1 ends the loop, a forecast marker is
 * consumed and its body read by deserialize, and any other object is skipped whole. deserialize
 * fills seven optional fields in a fixed order. Unlike CurrentWeather there are no availability
 * flags, so absent fields simply stay 0.
 */
package com.welvavex.outdoors.gpsapp.weather;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.IOException;
import java.util.Vector;

public class WeatherForecast {
	int conditionID;
	int dayOfWeekID;
	double high;
	double low;
	int moonPhaseID;
	int sunrise;
	int sunset;
	
	/**
	 * Returns null for null input, otherwise a Vector of the forecasts in stream order, which may
	 * be empty.
	 */
	public static Vector deserializeWeatherForecast(byte[] data) {
		PositionalInputStream byteis = null;
		ObjectInputStream dis = null;
		Vector list = null;
		
		if (data != null) {
			try {
				byteis = new PositionalInputStream(data);
				dis = new ObjectInputStream(byteis);
				
				list = new Vector();
				WeatherForecast forecast;
				
				boolean peekedEOF = false;
				// The loop stops only when peek reports -1 or when an IOException from peek or
				// skipObject reaches the outer catch. In that case the records decoded so far are
				// still returned.
				while (!peekedEOF) {
					switch (dis.peek()) {
					case -1:
						peekedEOF = true;
						break;
					// 13 identifies a weather forecast object
					case Serialization.TYPE_WEATHER_FORECAST:
						forecast = new WeatherForecast();
						try {
							// Consumes the type marker that peek only looked at, so deserialize
							// starts at the object body.
							dis.read();
							forecast.deserialize(dis);
							list.addElement(forecast);
						} catch (IOException e) {
							Debug.debugWrite("PM:: IO exception deserializing forecast: " + e);
						}
						break;
					default:
						// Skipping unknown object types whole lets other records sit between
						// forecasts without stopping the loop.
						dis.skipObject();
					}
				}
			} catch (IOException e) {
				Debug.debugWrite("PM:: IO exception deserializing forecast list: " + e);
			} finally {
				try {
					dis.close();
				} catch (Exception exc) {}
				try {
					byteis.close();
				} catch (Exception exc) {}
			}
		}
		
		return list;
	}
	
	/**
	 * Field order is low, high, condition, day of week, sunrise, sunset, moon phase. Low comes
	 * before high, so swapping these reads would invert the temperatures.
	 */
	public void deserialize(ObjectInputStream dis) throws IOException {
		dis.startReadingObject();
		if(dis.nextFieldPresent()){
			setLow(dis.readDouble());}
		if(dis.nextFieldPresent()){
			setHigh(dis.readDouble());}
		if(dis.nextFieldPresent()){
			setConditionID(dis.readInt());}
		if(dis.nextFieldPresent()){
			setDayOfWeekID(dis.readInt());}
		if(dis.nextFieldPresent()){
			setSunrise(dis.readInt());}
		if(dis.nextFieldPresent()){
			setSunset(dis.readInt());}
		if(dis.nextFieldPresent()){
			setMoonPhaseID(dis.readInt());}
		dis.doneReadingObject();
	}

	public int getConditionID() {
		return conditionID;
	}

	public int getDayOfWeekID() {
		return dayOfWeekID;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public int getMoonPhaseID() {
		return moonPhaseID;
	}

	public int getSunrise() {
		return sunrise;
	}

	public int getSunset() {
		return sunset;
	}

	public void setConditionID(int conditionID) {
		this.conditionID = conditionID;
	}

	public void setDayOfWeekID(int dayOfWeekID) {
		this.dayOfWeekID = dayOfWeekID;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public void setMoonPhaseID(int moonPhaseID) {
		this.moonPhaseID = moonPhaseID;
	}

	public void setSunrise(int sunrise) {
		this.sunrise = sunrise;
	}

	public void setSunset(int sunset) {
		this.sunset = sunset;
	}
	
	
}
