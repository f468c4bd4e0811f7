// Stand-in for the app's back-end server: trip storage, sync, media and search.
package standin;

import com.welvavex.mobile.exceptions.MediaToPoiException;
import com.welvavex.mobile.exceptions.MissingParameterException;
import com.welvavex.mobile.exceptions.NotAuthorizedException;
import com.welvavex.mobile.exceptions.ParameterException;
import com.welvavex.mobile.exceptions.RecordNotFoundException;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.Flags;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Fault;

/**
 * The trips of every device and account, with their tracks, positions, POIs and media. An
 * upload changes the fields it sends; a negative child id deletes that child, and a track sent
 * with positions gets those positions in place of its old ones. Revisions count the changes
 * the app counts: SynchronizedSave, AddMedia, AddPoi and Share.
 */
final class Trips {

	private final Map<Integer, Wire> trips = new LinkedHashMap<Integer, Wire>();
	private final Map<Integer, Wire> media = new HashMap<Integer, Wire>();
	private final Map<Integer, Wire> mediaTrip = new HashMap<Integer, Wire>();
	/** Ids for trips, tracks, POIs and media. */
	private int nextId = 1;

	/** Trip.SynchronizedSave: stores the posted trip and answers all of it with its ids. */
	byte[] save(String owner, int userId, byte[] body) throws Fault, IOException {
		ObjectInputStream in = new ObjectInputStream(new PositionalInputStream(body));
		if (in.read() != Serialization.TYPE_TRIP) {
			throw new Fault(ParameterException.class, "No trip posted");
		}
		Wire sent = Wire.read(in, Serialization.TYPE_TRIP);
		Wire trip;
		if (sent.i(1, -1) > 0) {
			trip = own(owner, sent.i(1, -1));
			trip.merge(sent);
		} else {
			trip = sent;
			trip.f[1] = nextId++;
			trip.owner = owner;
			trips.put((Integer) trip.f[1], trip);
		}
		if (userId > 0) {
			trip.f[19] = userId;
		}
		Wire track = null;
		Wire poi = null;
		boolean newPositions = false;
		for (int type = in.read(); type != -1; type = in.read()) {
			if (Wire.schema(type) == null) {
				in.skipBytes(in.readInt());
				continue;
			}
			Wire w = Wire.read(in, (byte) type);
			if (type == Serialization.TYPE_TRACK) {
				track = child(trip, w, 5);
				newPositions = true;
			} else if (type == Serialization.TYPE_POINT && track != null) {
				if (newPositions) {
					track.kids.clear();
					newPositions = false;
				}
				track.kids.add(w);
			} else if (type == Serialization.TYPE_POINT_OF_INTEREST) {
				poi = child(trip, w, 0);
			} else if (type == Serialization.TYPE_MEDIA && poi != null) {
				// a POI holds one media; the app reads no file name from the server
				w.f[6] = null;
				if (w.f[0] == null) {
					poi.kids.clear();
				}
				Wire m = child(poi, w, 0);
				if (m != null) {
					media.put((Integer) m.f[0], m);
					mediaTrip.put((Integer) m.f[0], trip);
				}
			}
		}
		trip.revision++;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		trip.write(out, true);
		return out.toByteArray();
	}

	/** Adds, updates or (by a negative id) deletes the child that the id in field idField names. */
	private Wire child(Wire parent, Wire sent, int idField) {
		int id = sent.i(idField, 0);
		Wire kid = null;
		for (Wire k : parent.kids) {
			if (k.type == sent.type && k.i(idField, 0) == Math.abs(id)) {
				kid = k;
			}
		}
		if (id < 0) {
			parent.kids.remove(kid);
			return null;
		}
		if (kid != null) {
			kid.merge(sent);
			return kid;
		}
		sent.f[idField] = nextId++;
		parent.kids.add(sent);
		return sent;
	}

	void delete(String owner, int id) throws Fault {
		Wire trip = trips.get(id);
		if (trip != null) {
			own(owner, id);
			trips.remove(id);
			mediaTrip.values().removeIf(t -> t == trip);
			media.keySet().retainAll(mediaTrip.keySet());
		}
	}

	byte[] get(String owner, int id) throws Fault, IOException {
		Wire trip = trips.get(id);
		if (trip == null) {
			throw new Fault(RecordNotFoundException.class, "No trip " + id);
		}
		visible(owner, trip);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		trip.write(out, true);
		return out.toByteArray();
	}

	/** Trip.GetTripList: the listed trips, or all of the caller's, metadata only. */
	byte[] list(String owner, String idList) throws Fault, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (idList == null) {
			for (Wire trip : trips.values()) {
				if (trip.owner.equals(owner)) {
					trip.write(out, false);
				}
			}
		} else {
			for (String id : idList.split(",")) {
				Wire trip = trips.get(number(id.trim()).intValue());
				if (trip != null) {
					visible(owner, trip);
					trip.write(out, false);
				}
			}
		}
		return out.toByteArray();
	}

	byte[] ids(String owner) throws IOException {
		List<Wire> own = new ArrayList<Wire>();
		for (Wire trip : trips.values()) {
			if (trip.owner.equals(owner)) {
				own.add(trip);
			}
		}
		int[] pairs = new int[own.size() * 2];
		for (int i = 0; i < own.size(); i++) {
			pairs[2 * i] = own.get(i).i(1, -1);
			pairs[2 * i + 1] = own.get(i).revision;
		}
		return Wire.object(Serialization.TYPE_IDPAIR, pairs);
	}

	/** Trip.Share: public on the web or not, and posted to the networks named. */
	void share(String owner, int id, boolean share, String publishTo) throws Fault {
		Wire trip = own(owner, id);
		Flags flags = new Flags(trip.i(0, 0));
		flags.setFlag(Trip.FLAG_SHARE_NET, share);
		flags.setFlag(Trip.FLAG_SHARE_TRIP, share);
		if (publishTo != null && publishTo.contains("Twitter")) {
			flags.setFlag(Trip.FLAG_SHARE_TWITTER, false);
			flags.setFlag(Trip.FLAG_SHARED_TWITTER, true);
		}
		if (publishTo != null && publishTo.contains("Facebook")) {
			flags.setFlag(Trip.FLAG_SHARE_FB, false);
			flags.setFlag(Trip.FLAG_SHARED_FB, true);
		}
		trip.f[0] = flags.getIntegerValue();
		trip.revision++;
	}

	/** Trip.AddMedia: keeps the posted file until AddPoi places it. */
	byte[] addMedia(String owner, Map<String, String> p, byte[] body) throws Fault, IOException {
		Wire trip = own(owner, StandInServer.integer(p, "tripID"));
		String contentType = StandInServer.need(p, "contentType");
		String type = contentType.startsWith("image/") ? Media.TYPE_PHOTO
				: contentType.startsWith("audio/") ? Media.TYPE_AUDIO : Media.TYPE_VIDEO;
		int time = p.containsKey("timestamp") ? StandInServer.seconds(p.get("timestamp")) : StandInServer.now();
		Wire m = new Wire(Serialization.TYPE_MEDIA, new Object[] { nextId++, p.get("author"), type, contentType,
				p.get("copyright"), time, null, body.length,
				contentType.equals("video/youtube") ? new String(body, StandardCharsets.UTF_8) : null });
		m.data = body;
		media.put((Integer) m.f[0], m);
		mediaTrip.put((Integer) m.f[0], trip);
		trip.revision++;
		return Wire.object(Serialization.TYPE_UNKNOWN, m.f[0]);
	}

	/** Trip.AddPoi: a new POI of the trip, with the media AddMedia took if one is named. */
	byte[] addPoi(String owner, Map<String, String> p) throws Fault, IOException {
		Wire trip = own(owner, StandInServer.integer(p, "tripID"));
		Wire m = null;
		if (p.containsKey("mediaId")) {
			m = media.get(StandInServer.integer(p, "mediaId"));
			if (m == null || mediaTrip.get(m.f[0]) != trip) {
				throw new Fault(MediaToPoiException.class, "Media " + p.get("mediaId") + " is not of this trip");
			}
		}
		Wire poi = new Wire(Serialization.TYPE_POINT_OF_INTEREST, new Object[] { nextId++,
				m != null ? m.f[5] : StandInServer.now(),
				Serialization.serializeCoordinate(StandInServer.number(p, "latitude")),
				Serialization.serializeCoordinate(StandInServer.number(p, "longitude")),
				Serialization.serializeDistance(StandInServer.number(p, "altitude")),
				StandInServer.integer(p, "poiOrder"), text(p.get("name")), text(p.get("description")), m != null,
				null, p.get("pointOfInterestType") });
		if (m != null) {
			poi.kids.add(m);
		}
		trip.kids.add(poi);
		trip.revision++;
		return Wire.object(Serialization.TYPE_UNKNOWN, poi.f[0]);
	}

	/** Trip.getMedia: the file, a photo scaled to fit when size is SizeWxH. */
	byte[] media(String owner, int id, String size) throws Fault, IOException {
		Wire m = media.get(id);
		if (m == null) {
			throw new Fault(RecordNotFoundException.class, "No media " + id);
		}
		visible(owner, mediaTrip.get(id));
		if (size != null && size.matches("Size\\d+x\\d+") && String.valueOf(m.f[3]).startsWith("image/")) {
			String[] wh = size.substring(4).split("x");
			return Images.scale(m.data, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
		}
		return m.data;
	}

	/** Search.FindTrips over the trips shared on the web, newest first, one page of metadata. */
	byte[] find(Map<String, String> p) throws Fault, IOException {
		String[] words = p.getOrDefault("query", "").trim().toLowerCase().split("\\s+");
		Set<Integer> activities = new HashSet<Integer>();
		for (String id : p.getOrDefault("activities", "").split(",")) {
			if (id.trim().length() > 0) {
				activities.add(number(id.trim()).intValue());
			}
		}
		Double minDistance = optional(p, "minDistanceOfTrip");
		Double maxDistance = optional(p, "maxDistanceOfTrip");
		Double minDuration = optional(p, "minDurationOfTrip");
		Double maxDuration = optional(p, "maxDurationOfTrip");
		Double minDifficulty = optional(p, "minDifficultyOfTrip");
		Double maxDifficulty = optional(p, "maxDifficultyOfTrip");
		Double maxFromMe = optional(p, "maxDistanceFromMe");
		double[] me = null;
		if (maxFromMe != null) {
			Double lat = optional(p, "currentLatitude");
			Double lon = optional(p, "currentLongitude");
			if (lat == null || lon == null) {
				throw new Fault(MissingParameterException.class, "Missing currentLatitude or currentLongitude");
			}
			me = new double[] { lat, lon };
		}
		List<Wire> hits = new ArrayList<Wire>();
		for (Wire trip : trips.values()) {
			String text = (trip.f[3] + " " + trip.f[4] + " " + trip.f[14] + " " + trip.f[16]).toLowerCase();
			boolean match = new Flags(trip.i(0, 0)).getFlag(Trip.FLAG_SHARE_NET);
			for (String word : words) {
				match &= text.contains(word);
			}
			double distance = trip.i(6, 0) / 10.0;
			int duration = trip.i(8, 0);
			int difficulty = difficulty(distance, trip.i(11, 0) / 10.0);
			double[] start = start(trip);
			if (match && (activities.isEmpty() || activities.contains(trip.i(5, 26)))
					&& within(distance, minDistance, maxDistance) && within(duration, minDuration, maxDuration)
					&& within(difficulty, minDifficulty, maxDifficulty)
					&& (me == null || start != null && Earth.metres(me[0], me[1], start[0], start[1]) <= maxFromMe)) {
				hits.add(trip);
			}
		}
		hits.sort((a, b) -> b.i(2, 0) - a.i(2, 0));
		int offset = p.containsKey("offset") ? StandInServer.integer(p, "offset") : 0;
		int pageSize = p.containsKey("pageSize") ? StandInServer.integer(p, "pageSize") : 25;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Wire.object(Serialization.TYPE_UNKNOWN, hits.size()));
		for (int i = Math.max(offset, 0); i < hits.size() && i < offset + pageSize; i++) {
			hits.get(i).write(out, false);
		}
		return out.toByteArray();
	}

	/** On a login from a device, the trips that device saved anonymously pass to the account. */
	void adopt(String device, String owner, int userId) {
		for (Wire trip : trips.values()) {
			if (trip.owner.equals(device)) {
				trip.owner = owner;
				trip.f[19] = userId;
			}
		}
	}

	private Wire own(String owner, int id) throws Fault {
		Wire trip = trips.get(id);
		if (trip == null) {
			throw new Fault(RecordNotFoundException.class, "No trip " + id);
		}
		if (!trip.owner.equals(owner)) {
			throw new Fault(NotAuthorizedException.class, "Trip " + id + " is not yours");
		}
		return trip;
	}

	private static void visible(String owner, Wire trip) throws Fault {
		if (!trip.owner.equals(owner) && !new Flags(trip.i(0, 0)).getFlag(Trip.FLAG_SHARE_NET)) {
			throw new Fault(NotAuthorizedException.class, "Trip " + trip.f[1] + " is not shared");
		}
	}

	/** 1 easy, 2 moderate, 3 hard, from metres and metres climbed. */
	private static int difficulty(double distance, double gain) {
		if (distance > 15000 || gain > 500) {
			return 3;
		}
		return distance < 5000 && gain < 100 ? 1 : 2;
	}

	/** The trailhead, else the first position recorded; null without either. */
	private static double[] start(Wire trip) {
		if (trip.f[17] != null && trip.f[18] != null) {
			return new double[] { Serialization.deserializeCoordinate(trip.i(17, 0)),
					Serialization.deserializeCoordinate(trip.i(18, 0)) };
		}
		for (Wire track : trip.kids) {
			for (Wire point : track.kids) {
				if (point.type == Serialization.TYPE_POINT && point.f[2] != null && point.f[3] != null) {
					return new double[] { Serialization.deserializeCoordinate(point.i(2, 0)),
							Serialization.deserializeCoordinate(point.i(3, 0)) };
				}
			}
		}
		return null;
	}

	private static boolean within(double value, Double min, Double max) {
		return (min == null || value >= min) && (max == null || value <= max);
	}

	/** An optional number; empty counts as absent. */
	private static Double optional(Map<String, String> p, String key) throws Fault {
		String value = p.get(key);
		return value == null || value.trim().length() == 0 ? null : number(value.trim());
	}

	private static Double number(String value) throws Fault {
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			throw new Fault(ParameterException.class, value + " is not a number");
		}
	}

	/** The app sends "null" for a POI without name or description. */
	private static String text(String value) {
		return "null".equals(value) ? null : value;
	}
}
