package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the statistics collector that HttpPostNetworkSender posts to (SdkConfig.plogUrl,
 * path /pstat/plog.php). A post is the form "p=sdk&content=..." whose content is URL-encoded
 * Base64 of gzipped JSON (StatUtils.encode); each decoded JSON text is kept, in arrival order.
 */
public final class StatCollector {
	private static final List<String> records = new ArrayList<>();

	static void register(HttpServer server) {
		server.createContext("/pstat/plog.php", exchange -> {
			int code = 400;
			try (InputStream in = exchange.getRequestBody()) {
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				for (String field : body.split("&")) {
					if (field.startsWith("content=") && "POST".equals(exchange.getRequestMethod())) {
						String json = gunzip(Base64.getDecoder().decode(
								URLDecoder.decode(field.substring(8), "UTF-8")));
						synchronized (records) {
							records.add(json);
						}
						code = 200;
					}
				}
			} catch (Exception e) {
				code = 400;
			}
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
		});
	}

	private static String gunzip(byte[] data) throws Exception {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/** The JSON texts received so far. */
	public static List<String> records() {
		synchronized (records) {
			return new ArrayList<>(records);
		}
	}
}
