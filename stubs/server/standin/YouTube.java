// Stand-in for the app's back-end server: the video service under /youtube that AndroidYoutubeUploadHelper uses.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The GData calls the app makes: ClientLogin at /youtube/accounts/ClientLogin, and a media
 * upload to /youtube/feeds/api/users/NAME/uploads answered with the new entry, whose id ends in
 * "video:" and the video id. An account is made by its first login and keeps that password.
 */
final class YouTube {

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> accountByToken = new HashMap<String, String>();
	private final Map<String, byte[]> videos = new HashMap<String, byte[]>();

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		synchronized (this) {
			if (path.equals("/youtube/accounts/ClientLogin")) {
				Map<String, String> form = StandInServer.query(new String(body, StandardCharsets.UTF_8), true);
				String email = form.get("Email");
				String password = form.get("Passwd");
				if (email == null || email.length() == 0 || password == null || password.length() == 0
						|| passwords.containsKey(email) && !passwords.get(email).equals(password)) {
					text(exchange, 403, "Error=BadAuthentication\n");
					return;
				}
				passwords.put(email, password);
				String token = UUID.randomUUID().toString();
				accountByToken.put(token, email);
				text(exchange, 200, "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
			} else if (path.matches("/youtube/feeds/api/users/[^/]+/uploads")) {
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				if (auth == null || !accountByToken.containsKey(auth.substring(auth.indexOf('=') + 1))) {
					text(exchange, 401, "Token invalid");
					return;
				}
				String id = Integer.toString(videos.size() + 1);
				videos.put(id, media(exchange.getRequestHeaders().getFirst("Content-Type"), body));
				exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
				StandInServer.send(exchange, 201, ("<?xml version='1.0' encoding='UTF-8'?>"
						+ "<entry xmlns='http://www.w3.org/2005/Atom'><id>tag:youtube.com,2008:video:" + id
						+ "</id></entry>").getBytes(StandardCharsets.UTF_8));
			} else {
				text(exchange, 404, "Not found");
			}
		}
	}

	/** The video part of a multipart/related upload: the part after the Atom entry. */
	private static byte[] media(String contentType, byte[] body) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return body;
		}
		String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
		// ISO-8859-1 keeps one char per byte, so string offsets are byte offsets
		String all = new String(body, StandardCharsets.ISO_8859_1);
		int part = all.indexOf(boundary, all.indexOf(boundary) + boundary.length());
		int start = all.indexOf("\r\n\r\n", part);
		int end = all.indexOf("\r\n" + boundary, start);
		if (part < 0 || start < 0 || end < 0) {
			return body;
		}
		return all.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void text(HttpExchange exchange, int status, String text) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		StandInServer.send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}
}
