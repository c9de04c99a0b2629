/*
 * Runs a packet connection over one socket. create wires up the streams and builds a reader thread
 * and a PacketDispatcher without starting the reader. connect2 sends the handshake, starts the
 * reader and waits until the dispatcher marks the client connected. openChannel then registers a
 * Channel and sends an open request. The reader queues parsed headers until a read fails, broken
 * is set or the thread is interrupted, and then closes all channels.
 */
package app.net;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import app.net.PacketCodec.Header;

public class SocketClient implements Closeable {
	protected InputStream in;
	protected OutputStream out;
	protected Socket socket;
	protected int sessionId;

	protected boolean connected;
	protected boolean started;
	protected volatile boolean running = true;
	protected ClientHandler handler;
	protected Thread readerThread;

	protected PacketDispatcher dispatcher;

	private SocketClient() {
	}

	private void closeChannels() {

		dispatcher.closeAll();
	}

	public static SocketClient create(Socket socket, ClientHandler handler)
			throws IOException {
		SocketClient client = new SocketClient();
		client.handler = handler;
		client.socket = socket;
		client.readerThread = client.createReaderThread();
		client.dispatcher = new PacketDispatcher(client);
		client.in = socket.getInputStream();
		client.out = socket.getOutputStream();
		// Disabling Nagle's algorithm sends each small frame at once instead of holding it back to
		// batch it.
		socket.setTcpNoDelay(true);
		socket.setTrafficClass(0x10);
		socket.setPerformancePreferences(1, 3, 2);
		return client;
	}

	private Thread createReaderThread() {
		final SocketClient client = this;
		return new Thread(new Runnable() {
			@Override
			public void run() {
				while (!broken && !readerThread.isInterrupted()) {
					try {
						Header header = Header.read(in);
						dispatcher.enqueue(header);
					} catch (Exception e) {
						break;
					}
				}

				broken = false;
				// Under the client lock, notifyAll also wakes threads still waiting in connect2 or
				// openChannel; if connected is still false, they throw.
				synchronized (client) {
					closeChannels();
					client.notifyAll();
					client.started = false;
				}
			}
		});
	}

	public void connect2(long timeout) throws IOException, InterruptedException {
		if (connected)
			throw new IllegalStateException("Already connected");

		// Send Connect
		this.out.write(PacketCodec.encodeHandshake());
		this.out.flush();

		this.started = true;
		this.readerThread.start();

		synchronized (this) {
			// A single wait of up to timeout ms, where wait(0) would have no limit. A wake-up that
			// did not connect fails the call.
			if (!connected)
				this.wait(timeout);
			if (!connected)
				throw new IOException("Connection failed");
		}
	}

	@Override
	public void close() throws IOException {
		if (this.readerThread == null)
			return;

		// Closing the socket first makes the reader's blocked read fail, so join can return.
		this.socket.close();
		this.readerThread.interrupt();
		try {
			this.readerThread.join();
		} catch (InterruptedException e) {
		}
		// Also stops the workers when the reader never ran.
		this.closeChannels();
	}

	protected volatile boolean broken = false;
	protected boolean handshakeDone;
	protected int nextRequestId = 0;

	public boolean isReady() {
		return this.running && this.started && this.connected;
	}

	public Channel openChannel(String name)
			throws UnsupportedEncodingException, IOException,
			InterruptedException {

		// Ids count up from 1, one per call.
		int requestId = ++this.nextRequestId;

		if (!this.started)
			throw new IllegalStateException("connect() must be called first");

		if (!this.connected)
			synchronized (this) {
				// Unlike connect2, this wait has no timeout.
				if (!this.connected)
					this.wait();
				if (!this.connected)
					throw new IOException("Connection failed");
			}

		// Request open channel
		Channel channel = new Channel(this, requestId);
		dispatcher.registerChannel(requestId, channel);

		this.out.write(PacketCodec.encodeOpen(requestId, name));
		this.out.flush();

		synchronized (channel) {
			// The channel is returned after the window reply's notify or after 5000 ms, whichever
			// comes first.
			channel.wait(5000);
			return channel;
		}
	}

	public synchronized void setRunning(boolean b) {
		this.running = b;
	}
}
