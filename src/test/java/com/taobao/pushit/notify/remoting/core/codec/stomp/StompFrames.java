package com.taobao.pushit.notify.remoting.core.codec.stomp;

import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;
import com.taobao.pushit.notify.remoting.core.core.CodecFactory;
import com.taobao.pushit.notify.remoting.core.core.Session;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: the network layer's part, a map-backed session and the decode loop.
 */
class StompFrames implements Session {
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	/**
	 * Feeds the pieces in turn, calling decode while it returns null and the position moves; bytes
	 * left unread are kept in front of the next piece.
	 */
	Object decode(CodecFactory.Decoder decoder, byte[]... pieces) {
		// This is empty at first. It later carries bytes the decoder left unread from the piece
		// before.
		byte[] pending = new byte[0];
		for (byte[] piece : pieces) {
			byte[] data = Arrays.copyOf(pending, pending.length + piece.length);
			System.arraycopy(piece, 0, data, pending.length, piece.length);
			IoBuffer buffer = IoBuffer.wrap(data);
			int position;
			// The decoder is called again as long as it consumes bytes. It stops once a call moves
			// nothing, which means it needs more input.
			do {
				position = buffer.position();
				Object decoded = decoder.decode(buffer, this);
				if (decoded != null) {
					return decoded;
				}
			} while (buffer.position() != position);
			// The unread tail goes in front of the next piece, so a frame split across pieces is
			// decoded whole.
			pending = Arrays.copyOfRange(data, buffer.position(), data.length);
		}
		// Null means the pieces never completed a frame.
		return null;
	}

	static byte[] bytes(IoBuffer buffer) {
		// This reads from the position to the limit and leaves the buffer fully consumed.
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}
}
