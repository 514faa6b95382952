package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live platform's reading of a request (used by LivePlatform): the fields of one
 * request, from its query string and its body, either URL-encoded or multipart (whose file parts
 * are kept apart, by field name).
 */
final class LiveForm extends HashMap<String, String> {
	final Map<String, byte[]> files = new HashMap<>();

	LiveForm(String query, String contentType, byte[] body) {
		parse(query);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
		} else if (body.length > 0) {
			parse(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parse(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Each part: headers naming the field (and a filename for files), a blank line, the bytes. */
	private void multipart(byte[] body, String boundary) {
		// ISO-8859-1 maps each byte to one char, so file bytes survive the string handling.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary.replace("\"", ""))) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split) {
				continue;
			}
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, split).contains("filename=")) {
				files.put(field, value);
			} else {
				put(field, new String(value, StandardCharsets.UTF_8));
			}
		}
	}
}
