/*
 * Reads packets from a data server over TCP and turns each into an object of a generated
 * flatbuffer type. The constructor first resolves that type's static identifier check and root
 * accessor by reflection, then connects. getPacket reads the 4-byte size into the shared
 * ResizableByteBuffer, grows the buffer when the body needs more room, reads the body and hands it
 * to those two methods. Calls to getPacket must not overlap, since every call reuses the same
 * buffer.
 */
package com.evtator.dv.data;

import com.evtator.dv.comm.DvCommunication;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Reads the packets a data server sends: a 4-byte little-endian size, then one flatbuffer of type
 * T whose file identifier names its type. Without a type class the packets are read and dropped.
 */
public class Parser<T> {
	/**
	 * Byte count of the little-endian size that precedes every packet body.
	 */
	private static final int MESSAGE_SIZE_PREFIX_LENGTH = 4;

	private final SocketChannel socket;
	private final Class<T> cls;
	private final Method hasIdentifier;
	private final Method getRoot;
	/**
	 * Reused for every packet; it starts at 64 KiB and only grows.
	 */
	private final ResizableByteBuffer readBuffer = new ResizableByteBuffer(64 * 1024);

	public Parser(final String ip, final int port, final String compression, final Class<T> cls) throws IOException {
		// A null compression also fails here, since only the exact string "NONE" passes.
		if (!"NONE".equals(compression)) {
			throw new IOException(String.format("Unsupported compression '%s'.", compression));
		}

		this.cls = cls;
		if (cls != null) {
			try {
				// The names come from the simple class name, so for EventPacket these are
				// EventPacketBufferHasIdentifier and getRootAsEventPacket; both are looked up
				// before the socket is opened, so a wrong class fails without connecting.
				hasIdentifier = cls.getMethod(cls.getSimpleName() + "BufferHasIdentifier", ByteBuffer.class);
				getRoot = cls.getMethod("getRootAs" + cls.getSimpleName(), ByteBuffer.class);
			}
			catch (final NoSuchMethodException e) {
				throw new IllegalArgumentException(cls.getName() + " is not a packet type.", e);
			}
		}
		else {
			hasIdentifier = null;
			getRoot = null;
		}

		socket = SocketChannel.open(new InetSocketAddress(ip, port));
	}

	public T getPacket() throws IOException {
		readBuffer.getBuffer().clear().limit(MESSAGE_SIZE_PREFIX_LENGTH);
		DvCommunication.readBuffer(readBuffer.getBuffer(), socket);

		// The buffer is little-endian, so bytes 10 00 00 00 give a size of 16.
		final int packetSize = readBuffer.getBuffer().getInt(0);
		if (packetSize <= 0) {
			throw new IOException(String.format("Invalid packet size %d.", packetSize));
		}

		// This may swap in a new buffer, which is why the buffer is fetched again on the next
		// line.
		readBuffer.ensureCapacity(packetSize);
		final ByteBuffer buffer = readBuffer.getBuffer();
		buffer.clear().limit(packetSize);
		DvCommunication.readBuffer(buffer, socket);
		// After the read, the position sits at the end of the body; flip turns that into the limit
		// and resets the position to 0, so the flatbuffer root is found at offset 0.
		buffer.flip();

		// With no type class the body has been consumed, which keeps the stream aligned for the
		// next size prefix.
		if (cls == null) {
			return (null);
		}

		try {
			// Both methods are static, hence the null target.
			if (!(Boolean) hasIdentifier.invoke(null, buffer)) {
				throw new IOException(String.format("Received a packet that is not a %s.", cls.getSimpleName()));
			}
			// The returned object reads from the shared buffer, which the next getPacket call
			// overwrites.
			return (cls.cast(getRoot.invoke(null, buffer)));
		}
		catch (IllegalAccessException | InvocationTargetException e) {
			throw new IOException("Could not read packet.", e);
		}
	}

	public void close() {
		try {
			socket.close();
		}
		catch (final IOException e) {
			// Nothing left to release.
		}
	}
}
