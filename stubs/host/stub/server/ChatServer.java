package stub.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the live platform's chat socket. It speaks MIOP frames (all big-endian: version 6,
 * op code): the client binds (op 2, text "u:rid@app\nts:..\nsign:..\nauthtype:..") with a sign that
 * /chatroom/getinfo issued for one room, beats (op 0), and acks (op 4, the prop it received). A
 * message pushed to a room goes to every client bound to it as op 3: prop "ack:seq", 4-byte data
 * length, then one record: 8-byte message id, 4-byte app id, 4-byte length, JSON body.
 */
final class ChatServer {
	private static final short MIOP_VERSION = 6;

	private static ServerSocket socket;
	/** The rooms that getinfo's signs were issued for. */
	private static final Map<String, String> tickets = new ConcurrentHashMap<>();
	private static final List<Client> clients = new CopyOnWriteArrayList<>();
	private static final AtomicLong seq = new AtomicLong();

	private static final class Client {
		final Socket socket;
		final DataOutputStream out;
		volatile String room;
		/** Props of the messages sent and not acked yet. */
		final Set<String> unacked = ConcurrentHashMap.newKeySet();

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}
	}

	/** Listens on a free port of StubServer.ip() (once); returns "ip:port". */
	static synchronized String address() throws IOException {
		if (socket == null) {
			socket = new ServerSocket(0, 50, InetAddress.getByName(StubServer.ip()));
			daemon(ChatServer::accept);
		}
		return StubServer.ip() + ":" + socket.getLocalPort();
	}

	/** Lets the client that binds with this sign into the room. */
	static void issue(String sign, String room) {
		tickets.put(sign, room);
	}

	static int count(String room) {
		int n = 0;
		for (Client c : clients) {
			if (room.equals(c.room)) {
				n++;
			}
		}
		return n;
	}

	/** Sends the message to the clients bound to the room, or to every bound client for room "0". */
	static void push(String room, int appId, String json) {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		for (Client c : clients) {
			if (c.room == null || !("0".equals(room) || room.equals(c.room))) {
				continue;
			}
			long id = seq.incrementAndGet();
			byte[] prop = ("ack:" + id).getBytes(StandardCharsets.UTF_8);
			c.unacked.add(new String(prop, StandardCharsets.UTF_8));
			try {
				synchronized (c.out) {
					c.out.writeShort(MIOP_VERSION);
					c.out.writeShort(3);
					c.out.writeShort(prop.length);
					c.out.write(prop);
					c.out.writeInt(16 + body.length);
					c.out.writeLong(id);
					c.out.writeInt(appId);
					c.out.writeInt(body.length);
					c.out.write(body);
					c.out.flush();
				}
			} catch (IOException e) {
				drop(c);
			}
		}
	}

	private static void accept() {
		while (true) {
			try {
				Client c = new Client(socket.accept());
				clients.add(c);
				daemon(() -> serve(c));
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void serve(Client c) {
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			while (in.readShort() == MIOP_VERSION) {
				short op = in.readShort();
				if (op == 0) {
					continue;
				}
				if (op != 2 && op != 4) {
					break;
				}
				byte[] text = new byte[in.readUnsignedShort()];
				in.readFully(text);
				String s = new String(text, StandardCharsets.UTF_8);
				if (op == 4) {
					c.unacked.remove(s);
				} else if ((c.room = tickets.get(field(s, "sign"))) == null) {
					break;
				}
			}
		} catch (IOException e) {
			// closed by the client
		}
		drop(c);
	}

	private static String field(String text, String key) {
		for (String line : text.split("\n")) {
			if (line.startsWith(key + ":")) {
				return line.substring(key.length() + 1);
			}
		}
		return "";
	}

	private static void drop(Client c) {
		if (clients.remove(c) && !c.unacked.isEmpty()) {
			System.out.println("stub-chat: client of room " + c.room + " left with unacked " + c.unacked);
		}
		try {
			c.socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stub-chat");
		t.setDaemon(true);
		t.start();
	}
}
