package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in server for everything the program reaches over the network: the live platform's HTTP
 * calls, its chat socket and video stream (LivePlatform), and the statistics collector
 * (StatCollector). It listens on 127.0.0.1:80, where stubs/hosts points every host name the
 * code's URLs use.
 */
public final class StubServer {
	private static HttpServer http;

	public static String ip() {
		return "127.0.0.1";
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(ip(), 80), 0);
		LivePlatform.register(server);
		StatCollector.register(server);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		http = server;
	}
}
