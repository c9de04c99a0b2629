package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An InputStream over queued byte chunks. Each read call returns at most the rest of one chunk,
 * waiting for one while the stream has not ended.
 */
public class ByteQueueInputStream extends InputStream {

	private boolean endOfStream = false;
	private final Object writeLock;
	private final Object readLock;
	protected final LinkedBlockingQueue<byte[]> chunks;
	private int position;
	protected int length;
	private byte[] current;
	private boolean open;

	public ByteQueueInputStream() {
		this.writeLock = new Object();
		this.readLock = new Object();
		this.chunks = new LinkedBlockingQueue<byte[]>();
		this.position = 0;
		this.length = 0;
		this.current = null;
		this.open = true;
	}

	/**
	 * Refills only once the current chunk is used up. With an empty queue take blocks until a chunk
	 * arrives; once endOfStream is set it returns length 0 instead.
	 */
	private void fillBuffer() {
		if (this.position < this.length)
			return;

		synchronized (this.writeLock) {
			while (this.position >= this.length)
				// Requires new data
				if (!this.endOfStream || !this.chunks.isEmpty()) {
					// Block until some data become available.
					try {
						current = this.chunks.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Not the chunk already read again.
						current = null;
					}
					if (this.current == null) {
						// The stream is over, or the wait was interrupted
						this.position = 0;
						this.length = 0;
						break;
					} else {
						// New data size: current.length
						this.position = 0;
						this.length = this.current.length;
					}
				} else {
					// No new data available
					this.position = 0;
					this.length = 0;
					break;
				}
		}
	}

	/**
	 * Add a new chunk of data to this stream, and notify any threads that may
	 * be blocking on this stream.
	 * 
	 * @param buffer
	 *            The data to append to this stream
	 */
	public void append(byte[] buffer) {
		long time = System.currentTimeMillis();

		this.chunks.add(buffer);
	}

	/**
	 * Ends the stream after the queued chunks; the empty chunk wakes a blocked take.
	 */
	void end() {
		this.endOfStream = true;
		this.chunks.add(new byte[0]);
	}

	@Override
	public void close() throws IOException {
		this.open = false;
		this.end();
	}

	@Override
	public int read() {
		if (!this.open)
			return -1;
		synchronized (this.readLock) {
			this.fillBuffer();
			// & 0xff maps bytes to 0..255 so that -1 stays the end marker.
			return this.position < this.length ? this.current[this.position++] & 0xff
					: -1;
		}
	}

	@Override
	public long skip(long n) {
		synchronized (this.readLock) {
			this.fillBuffer();
			int available = this.length - this.position;
			if (n < 0)
				n = 0;
			long value = 0;
			// Crosses chunk boundaries and stops once the stream has ended and is drained.
			while (n > 0 && available > 0) {
				long skip = Math.min(available, n);
				this.position += skip;
				n -= skip;
				value += skip;

				this.fillBuffer();
				available = this.length - this.position;
			}
			return value;
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		if (buffer == null)
			throw new NullPointerException();
		else if (offset < 0 || length < 0 || length > buffer.length - offset)
			throw new IndexOutOfBoundsException();
		else if (!this.open)
			return -1;

		synchronized (this.readLock) {
			this.fillBuffer();
			int remaining = this.length - this.position;
			// -1 only once the stream has ended and is drained.
			if (remaining <= 0)
				return -1;

			int nb = Math.min(remaining, length);
			System.arraycopy(this.current, this.position, buffer, offset, nb);
			this.position += nb;

			return nb;
		}
	}

	@Override
	public int available() {
		// Always 0, so callers cannot use it to size reads.
		return 0;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void mark(int readlimit) {
	}

	@Override
	public void reset() {
	}
}
