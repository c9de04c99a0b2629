/*
 * Builds and parses the 24-byte little-endian frames the SocketClient exchanges: six int fields,
 * then an optional payload of at most MAX_PAYLOAD bytes. encode fills the length and checksum from
 * the payload and writes the complement of the type as the last field. Header.read parses one
 * frame from a stream, and isValid checks the complement and the checksum. The encode helpers each
 * fix the type and argument for one command.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketCodec {
	public final static int A_CNXN = 0x4e584e43;
	public final static int A_AUTH = 0x48545541;
	public final static int A_OPEN = 0x4e45504f;
	public final static int A_OKAY = 0x59414b4f;
	public final static int A_CLSE = 0x45534c43;
	public final static int A_WRTE = 0x45545257;
	
	/* Common command arguments. */
	public final static int AUTH_TOKEN = 1;
	public final static int AUTH_SIGNATURE = 2;
	public final static int AUTH_DEVICE = 3;
	
	private final static int MAX_PAYLOAD = 4096;
	
	public static byte[] hostMarker;
	static{
		try {
			// The marker is sent with a trailing NUL byte as the handshake payload.
			hostMarker = ("host::" + '\0').getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
	}

	static final class Header {
		public int type;
		public int arg;
		public int channelId;
		public int length;
		public int checksum;
		public int checkValue;
		public byte[] payload;

		public static Header read(InputStream stream) throws IOException {
			Header header = new Header();
			ByteBuffer buffer = ByteBuffer.allocate(24).order(
					ByteOrder.LITTLE_ENDIAN);

			// read may return fewer bytes than asked, so the loop runs until all 24 are in; a -1
			// means the stream ended in the middle of a header.
			int offset = 0, length;
			do {
				if ((length = stream.read(buffer.array(), offset, 24
						- offset)) >= 0)
					offset += length;
				else
					throw new IOException("Stream closed");
			} while (offset < 24);

			header.type = buffer.getInt();
			header.arg = buffer.getInt();
			header.channelId = buffer.getInt();
			header.length = buffer.getInt();
			header.checksum = buffer.getInt();
			header.checkValue = buffer.getInt();
			// Lengths outside 0..MAX_PAYLOAD are rejected before any allocation, so a corrupt
			// header cannot request a huge array.
			if (header.length < 0 || header.length > MAX_PAYLOAD)
				throw new IOException("Invalid payload length: " + header.length);
			// With length 0 the payload stays null, and isValid then skips the checksum.
			if (header.length != 0) {
				header.payload = new byte[header.length];
				offset = 0;
				do {
					if ((length = stream.read(header.payload, offset,
							header.length - offset)) >= 0)
						offset += length;
					else
						throw new IOException("Stream closed");
				} while (offset < header.length);
			}
			return header;
		}
	}

	public static byte[] encodeData(int arg, byte[] data) {
		return encode(A_AUTH, arg, 0, data);
	}
	
	public static byte[] encodeClose(int arg, int credit) {
		return encode(A_CLSE, arg, credit, null);
	}
	
	public static byte[] encodeHandshake() {
		return encode(A_CNXN, 0x01000000, MAX_PAYLOAD, hostMarker);
	}
	
	/**
	 * The third argument lands in the field that Header.read reads as channelId. Example: a null
	 * payload gives a 24-byte frame with length and checksum both 0, and a 5-byte payload gives 29
	 * bytes.
	 */
	public static byte[] encode(int type, int arg, int magic, byte[] payload) {
		ByteBuffer buffer = payload != null ? ByteBuffer.allocate(24 + payload.length).order(
				ByteOrder.LITTLE_ENDIAN) : ByteBuffer.allocate(24).order(
				ByteOrder.LITTLE_ENDIAN);
		
		buffer.putInt(type);
		buffer.putInt(arg);
		buffer.putInt(magic);
		
		if (payload != null) {
			buffer.putInt(payload.length);
			buffer.putInt(checksum(payload));
		} else {
			buffer.putInt(0);
			buffer.putInt(0);
		}
		// isValid accepts a header only if type == ~checkValue.
		buffer.putInt(~type);
		if (payload != null)
			buffer.put(payload);

		return buffer.array();
	}

	/**
	 * The command is sent as UTF-8 with one NUL appended, e.g. "abc" becomes 4 bytes.
	 */
	public static byte[] encodeOpen(int sessionId, String command) throws UnsupportedEncodingException {
		byte[] commandBytes = command.getBytes("UTF-8");
		ByteBuffer buffer = ByteBuffer.allocate(commandBytes.length + 1);
		buffer.put(commandBytes);
		buffer.put((byte) 0);
		return encode(PacketCodec.A_OPEN, sessionId, 0, buffer.array());
	}
	
	public static byte[] encodeWindow(int sessionId, int credit) {
		return encode(PacketCodec.A_OKAY, sessionId, credit, null);
	}

	/**
	 * Sums the bytes read as unsigned values 0..255, e.g. bytes 0x01 and 0xFF give 256.
	 */
	private static int checksum(byte[] data) {
		int sum = 0;
		for (int i = 0, length = data.length; i < length; ++i) {
			int v = data[i];
			if (v < 0) // Treat the byte as unsigned
				v += 0x100;
			sum += v;
		}
		return sum;
	}
	
	public static boolean isValid(Header packet) {
		if (packet.type != ~packet.checkValue)
			return false;
		return packet.length == 0
				|| checksum(packet.payload) == packet.checksum;
	}
}
