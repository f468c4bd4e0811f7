// Stand-in for the app's back-end server: the binary objects it reads and writes.
package standin;

import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One object of the app's wire format kept by its fields, so that an upload that sends only some
 * fields changes only those. The envelope, presence flags and skipping are the project's own
 * ObjectInputStream and ObjectOutputStream; the field types per object follow the dao readers
 * (Trip, Track, GpsPosition, PointOfInterest, Media).
 */
final class Wire {

	/** Field types by index: i int, S UTF, b byte, z boolean. */
	static final String TRIP = "iiiSSiiiiiiiiiSiSiiiS";
	static final String TRACK = "SSiiiii";
	static final String POINT = "biiiiiSS";
	static final String POI = "iiiiiiSSziS";
	static final String MEDIA = "iSSSSiSiS";

	final byte type;
	final Object[] f;
	/** Positions of a track, tracks and POIs of a trip, the media of a POI. */
	final List<Wire> kids = new ArrayList<Wire>();
	/** Media content. */
	byte[] data;
	/** Trip owner key and revision. */
	String owner;
	int revision;

	Wire(byte type, Object[] f) {
		this.type = type;
		this.f = f;
	}

	static String schema(int type) {
		switch (type) {
		case Serialization.TYPE_TRIP: return TRIP;
		case Serialization.TYPE_TRACK: return TRACK;
		case Serialization.TYPE_POINT: return POINT;
		case Serialization.TYPE_POINT_OF_INTEREST: return POI;
		case Serialization.TYPE_MEDIA: return MEDIA;
		default: return null;
		}
	}

	/** Reads the object whose type byte the caller has consumed; absent fields stay null. */
	static Wire read(ObjectInputStream in, byte type) throws IOException {
		String schema = schema(type);
		Object[] f = new Object[schema.length()];
		in.startReadingObject();
		for (int i = 0; i < f.length; i++) {
			if (in.nextFieldPresent()) {
				switch (schema.charAt(i)) {
				case 'i': f[i] = in.readInt(); break;
				case 'S': f[i] = in.readUTF(); break;
				case 'b': f[i] = in.readByte(); break;
				default: f[i] = in.readBoolean(); break;
				}
			}
		}
		in.doneReadingObject();
		return new Wire(type, f);
	}

	/** Copies the fields that the other object holds. */
	void merge(Wire other) {
		for (int i = 0; i < f.length; i++) {
			if (other.f[i] != null) {
				f[i] = other.f[i];
			}
		}
	}

	int i(int index, int absent) {
		return f[index] == null ? absent : ((Integer) f[index]).intValue();
	}

	/** This object and, when deep, its children and theirs, in the order the trip readers take them. */
	void write(ByteArrayOutputStream out, boolean deep) throws IOException {
		out.write(object(type, f));
		if (deep) {
			for (Wire kid : kids) {
				kid.write(out, true);
			}
		}
	}

	/**
	 * One object: a null field is absent. A new ObjectOutputStream per object, as the dao writers
	 * do, because its flags carry on from one object to the next.
	 */
	static byte[] object(byte type, Object... fields) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream();
		DataOutputStream out = new DataOutputStream(oos);
		oos.startObject(type);
		for (Object v : fields) {
			oos.addField(v != null);
			if (v instanceof Integer) {
				out.writeInt((Integer) v);
			} else if (v instanceof String) {
				out.writeUTF((String) v);
			} else if (v instanceof Double) {
				out.writeDouble((Double) v);
			} else if (v instanceof Boolean) {
				out.writeBoolean((Boolean) v);
			} else if (v instanceof Byte) {
				out.writeByte((Byte) v);
			} else if (v instanceof int[]) {
				for (int n : (int[]) v) {
					out.writeInt(n);
				}
			} else if (v instanceof String[]) {
				for (String s : (String[]) v) {
					out.writeUTF(s);
				}
			}
		}
		out.flush();
		oos.endObject();
		return oos.toByteArray();
	}
}
