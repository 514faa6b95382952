/*
 * Checks that the client, started against a local server socket, sends a bind frame with its
 * credentials, joins data frames that reach it in pieces, hands each message body to the callback
 * in order, answers each frame with a type-4 frame, and reports stop then close when the server
 * drops the socket. The test plays the server: it reads the client's frames from the accepted
 * socket and writes frames built by frame. Callback events and message contents go into one list,
 * so the assertions check their order over the whole run.
 */
package com.torvizo.torvizo.chat.message.client;

import static org.junit.Assert.assertEquals;

import com.syneria.sdk.LiveTestBase;
import com.torvizo.torvizo.chat.message.MessageData;
import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MiopFrameTest extends LiveTestBase {

	/**
	 * Builds one server frame of type 3: the header shorts 6 and 3, the prop length and prop, then
	 * an int data length and the data. Each body becomes a record of sequence number (1, 2, …),
	 * the int 1001, the body length and the body. writeBytes writes one byte per char, so length()
	 * is the byte count only for the ASCII bodies used here. For "ack:1" with {"content":"one"}
	 * (17 bytes), the record is 8+4+4+17 = 33 bytes and the frame 6+5+4+33 = 48.
	 */
	private static byte[] frame(String prop, String... bodies) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(data);
		for (int i = 0; i < bodies.length; i++) {
			d.writeLong(i + 1);
			d.writeInt(1001);
			d.writeInt(bodies[i].length());
			d.writeBytes(bodies[i]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(out);
		f.writeShort(6);
		f.writeShort(3);
		f.writeShort(prop.length());
		f.writeBytes(prop);
		f.writeInt(data.size());
		data.writeTo(f);
		return out.toByteArray();
	}

	@Test
	public void framesSplitAcrossReadsAreJoinedAckedAndClosed() throws Exception {
		// The callback runs on the client's thread while the test thread polls and reads, so the
		// list must be safe to share across threads.
		List<String> got = new CopyOnWriteArrayList<>();
		WKChatCallback callback = new WKChatCallback() {
			public void onConnectSuccess() {}
			public void onConnectClose(int type) { got.add("close " + type); }
			public void onConnectError(int type, String errNo, String errMsg) {}
			public void onConnectStop() { got.add("stop"); }
			public void onReceiveMessage(MessageData data) { got.add(data.getContent()); }
			public void onSendMessageSuccess() {}
			public void onSendMessageError(int type, String errNo, String errMsg) {}
		};
		// Port 0 takes any free port and a backlog of 1 is enough for the single client
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(StubServer.ip()))) {
			// bounded waits for the client's connect and frames
			server.setSoTimeout(15000);
			WKTVMiopClient client = WKTVMiopClient.getNewInstance();
			client.start(StubServer.ip(), server.getLocalPort(), "r1", "1001", "ts1", "sig1", "1", callback);
			Socket socket = server.accept();
			socket.setSoTimeout(15000);
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			assertEquals(6, in.readShort());
			assertEquals(2, in.readShort());
			byte[] bind = new byte[in.readUnsignedShort()];
			in.readFully(bind);
			assertEquals("u:r1@1001\nts:ts1\nsign:sig1\nauthtype:1", new String(bind));

			byte[] f1 = frame("ack:1", "{\"content\":\"one\"}");
			byte[] f2 = frame("ack:2", "{\"content\":\"two\"}", "{\"content\":\"three\"}");
			byte[] all = new byte[f1.length + f2.length];
			System.arraycopy(f1, 0, all, 0, f1.length);
			System.arraycopy(f2, 0, all, f1.length, f2.length);
			// cut inside the prop length, the prop, the data length, the data, the next header
			int[] cuts = {5, 8, 13, 25, f1.length + 3, all.length};
			OutputStream out = socket.getOutputStream();
			int from = 0;
			for (int cut : cuts) {
				out.write(all, from, cut - from);
				out.flush();
				from = cut;
				// The pause makes each piece likely to reach the client as a separate read, so the
				// client must keep partial frames between reads.
				Thread.sleep(150);
			}
			await(() -> got.size() == 3);
			assertEquals(List.of("one", "two", "three"), got);

			List<String> acks = new ArrayList<>();
			// Reads frame headers until two of type 4 have arrived and keeps their prop text; the
			// expected list means one such frame per data frame, in send order.
			while (acks.size() < 2) {
				assertEquals(6, in.readShort());
				if (in.readShort() == 4) {
					byte[] prop = new byte[in.readUnsignedShort()];
					in.readFully(prop);
					acks.add(new String(prop));
				}
			}
			assertEquals(List.of("ack:1", "ack:2"), acks);
			socket.close();
			// Closing the server side should add exactly two more events after the three messages:
			// stop, then close with SERVER_CLOSE.
			await(() -> got.size() == 5);
			assertEquals(List.of("stop", "close " + WKChatCallback.CloseType.SERVER_CLOSE), got.subList(3, 5));
		}
	}
}
