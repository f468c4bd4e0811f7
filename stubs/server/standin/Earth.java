// Stand-in for the app's back-end server: geocoding over places.txt and weather computed from position and date.
package standin;

import com.welvavex.mobile.network.Serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Random;

/**
 * Places come from places.txt beside this class. Weather is a model, not a forecast: the mean
 * temperature falls with latitude and follows the season of the hemisphere, the day warms and
 * cools around it, and the sky, wind and humidity are drawn from a generator seeded by place
 * and day, so that a place keeps its weather through the day.
 */
final class Earth {

	/** locality|adminDistrict|latitude|longitude|timeZone */
	private static final List<String[]> PLACES;

	static {
		try {
			PLACES = StandInServer.data("places.txt");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A place found by reverse geocoding lies this close. */
	private static final double NEAR = 50000;

	private static final String[] WIND = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW",
			"WSW", "W", "WNW", "NW", "NNW" };

	/** Condition ids of the app's weather_condition array, from clear to stormy, by day and night. */
	private static final int[] DAY = { 32, 34, 30, 28, 26, 11, 4 };
	private static final int[] NIGHT = { 31, 33, 29, 27, 26, 11, 4 };
	private static final int SNOW = 16;

	private Earth() {
	}

	/** Mapping.ForwardGeocode: the places whose name and district hold every word asked. */
	static byte[] forward(String address) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] words = address.toLowerCase().split("[\\s,]+");
		for (String[] place : PLACES) {
			String name = (place[0] + " " + place[1]).toLowerCase();
			boolean match = true;
			for (String word : words) {
				match &= name.contains(word);
			}
			if (match) {
				out.write(location(place));
			}
		}
		return out.toByteArray();
	}

	/** Mapping.ReverseGeocode: the nearest place, or the bare position when none is near. */
	static byte[] reverse(double lat, double lon) throws IOException {
		String[] nearest = null;
		double best = NEAR;
		for (String[] place : PLACES) {
			double d = metres(lat, lon, Double.parseDouble(place[2]), Double.parseDouble(place[3]));
			if (d <= best) {
				best = d;
				nearest = place;
			}
		}
		return location(nearest != null ? nearest
				: new String[] { "", "", Double.toString(lat), Double.toString(lon), "UTC" });
	}

	private static byte[] location(String[] place) throws IOException {
		return Wire.object(Serialization.TYPE_LOCATION, null, place[0], null, place[1], null, null,
				Double.parseDouble(place[2]), Double.parseDouble(place[3]), place[4]);
	}

	/** Weather.GetCurrentByLatLon at the given time, in °C, km/h, % and hPa. */
	static byte[] current(double lat, double lon, long millis) throws IOException {
		double solarHours = millis / 3600000.0 + lon / 15;
		LocalDate day = LocalDate.ofEpochDay((long) Math.floor(solarHours / 24));
		double hour = solarHours - day.toEpochDay() * 24;
		Random random = random(lat, lon, day);
		double mean = mean(lat, day);
		double temperature = mean + 5 * Math.cos(2 * Math.PI * (hour - 15) / 24);
		boolean night = hour < 6 || hour >= 20;
		int condition = condition(random, mean, night ? NIGHT : DAY);
		double humidity = 35 + random.nextInt(55);
		double wind = random.nextInt(30);
		String direction = WIND[random.nextInt(WIND.length)];
		double pressure = 995 + random.nextInt(35);
		double dewPoint = dewPoint(temperature, humidity);
		double windChill = temperature <= 10 && wind > 4.8
				? 13.12 + 0.6215 * temperature - 11.37 * Math.pow(wind, 0.16)
						+ 0.3965 * temperature * Math.pow(wind, 0.16)
				: temperature;
		// humidex
		double heatIndex = temperature < 20 ? temperature
				: temperature + 0.5555 * (6.11 * Math.exp(5417.753 * (1 / 273.16 - 1 / (273.15 + dewPoint))) - 10);
		return Wire.object(Serialization.TYPE_CURRENT_WEATHER, round(temperature), direction, wind, humidity,
				condition, round(windChill), round(dewPoint), round(heatIndex), pressure);
	}

	/** Weather.GetForecastByLatLon: today and the next four days. */
	static byte[] forecast(double lat, double lon, long millis) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LocalDate today = LocalDate.ofEpochDay((long) Math.floor((millis / 3600000.0 + lon / 15) / 24));
		for (int i = 0; i < 5; i++) {
			LocalDate day = today.plusDays(i);
			double mean = mean(lat, day);
			int condition = condition(random(lat, lon, day), mean, DAY);
			// java.util.Calendar numbering, Sunday 1, as short_day_of_the_week is indexed
			int dayOfWeek = day.getDayOfWeek().getValue() % 7 + 1;
			out.write(Wire.object(Serialization.TYPE_WEATHER_FORECAST, round(mean - 5), round(mean + 5), condition,
					dayOfWeek));
		}
		return out.toByteArray();
	}

	/** Mean temperature of a day: warm at the equator, and warmest in July north, January south. */
	private static double mean(double lat, LocalDate day) {
		double season = Math.cos(2 * Math.PI * (day.getDayOfYear() - 196) / 365.25);
		return -10 + 37 * Math.cos(Math.toRadians(lat)) + 0.22 * lat * season;
	}

	private static Random random(double lat, double lon, LocalDate day) {
		return new Random(Math.round(lat * 10) * 7919 + Math.round(lon * 10) * 104729 + day.toEpochDay());
	}

	/** Draws the sky, snow instead of rain below freezing. */
	private static int condition(Random random, double mean, int[] sky) {
		int i = random.nextInt(sky.length);
		return i >= 5 && mean < 0 ? SNOW : sky[i];
	}

	private static double dewPoint(double temperature, double humidity) {
		double g = Math.log(humidity / 100) + 17.62 * temperature / (243.12 + temperature);
		return 243.12 * g / (17.62 - g);
	}

	private static double round(double value) {
		return Math.round(value * 10) / 10.0;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
