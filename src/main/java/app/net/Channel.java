/*
 * Represents one logical stream carried over a SocketClient. The dispatcher feeds incoming
 * payloads into a ByteQueueInputStream, stores the peer's credit, flags acks, and marks the
 * channel closed when the peer closes it. close sends a close packet and then ends the buffered
 * stream, while markClosed ends it without sending anything. openChannel waits on the channel's
 * own monitor, and notify and notifyAll wake it.
 */
package app.net;

import java.io.Closeable;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class Channel implements Closeable {
	private SocketClient connection;
	private int channelId;
	private int credit;
	private boolean closed;
	private ByteQueueInputStream buffer;
	private AtomicBoolean ackReceived;

	public Channel(final SocketClient connection, int id) {
		this.connection = connection;
		this.channelId = id;
		this.buffer = new ByteQueueInputStream();
		this.ackReceived = new AtomicBoolean(false);
		this.closed = false;
	}

	void feed(byte[] data) {
		this.buffer.append(data);
	}

	public int getChannelId() {
		return this.channelId;
	}

	public Queue<byte[]> getInbox() {
		return this.buffer.chunks;
	}

	@Override
	public void close() throws IOException {
		// The check and the flag sit under the channel lock, so when close is called concurrently
		// only one caller goes on to send the close packet.
		synchronized (this) {
			if (this.closed)
				return;
			this.markClosed();
		}

		// Send the Close command
		byte[] message = PacketCodec.encodeClose(this.channelId, this.credit);
		this.connection.out.write(message);
		this.connection.out.flush();
		this.buffer.close();
	}

	public boolean isClosed() {
		return this.closed;
	}

	void markClosed() {
		this.closed = true;
		this.buffer.end();
		synchronized (this) {
			this.notifyAll();
		}
	}

	void markAcked() {
		this.ackReceived.set(true);
	}

	void sendWindow() throws IOException {
		byte[] message = PacketCodec.encodeWindow(channelId, credit);
		this.connection.out.write(message);
		this.connection.out.flush();
	}

	void setCredit(int credit) {
		this.credit = credit;
	}
}
