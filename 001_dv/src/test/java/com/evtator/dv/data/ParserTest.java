/*
 * Tests Parser against a one-shot local server thread that writes prepared flatbuffer packets and
 * then closes. The tests check that packets split across writes are joined again, that a closed
 * connection raises an IOException, that a packet whose identifier names another type is refused,
 * and that frame pixel data is indexed from the vector's position.
 */
package com.evtator.dv.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParserTest {
	/**
	 * Builds a size-prefixed EventPacket holding exactly one event at timestamp 1000.
	 */
	private static byte[] eventPacket(final int x, final int y, final boolean polarity) {
		final FlatBufferBuilder builder = new FlatBufferBuilder(64);
		EventPacket.startElementsVector(builder, 1);
		Event.createEvent(builder, 1000L, x, y, polarity);
		final int packet = EventPacket.createEventPacket(builder, builder.endVector());
		EventPacket.finishSizePrefixedEventPacketBuffer(builder, packet);
		// sizedByteArray includes the 4-byte size prefix, matching what Parser reads.
		return (builder.sizedByteArray());
	}

	private static byte[] frame() {
		final FlatBufferBuilder builder = new FlatBufferBuilder(64);
		final int pixels = builder.createByteVector(new byte[] { 1, 2, 3, 4 });
		Frame.finishSizePrefixedFrameBuffer(builder, Frame.createFrame(builder, 0L, (byte) 0, 2, 2, 0, 0, pixels));
		return (builder.sizedByteArray());
	}

	private interface Sender {
		void send(OutputStream out) throws IOException;
	}

	private static <T> Parser<T> serve(final Class<T> cls, final Sender sender) throws IOException {
		// The server binds to the loopback address with a backlog of 1, because it accepts a
		// single client.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Both sockets close once the sender returns, which ends the stream the parser reads.
			try (server; Socket client = server.accept()) {
				sender.send(client.getOutputStream());
			}
			catch (final IOException e) {
				throw new IllegalStateException(e);
			}
		}).start();
		return (new Parser<>("127.0.0.1", server.getLocalPort(), "NONE", cls));
	}

	@Test
	void readsWholePacketsUntilTheConnectionCloses() throws IOException {
		final Parser<EventPacket> parser = serve(EventPacket.class, out -> {
			out.write(eventPacket(3, 4, true));
			final byte[] second = eventPacket(5, 6, false);
			// The second packet is sent in two parts with a flush between them, so getPacket must
			// assemble a body that arrives in separate reads.
			out.write(second, 0, 10);
			out.flush();
			out.write(second, 10, second.length - 10);
		});

		final EventPacket first = parser.getPacket();
		assertEquals(1, first.elementsLength());
		assertEquals(3, first.elements(0).x());
		assertEquals(4, first.elements(0).y());
		assertTrue(first.elements(0).polarity());

		final Event event = parser.getPacket().elements(0);
		assertEquals(List.of(5, 6, false), List.of(event.x(), event.y(), event.polarity()));

		// The server has closed after two packets, so a third read fails.
		assertThrows(IOException.class, parser::getPacket);
		parser.close();
	}

	@Test
	void refusesAPacketOfAnotherType() throws IOException {
		// A Frame does not carry the EventPacket identifier, so the parser rejects it.
		final Parser<EventPacket> parser = serve(EventPacket.class, out -> out.write(frame()));
		assertThrows(IOException.class, parser::getPacket);
		parser.close();
	}

	@Test
	void framePixelsStartAtTheFirstPixel() throws IOException {
		final Parser<Frame> parser = serve(Frame.class, out -> out.write(frame()));
		final Frame frame = parser.getPacket();
		final ByteBuffer pixels = frame.pixelsAsByteBuffer();
		assertEquals(4, frame.pixelsLength());
		// The pixel buffer's position is not necessarily 0, so the pixels are read relative to
		// that position.
		assertEquals(1, pixels.get(pixels.position()));
		assertEquals(4, pixels.get(pixels.position() + 3));
		parser.close();
	}
}
