package com.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.game.Packet;
import com.util.ResourceLookup;

/** The game-server link: whole 272-byte little-endian frames both ways over a loopback socket. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

	/**
	 * Polls every 20 ms for at most 200 rounds, about 4 seconds, and returns quietly on timeout,
	 * so the assertion after each call is what reports a failure.
	 */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void framesArriveWholeAndSentFramesKeepTheirFields() throws Exception {
		// The client is given only a host, so connect must reach this port for the accept below to
		// return; a backlog of 1 covers the single dial.
		try (ServerSocket server = new ServerSocket(9107, 1, InetAddress.getByName("127.0.0.1"))) {
			NetworkClient client = new NetworkClient("127.0.0.1");
			assertTrue(client.connect());
			// startThreads is called after connect succeeds and before any frame is written or
			// read.
			client.startThreads();
			try (Socket peer = server.accept()) {
				Packet first = new Packet();
				first.cmd = 833;
				first.valueA = 1;
				first.valueB = -2;
				first.data[239] = 7;
				first.index = 12;
				Packet second = new Packet();
				second.cmd = 836;
				second.num = 3;
				byte[] a = ResourceLookup.encode(first);
				byte[] b = ResourceLookup.encode(second);
				OutputStream out = peer.getOutputStream();
				// One frame and a half, then the rest: the client holds the half until it is whole.
				out.write(a);
				out.write(b, 0, 100);
				out.flush();
				// The 272 bytes of the first frame plus the first 100 of the second make 372 in
				// the client's count.
				waitFor(() -> client.getRecvCount() >= 372);
				assertEquals(372, client.getRecvCount());
				// readPacket returns exactly the first frame and keeps the 100 partial bytes
				// buffered.
				assertArrayEquals(a, client.readPacket());
				out.write(b, 100, 172);
				out.flush();
				// 100 + 172 = 272, so the second frame is now whole.
				waitFor(() -> client.getRecvCount() >= 272);
				Packet got = ResourceLookup.decode(client.readPacket());
				assertEquals(836, got.cmd);
				assertEquals(3, got.num);
				// Both frames have been read, so nothing is left in the buffer.
				assertEquals(0, client.getRecvCount());

				Packet sent = new Packet();
				sent.cmd = 856;
				sent.valueA = 44;
				sent.reservedB = 0x01020304;
				assertTrue(client.enqueue(ResourceLookup.encode(sent)));
				byte[] wire = new byte[272];
				new DataInputStream(peer.getInputStream()).readFully(wire);
				// The frame opens with two 0xFF bytes, then the command low byte first: 856 is
				// 0x358, so byte 2 is 0x58 and byte 3 is 3.
				assertEquals((byte) 0xFF, wire[0]);
				assertEquals((byte) 0xFF, wire[1]);
				assertEquals(856 & 0xFF, wire[2] & 0xFF);
				assertEquals(856 >> 8, wire[3]);
				Packet back = ResourceLookup.decode(wire);
				assertEquals(44, back.valueA);
				assertEquals(0x01020304, back.reservedB);
			} finally {
				client.close();
			}
		}
	}

	@Test
	public void aLinkThatThePeerClosesIsDialledAgain() throws Exception {
		try (ServerSocket server = new ServerSocket(9107, 1, InetAddress.getByName("127.0.0.1"))) {
			// With this timeout a missing redial makes accept throw after 5 seconds rather than
			// block the test forever.
			server.setSoTimeout(5000);
			NetworkClient client = new NetworkClient("127.0.0.1");
			List<String> events = new CopyOnWriteArrayList<>();
			client.setListener(new ConnectionListener() {
				@Override
				public void onConnectionChanged(boolean connected) {
					events.add("connected " + connected);
				}

				@Override
				public void onDisconnected() {
					events.add("disconnected");
				}
			});
			assertTrue(client.connect());
			client.startThreads();
			try {
				// Accepting and closing at once gives the client end of stream on its first read.
				server.accept().close();
				// The end of the stream starts a reconnect, which dials the server again.
				try (Socket again = server.accept()) {
					waitFor(() -> events.size() == 2);
					// The drop is reported before the new link, and only the two events arrive.
					assertEquals(Arrays.asList("disconnected", "connected true"), events);
				}
			} finally {
				client.close();
			}
		}
	}
}
