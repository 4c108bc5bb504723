/*
 * Tests SocketClient against a loopback ServerSocket. One test writes framed messages in pieces
 * and checks that readMessage returns only whole frames, that a frame whose length is under four
 * clears the buffer, and that enqueue puts the bytes on the wire. The other test closes the
 * accepted socket and checks that the listener sees a reconnect start and then a successful
 * result.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The match-server link: messages carry their length at bytes 2-3 (LE); the client splits the stream by it. */
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

	/**
	 * Fills every byte with fill, then writes the length little-endian into bytes 2 and 3. For
	 * example, 300 gives 0x2C at byte 2 and 0x01 at byte 3, so length must be at least 4.
	 */
	static byte[] message(int length, int fill) {
		byte[] m = new byte[length];
		java.util.Arrays.fill(m, (byte) fill);
		m[2] = (byte) length;
		m[3] = (byte) (length >> 8);
		return m;
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls at most 200 times 20 ms, about four seconds, and returns quietly on timeout so the
		// following assertions report the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
	}

	/** The client takes its port as a short, so the server listens below 32768. */
	static ServerSocket shortPortServer() throws java.io.IOException {
		// The pid-based start spreads parallel runs over ports 20000-24999, and the loop climbs
		// past ports already taken.
		for (int port = 20000 + (int) (ProcessHandle.current().pid() % 5000);; port++) {
			try {
				return new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
			} catch (java.net.BindException taken) {
				// try the next one
			}
		}
	}

	@Test
	public void splitsTheStreamByLengthAndDropsABrokenLength() throws Exception {
		try (ServerSocket server = shortPortServer()) {
			SocketClient client = new SocketClient((short) server.getLocalPort(), "127.0.0.1");
			assertTrue(client.connect());
			client.start();
			try (Socket peer = server.accept()) {
				byte[] small = message(10, 1);
				byte[] large = message(300, 2);
				OutputStream out = peer.getOutputStream();
				// The 10-byte small frame plus the first 150 of large's 300 bytes makes 160 bytes:
				// one whole frame followed by a partial one.
				byte[] both = new byte[small.length + 150];
				System.arraycopy(small, 0, both, 0, small.length);
				System.arraycopy(large, 0, both, small.length, 150);
				out.write(both);
				out.flush();
				waitFor(() -> client.getRecvCount() >= both.length);
				assertTrue(client.hasMessage());
				assertArrayEquals(small, client.readMessage());
				// Half of the large message is there: not yet a message.
				assertFalse(client.hasMessage());
				assertNull(client.readMessage());
				out.write(large, 150, 150);
				out.flush();
				waitFor(client::hasMessage);
				assertArrayEquals(large, client.readMessage());

				// A length below the 4-byte header empties the buffer.
				byte[] broken = message(8, 3);
				// Length 2 is below the header, and byte 3 stays 0.
				broken[2] = 2;
				out.write(broken);
				out.flush();
				waitFor(() -> client.getRecvCount() >= 8);
				assertFalse(client.hasMessage());
				// A count of 0 shows the whole buffer was dropped, not just the broken frame.
				assertEquals(0, client.getRecvCount());

				byte[] sent = message(20, 9);
				assertTrue(client.enqueue(sent));
				byte[] wire = new byte[20];
				new DataInputStream(peer.getInputStream()).readFully(wire);
				assertArrayEquals(sent, wire);
			} finally {
				client.close();
			}
		}
	}

	@Test
	public void aLinkThatThePeerClosesIsDialledAgain() throws Exception {
		try (ServerSocket server = shortPortServer()) {
			// Makes accept fail instead of hanging if the client never dials again.
			server.setSoTimeout(5000);
			SocketClient client = new SocketClient((short) server.getLocalPort(), "127.0.0.1");
			java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
			client.setListener(new ConnectionListener() {
				@Override
				public void onReconnectStart() {
					events.add("start");
				}

				@Override
				public void onReconnectResult(boolean res) {
					events.add("result " + res);
				}
			});
			assertTrue(client.connect());
			client.start();
			try {
				// Closing the accepted socket at once gives the client an end of stream.
				server.accept().close();
				// The end of the stream starts a reconnect, which dials the server again.
				try (Socket again = server.accept()) {
					waitFor(() -> events.size() == 2);
					assertEquals(java.util.Arrays.asList("start", "result true"), events);
				}
			} finally {
				client.close();
			}
		}
	}
}
