/*
 * Runs SocketClient against a peer that speaks the packet protocol by hand over a loopback
 * ServerSocket. connect() completes the handshake by writing a CNXN packet before connect2 waits
 * for it. The first test opens a channel and floods it with 2000 WRTE packets, then checks that
 * the channel's inbox holds them in the order they were sent. The second test snapshots the
 * running threads and waits for the new threads running PacketDispatcher code to appear. It then
 * checks that close ends all of them, for a connected client and for one that never connected.
 */
package app.net;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The test plays adbd on a loopback socket. */
public class PacketDispatcherTest {
    /**
     * Gives an empty key and an empty signature for any token. The fake peer answers with CNXN at
     * once and never sends an AUTH packet.
     */
    private static final ClientHandler NO_KEY = new ClientHandler() {
        @Override
        public byte[] getPublicKey() {
            return new byte[0];
        }

        @Override
        public byte[] sign(byte[] token) {
            return new byte[0];
        }
    };

    private ServerSocket server;
    private Socket peer;

    @Before
    public void listen() throws IOException {
        // Port 0 picks a free port. The backlog of 2 covers the two clients the second test opens.
        server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
    }

    @After
    public void stop() throws IOException {
        if (peer != null)
            peer.close();
        server.close();
    }

    private SocketClient newClient() throws IOException {
        return SocketClient.create(new Socket(server.getInetAddress(), server.getLocalPort()), NO_KEY);
    }

    private SocketClient connect() throws Exception {
        SocketClient client = newClient();
        peer = server.accept();
        // The CNXN's arguments are version 0x01000000 and maximum payload 4096, with the host
        // marker as its payload. It is written before connect2, so the answer is already waiting.
        peer.getOutputStream().write(PacketCodec.encode(PacketCodec.A_CNXN, 0x01000000, 4096, PacketCodec.hostMarker));
        client.connect2(5000);
        return client;
    }

    @Test
    public void writesForOneChannelReachItInArrivalOrder() throws Exception {
        final SocketClient client = connect();
        // openChannel blocks until the peer answers the OPEN, so it runs on its own thread and the
        // Channel is collected from the FutureTask.
        FutureTask<Channel> open = new FutureTask<>(() -> client.openChannel("shell:"));
        new Thread(open).start();
        InputStream fromClient = peer.getInputStream();
        // Skips the first header the client sent; the next one must be the OPEN.
        PacketCodec.Header.read(fromClient);
        assertEquals(PacketCodec.A_OPEN, PacketCodec.Header.read(fromClient).type);
        OutputStream toClient = peer.getOutputStream();
        // The ids 7 and 1 in this OKAY are repeated in every WRTE below, so those writes address
        // this channel.
        toClient.write(PacketCodec.encode(PacketCodec.A_OKAY, 7, 1, null));
        Channel channel = open.get(10, SECONDS);
        // Drains whatever the client sends back, so the client's writes never fill the socket
        // buffer and stall it.
        new Thread(() -> {
            try {
                while (fromClient.read(new byte[4096]) >= 0) {
                }
            } catch (IOException e) {
            }
        }).start();

        int count = 2000;
        for (int i = 0; i < count; i++)
            toClient.write(PacketCodec.encode(PacketCodec.A_WRTE, 7, 1, ByteBuffer.allocate(4 + i % 64).putInt(i).array()));
        // Polls for up to 10 s. If chunks are still missing, the count assertion after the loop
        // fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (channel.getInbox().size() < count && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
        int expected = 0;
        for (byte[] chunk : channel.getInbox())
            assertEquals(expected++, ByteBuffer.wrap(chunk).getInt());
        assertEquals(count, expected);
        client.close();
    }

    @Test(timeout = 20000)
    public void closeEndsTheWorkersOfConnectedAndUnstartedClients() throws Exception {
        // Snapshot taken before either client exists, so workersSince finds only threads started
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SocketClient connected = connect();
        SocketClient unstarted = newClient();
        List<Thread> workers;
        // Waits until at least six worker threads run across the two clients, including the client
        // that never connected.
        while ((workers = workersSince(before)).size() < 6)
            Thread.sleep(10);

        connected.close();
        unstarted.close();
        for (Thread worker : workers) {
            worker.join(2000);
            assertFalse(worker.getName(), worker.isAlive());
        }
    }

    /**
     * A thread counts as a worker when it is new since the snapshot and some frame of its current
     * stack names a class whose name starts with app.net.PacketDispatcher.
     */
    private static List<Thread> workersSince(Set<Thread> before) {
        List<Thread> workers = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
            if (!before.contains(entry.getKey()) && Arrays.toString(entry.getValue()).contains("app.net.PacketDispatcher"))
                workers.add(entry.getKey());
        return workers;
    }
}
