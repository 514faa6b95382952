package stub.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server for everything the program reaches over the network: the live platform's HTTP
 * calls, its chat socket and video stream (LivePlatform), and the statistics collector
 * (StatCollector). It listens on 127.0.0.1:80, and with TLS on 127.0.0.1:443 for the https URLs,
 * where stubs/hosts points every host name the code's URLs use.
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
		HttpsServer tls = HttpsServer.create(new InetSocketAddress(ip(), 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(tls()));
		for (HttpServer s : new HttpServer[] { server, tls }) {
			LivePlatform.register(s);
			StatCollector.register(s);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
		http = server;
	}

	/** TLS with the key of the store that the JVM trusts (javax.net.ssl.trustStore, made by the build). */
	private static SSLContext tls() throws Exception {
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, pass);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}
}
