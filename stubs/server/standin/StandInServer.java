// Stand-in for the app's back-end server: the REST endpoint, accounts, tokens, social networks and messages.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvavex.mobile.exceptions.DuplicateUsernameException;
import com.welvavex.mobile.exceptions.InvalidAuthTokenException;
import com.welvavex.mobile.exceptions.InvalidCredentialsException;
import com.welvavex.mobile.exceptions.MissingParameterException;
import com.welvavex.mobile.exceptions.NotAuthorizedException;
import com.welvavex.mobile.exceptions.ParameterException;
import com.welvavex.mobile.exceptions.PasswordFormatException;
import com.welvavex.mobile.exceptions.RecordNotFoundException;
import com.welvavex.mobile.exceptions.RequestException;
import com.welvavex.mobile.exceptions.UsernameFormatException;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.PrivateMessage;
import com.welvavex.mobile.security.Encryptor;
import com.welvavex.org.bouncycastle.util.encoders.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement for the app's back end, on 127.0.0.1 at a free port. It answers
 * {@code /WebServices/Api/Rest/?method=...&format=binary} in the app's binary format, the map
 * tiles and, under {@code /youtube}, the video service. Data is kept in memory while it runs.
 * Callers point the app's {@code ConfigurationManager.serverUrl} setting at
 * {@code "127.0.0.1:" + port()}.
 */
public final class StandInServer {

	/** A fault answered as the app's error reply: the exception's class name and a message. */
	static final class Fault extends Exception {
		final Class<?> type;

		Fault(Class<?> type, String message) {
			super(message);
			this.type = type;
		}
	}

	private static final class Account {
		int id;
		String password;
		String units = "metric";
		double weight;
	}

	private static final class Note {
		int id;
		int date;
		String subject;
		String text;
	}

	private HttpServer http;
	private ExecutorService pool;
	private final Trips trips = new Trips();
	private final YouTube youtube = new YouTube();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> accountsByOwner = new HashMap<String, Account>();
	private final Map<String, String> ownerByToken = new HashMap<String, String>();
	private final Map<String, String> tokenByOwner = new HashMap<String, String>();
	private final Map<String, Set<String>> networks = new HashMap<String, Set<String>>();
	private final Map<String, Set<Integer>> readNotes = new HashMap<String, Set<Integer>>();
	private final Map<String, Set<Integer>> deletedNotes = new HashMap<String, Set<Integer>>();
	private final List<Note> notes = new ArrayList<Note>();
	private int nextAccountId = 1;

	private StandInServer() {
	}

	/** Starts a server on 127.0.0.1 at a free port. */
	public static StandInServer start() throws IOException {
		StandInServer server = new StandInServer();
		server.loadNotes();
		server.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		});
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/WebServices/Api/Rest/", server::rest);
		server.http.createContext("/youtube/", server.youtube::handle);
		server.http.setExecutor(server.pool);
		// started from a daemon thread, whose state the dispatcher thread takes, so that a server
		// left running does not keep the JVM alive
		Thread starter = new Thread(server.http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void rest(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] reply;
		try {
			Map<String, String> p = query(exchange.getRequestURI().getRawQuery(), true);
			String encrypted = p.get("encryptedData");
			if (encrypted != null) {
				p.putAll(query(decrypt(encrypted), true));
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			String method = need(p, "method");
			if ("Mapping.GetTile".equals(method)) {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				reply = Images.tile(p.get("MapType"));
			} else {
				synchronized (this) {
					reply = call(method, p, body);
				}
			}
		} catch (Exception e) {
			Fault fault = e instanceof Fault ? (Fault) e : new Fault(RequestException.class, e.toString());
			status = 500;
			exchange.getResponseHeaders().set("X-WelvavexException", "1");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(fault.type.getSimpleName());
			out.writeUTF(String.valueOf(fault.getMessage()));
			reply = bytes.toByteArray();
		}
		send(exchange, status, reply);
	}

	static void send(HttpExchange exchange, int status, byte[] reply) throws IOException {
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private byte[] call(String method, Map<String, String> p, byte[] body) throws Exception {
		switch (method) {
		case "Account.GetTimestamp":
			return Wire.object(Serialization.TYPE_UNKNOWN, now());
		case "Account.GetAnonymousAuthToken":
			Map<String, String> device = query(decrypt(need(p, "encryptedDeviceInfo")), false);
			return Wire.object(Serialization.TYPE_UNKNOWN, token("d:" + need(device, "hardwareID")));
		case "Account.Login":
			return login(p, false);
		case "Account.Register":
			return login(p, true);
		default:
			break;
		}
		String owner = ownerByToken.get(p.get("authToken"));
		if (owner == null) {
			throw new Fault(InvalidAuthTokenException.class, "Unknown auth token");
		}
		switch (method) {
		case "Account.Update":
			Account account = accountsByOwner.get(owner);
			if (account == null) {
				throw new Fault(NotAuthorizedException.class, "Not logged in");
			}
			account.weight = p.containsKey("weight") ? weight(p.get("weight")) : account.weight;
			account.units = p.getOrDefault("units", account.units);
			return new byte[0];
		case "Trip.SynchronizedSave":
			return trips.save(owner, userId(owner), body);
		case "Trip.Delete":
			trips.delete(owner, integer(p, "tripID"));
			return new byte[0];
		case "Trip.GetTrip":
			return trips.get(owner, integer(p, "tripID"));
		case "Trip.GetTripList":
			return trips.list(owner, p.get("tripIDList"));
		case "Trip.GetTripListIDsAndRevisionNumber":
			return trips.ids(owner);
		case "Trip.Share":
			trips.share(owner, integer(p, "tripID"), Boolean.parseBoolean(need(p, "share")), p.get("publishTo"));
			return new byte[0];
		case "Trip.AddMedia":
			return trips.addMedia(owner, p, body);
		case "Trip.AddPoi":
			return trips.addPoi(owner, p);
		case "Trip.getMedia":
			return trips.media(owner, integer(p, "mediaID"), p.get("size"));
		case "Search.FindTrips":
			return trips.find(p);
		case "Mapping.ForwardGeocode":
			return Earth.forward(need(p, "freeFormAddress"));
		case "Mapping.ReverseGeocode":
			return Earth.reverse(number(p, "latitude"), number(p, "longitude"));
		case "Weather.GetCurrentByLatLon":
			return Earth.current(number(p, "latitude"), number(p, "longitude"), System.currentTimeMillis());
		case "Weather.GetForecastByLatLon":
			return Earth.forecast(number(p, "latitude"), number(p, "longitude"), System.currentTimeMillis());
		case "SocialNetworking.ConnectFacebookUser":
			need(p, "facebookUserId");
			return connect(owner, "Facebook", true);
		case "SocialNetworking.ConnectTwitterUser":
			need(p, "twitterUsername");
			need(p, "twitterPassword");
			return connect(owner, "Twitter", true);
		case "SocialNetworking.DisconnectFromNetwork":
			String network = need(p, "network");
			if (!network.equals("Facebook") && !network.equals("Twitter")) {
				throw new Fault(ParameterException.class, "Unknown network " + network);
			}
			return connect(owner, network, false);
		case "SocialNetworking.GetConnectedNetworks":
			Set<String> names = state(networks, owner);
			return Wire.object(Serialization.TYPE_UNKNOWN, names.isEmpty() ? null : (Object) names.toArray(new String[0]));
		case "Messaging.GetMessageList":
			return messages(owner, p);
		case "Messaging.GetMessage":
			Note note = note(owner, integer(p, "messageID"));
			if (Boolean.parseBoolean(p.get("autoMarkAsRead"))) {
				state(readNotes, owner).add(note.id);
			}
			return message(owner, note, true).serialize();
		case "Messaging.DeleteMessage":
			state(deletedNotes, owner).add(note(owner, integer(p, "messageID")).id);
			return new byte[0];
		case "Messaging.MarkAsRead":
			state(readNotes, owner).add(note(owner, integer(p, "messageID")).id);
			return new byte[0];
		default:
			throw new Fault(RequestException.class, "Unknown method " + method);
		}
	}

	/**
	 * Account.Login and Account.Register. Both answer a token for the account; logging in from a
	 * device hands the account the trips that device saved anonymously.
	 */
	private byte[] login(Map<String, String> p, boolean register) throws Fault, IOException {
		String name = p.get("username");
		String password = p.get("password");
		Account account = name == null ? null : accounts.get(name.toLowerCase());
		if (register) {
			if (name == null || name.trim().length() == 0) {
				throw new Fault(UsernameFormatException.class, "Empty username");
			}
			if (password == null || password.length() == 0) {
				throw new Fault(PasswordFormatException.class, "Empty password");
			}
			if (account != null) {
				throw new Fault(DuplicateUsernameException.class, "Username taken: " + name);
			}
			account = new Account();
			account.id = nextAccountId++;
			account.password = password;
			account.weight = weight(p.get("weight"));
			account.units = p.getOrDefault("units", account.units);
			accounts.put(name.toLowerCase(), account);
			accountsByOwner.put("u:" + account.id, account);
		} else if (account == null || !account.password.equals(password)) {
			throw new Fault(InvalidCredentialsException.class, "Wrong username or password");
		}
		String owner = "u:" + account.id;
		String hardwareID = p.get("hardwareID");
		if (hardwareID != null) {
			trips.adopt("d:" + hardwareID, owner, account.id);
		}
		if (register) {
			return Wire.object(Serialization.TYPE_UNKNOWN, token(owner), account.id);
		}
		return Wire.object(Serialization.TYPE_UNKNOWN, token(owner),
				account.weight > 0 ? Serialization.serializeWeight(account.weight) : null, account.units, account.id);
	}

	/** One token per device or account, valid while the server runs. */
	private String token(String owner) {
		String token = tokenByOwner.get(owner);
		if (token == null) {
			token = UUID.randomUUID().toString();
			tokenByOwner.put(owner, token);
			ownerByToken.put(token, owner);
		}
		return token;
	}

	private int userId(String owner) {
		Account account = accountsByOwner.get(owner);
		return account == null ? -1 : account.id;
	}

	private byte[] connect(String owner, String network, boolean connect) {
		if (connect) {
			state(networks, owner).add(network);
		} else {
			state(networks, owner).remove(network);
		}
		return new byte[0];
	}

	private static <T> Set<T> state(Map<String, Set<T>> map, String owner) {
		Set<T> set = map.get(owner);
		if (set == null) {
			set = new HashSet<T>();
			map.put(owner, set);
		}
		return set;
	}

	/** The system messages of the data file, dated at or after {@code date}, headers only. */
	private byte[] messages(String owner, Map<String, String> p) throws Fault, IOException {
		int since = p.containsKey("date") ? seconds(p.get("date")) : 0;
		boolean unreadOnly = Boolean.parseBoolean(p.get("unreadOnly"));
		Vector<PrivateMessage> list = new Vector<PrivateMessage>();
		for (Note note : notes) {
			if (note.date >= since && !state(deletedNotes, owner).contains(note.id)
					&& !(unreadOnly && state(readNotes, owner).contains(note.id))) {
				list.add(message(owner, note, false));
			}
		}
		return PrivateMessage.serializeMessageList(list);
	}

	private Note note(String owner, int id) throws Fault {
		for (Note note : notes) {
			if (note.id == id && !state(deletedNotes, owner).contains(id)) {
				return note;
			}
		}
		throw new Fault(RecordNotFoundException.class, "No message " + id);
	}

	private PrivateMessage message(String owner, Note note, boolean withText) {
		PrivateMessage message = new PrivateMessage();
		message.setMessageID(note.id);
		message.setDate(note.date);
		message.setReadStatus(state(readNotes, owner).contains(note.id));
		message.setSubject(note.subject);
		message.setMessageText(withText ? note.text : null);
		return message;
	}

	/** messages.txt: id|date|subject|text, one message a line. */
	private void loadNotes() throws IOException {
		for (String[] row : data("messages.txt")) {
			Note note = new Note();
			note.id = Integer.parseInt(row[0]);
			note.date = (int) Instant.parse(row[1]).getEpochSecond();
			note.subject = row[2];
			note.text = row[3];
			notes.add(note);
		}
	}

	/** The rows of a data file beside these classes; lines starting with # are comments. */
	static List<String[]> data(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream(name), StandardCharsets.UTF_8));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.length() > 0 && !line.startsWith("#")) {
					rows.add(line.split("\\|"));
				}
			}
		} finally {
			in.close();
		}
		return rows;
	}

	/** The query inside an encrypted parameter, as the app's Encryptor made it. */
	private static String decrypt(String base64) throws Fault {
		try {
			return new Encryptor().decryptString(Base64.decode(base64));
		} catch (Exception e) {
			throw new Fault(ParameterException.class, "Cannot decrypt: " + e);
		}
	}

	/** Parses k=v pairs joined by &amp;, URL-decoding them or taking them as they are. */
	static Map<String, String> query(String query, boolean decode) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String key = pair.substring(0, eq);
					String value = pair.substring(eq + 1);
					if (decode) {
						key = URLDecoder.decode(key, StandardCharsets.UTF_8);
						value = URLDecoder.decode(value, StandardCharsets.UTF_8);
					}
					map.put(key, value);
				}
			}
		}
		return map;
	}

	static String need(Map<String, String> p, String key) throws Fault {
		String value = p.get(key);
		if (value == null || value.length() == 0) {
			throw new Fault(MissingParameterException.class, "Missing " + key);
		}
		return value;
	}

	static int integer(Map<String, String> p, String key) throws Fault {
		try {
			return Integer.parseInt(need(p, key).trim());
		} catch (NumberFormatException e) {
			throw new Fault(ParameterException.class, key + " is not a number");
		}
	}

	static double number(Map<String, String> p, String key) throws Fault {
		try {
			return Double.parseDouble(need(p, key).trim());
		} catch (NumberFormatException e) {
			throw new Fault(ParameterException.class, key + " is not a number");
		}
	}

	/** A weight in kg as the app sends it; none or unreadable is 0. */
	private static double weight(String value) {
		try {
			return value == null ? 0 : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int now() {
		return Serialization.serializeTime(System.currentTimeMillis());
	}

	/** A date parameter, yyyy-MM-ddTHH:mm:ss in UTC with or without the Z. */
	static int seconds(String date) throws Fault {
		try {
			return (int) LocalDateTime.parse(date.endsWith("Z") ? date.substring(0, date.length() - 1) : date)
					.toEpochSecond(ZoneOffset.UTC);
		} catch (RuntimeException e) {
			throw new Fault(ParameterException.class, "Bad date " + date);
		}
	}
}
