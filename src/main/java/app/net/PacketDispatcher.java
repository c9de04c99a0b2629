/*
 * Passes headers from the SocketClient's reader thread to worker threads: enqueue adds to an
 * inbox, workers poll it, and dispatch validates each header and routes it by type. Data, window
 * and close packets go to the Channel registered under the header's channel id. Auth tokens are
 * answered with a signature the first time and with the public key after that. A connect packet
 * records the session id and wakes threads waiting on the client. Any exception in dispatch sets
 * the client's broken flag, which ends the reader loop.
 */
package app.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.net.PacketCodec.Header;

public class PacketDispatcher {
	private LinkedBlockingQueue<Header> inbox;
	private SocketClient client;
	private Map<Integer, Channel> channels = new ConcurrentHashMap<Integer, Channel>();
	private ExecutorService executor;

	protected PacketDispatcher(SocketClient client) {
		this.client = client;
		this.inbox = new LinkedBlockingQueue<Header>();
		int max = 5;
		// A SynchronousQueue with an unbounded maximum gives each task its own thread. Three
		// workers share one inbox, but one lock dispatches headers one at a time, in order.
		this.executor = new ThreadPoolExecutor(max, Integer.MAX_VALUE, 0L,
				TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
		this.executor.execute(createWorker());
		this.executor.execute(createWorker());
		this.executor.execute(createWorker());
	}

	private Runnable createWorker() {
		return new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {

						Header header = null;

						// A poll that times out after 5000 ms returns null and the loop tries
						// again, so an idle worker holds the lock in 5-second turns.
						synchronized (inbox) {
							if ((header = inbox.poll(5000, TimeUnit.MILLISECONDS)) != null) {

								dispatch(header);
							}
						}

					} catch (InterruptedException e) {
						// Stop when interrupted; closeAll shuts the workers down.
						return;
					}
				}

			}
		};
	}

	private void dispatch(Header header) {
		if (!PacketCodec.isValid(header))
			return;
		try {
			switch (header.type) {
			case PacketCodec.A_WRTE:
			case PacketCodec.A_OKAY:
			case PacketCodec.A_CLSE:
				// Channel packets are dropped until the connect packet has set connected. Packets
				// for unknown or already removed ids are dropped too.
				if (!client.connected)
					return;
				Channel channel = channels.get(header.channelId);
				if (channel == null) {
					return;
				}

				synchronized (channel) {
					if (header.type == PacketCodec.A_OKAY) {
						channel.setCredit(header.arg);
						channel.markAcked();
						// Wakes the thread waiting in openChannel on this channel's monitor.
						channel.notify();
					} else if (header.type == PacketCodec.A_WRTE) {
						channel.feed(header.payload);
						// Each data packet is answered at once with a window packet carrying the
						// channel's stored credit.
						channel.sendWindow();
					} else if (header.type == PacketCodec.A_CLSE) {
						// Removing the channel first means later packets for this id are dropped;
						// markClosed then ends the stream, so readers see the end of data.
						channels.remove(header.channelId);
						channel.markClosed();
					}
				}
				break;
			case PacketCodec.A_AUTH:
				// A token is signed with the handler only while handshakeDone is false; once it is
				// set, any later token gets the public key instead.
				if (header.arg == PacketCodec.AUTH_TOKEN) {
					byte[] data;
					// Send auth response
					if (this.client.handshakeDone) {
						data = PacketCodec.encodeData(PacketCodec.AUTH_DEVICE,
								this.client.handler.getPublicKey());
					} else {
						data = PacketCodec.encodeData(
								PacketCodec.AUTH_SIGNATURE,
								this.client.handler.sign(header.payload));
						this.client.handshakeDone = true;
					}
					this.client.out.write(data);
					this.client.out.flush();
				}
				break;
			case PacketCodec.A_CNXN:
				synchronized (client) {
					client.sessionId = header.channelId;
					client.connected = true;
					client.notifyAll();
				}
				break;
			}
		} catch (Exception e) {
			this.client.broken = true; // force stop
		}
	}

	protected void registerChannel(int id, Channel channel) {
		this.channels.put(id, channel);
	}

	protected void closeAll() {
		for (Channel channel : this.channels.values()) {
			try {
				channel.close();
			} catch (IOException e) {
			}
		}
		this.channels.clear();
		// shutdownNow interrupts the workers, so their poll throws and their loops return.
		this.executor.shutdownNow();
	}

	protected void enqueue(Header header) {
		this.inbox.add(header);
	}
}
